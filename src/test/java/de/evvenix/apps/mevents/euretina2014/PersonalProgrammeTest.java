/*
 * Robolectric tests of the personal programme, driven through the UI as a user would use it. The
 * helpers tap labelled rows in the sticky lists of the left menu and detail screens, add entries
 * from detail fragments and read the programme list back as "type id" strings. The tests cover
 * list order, opening and deleting entries, offline entries that reach the backend only once the
 * app is online with a valid token, merging favourites from the backend without duplicates, and
 * rows owned by user 0. Counts of favourites POST requests are taken before and after each step to
 * show whether anything was sent.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.database.PersonalProgrammDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.PersonalProgramFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.model.PersonalProgramm;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.ServiceHelper;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalProgrammeTest extends AppTest {

    /** Taps the row of a sticky list (drawer menu or detail screen) whose text is the given string. */
    static void tapRow(BaseFragment fragment, int listId, String text) {
        // The fragment must already have a view, or getView() returns null here.
        StickyListHeadersListView lv = (StickyListHeadersListView) fragment.getView().findViewById(listId);
        // Scans every adapter position and compares only MenuItem rows, so headers and other row
        // types are skipped and the first row whose text matches wins.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof MenuItem && text.equals(((MenuItem) item).getText())) {
                // The click goes to the list that the sticky view wraps, using the position found
                // in the adapter scan.
                lv.getWrappedList().performItemClick(null, i, 0);
                return;
            }
        }
        // Failing here names the missing label instead of letting the test continue on the wrong
        // screen.
        throw new AssertionError("no row " + text);
    }

    static PersonalProgramFragment openProgramme(MainActivity main) {
        // The personal programme is reached through its row in the left menu, which is looked up
        // by its tag.
        tapRow((BaseFragment) main.getSupportFragmentManager().findFragmentByTag(LeftMenuFragment.TAG), R.id.lvContent,
                main.getString(R.string.personal_programme));
        return top(main, PersonalProgramFragment.class);
    }

    /** Opens a session (or presentation) detail as the lists do and taps "Add to personal programme". */
    static void add(MainActivity main, boolean session, int id) {
        // The argument key must match the one each detail fragment reads; the first test reads
        // "session_id" back from the session detail.
        BaseFragment detail = session ? new ContentSessionDetailFragment() : new PresentationDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(session ? "session_id" : "presentation_id", id);
        detail.setArguments(arguments);
        main.switchFragment(detail, session ? ContentSessionDetailFragment.TAG : PresentationDetailFragment.TAG, true, false);
        tapRow(top(main, detail.getClass()), R.id.lvContent, main.getString(R.string.add_to_personal_program));
        // Chooses which alert to expect: a session added while offline or without a valid token
        // shows add_programme_success, and every other case shows add_presentation_success. For
        // example, a session added while logged out expects add_programme_success, and a
        // presentation always expects add_presentation_success.
        boolean synced = Utils.isConnectingToInternet(main) && ServiceHelper.isAccessTokenValid(main.getLoginDbAdapter().queryForFirst());
        AccountTest.expectAlert(main, session && !synced ? R.string.add_programme_success : R.string.add_presentation_success);
    }

    /** The rows the list shows, as "contentsession 3" / "presentation 12". */
    static List<String> shown(PersonalProgramFragment programme) {
        ListAdapter adapter = ((ListView) programme.getView().findViewById(R.id.lv_session)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's source is either a Session or, otherwise, taken to be a Resource.
            Object source = ((PersonalProgramm) adapter.getItem(i)).source;
            // Example: a Session with id 5 becomes "contentsession 5".
            rows.add(source instanceof Session ? "contentsession " + ((Session) source).getId() : "presentation " + ((Resource) source).getId());
        }
        return rows;
    }

    /**
     * Returns the number of requests recorded for this request line; the tests compare the value
     * before and after a step.
     */
    static int favouritePosts() {
        return requests("POST /v1/favourites.json");
    }

    /**
     * Registers a new backend user with password "pw" and returns the email, which the tests then
     * pass to logIn.
     */
    static String fresh(String name) {
        String email = AccountTest.newEmail();
        backend.registerUser(email, "pw", name, "Programme");
        return email;
    }

    /** Logged out: entries added on the detail screens are listed in time order; a tap opens the detail; delete removes one. */
    @Test
    public void addedEntriesAreListedOpenedAndDeleted() {
        MainActivity main = startApp();
        add(main, true, 5);
        add(main, false, 12);
        // Baseline count of POSTs, taken after both entries have been added.
        int posts = favouritePosts();
        PersonalProgramFragment programme = openProgramme(main);
        AppTest.waitFor(() -> shown(programme).size() == 2);
        // The presentation added second is listed first, so the order is not the order of
        // insertion.
        assertEquals("[presentation 12, contentsession 5]", shown(programme).toString());
        // Nothing was sent while logged out.
        assertEquals(posts, favouritePosts());

        ListView list = (ListView) programme.getView().findViewById(R.id.lv_session);
        // Position 1 is "contentsession 5", so a session detail with id 5 has to open.
        list.performItemClick(null, 1, 0);
        ContentSessionDetailFragment detail = top(main, ContentSessionDetailFragment.class);
        assertEquals(5, detail.getArguments().getInt("session_id"));
        main.onBackPressed();
        top(main, PersonalProgramFragment.class);

        // Edit mode makes the delete button of each row visible.
        shadowOf(main).clickMenuItem(Constant.EDIT);
        // With a null convertView the adapter builds a new row for position 0, which is
        // "presentation 12".
        View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AccountTest.expectAlert(main, R.string.delete_presentation_success);
        assertEquals("[contentsession 5]", shown(programme).toString());
        // The remaining entry is still stored under user 0.
        assertEquals(1, main.getPersonalProgrammDbAdapter().getByUserID(0, 0, 0).size());
    }

    /** A favourite saved offline stays local offline and with an expired token; online with a valid token it reaches the backend once. */
    @Test
    public void offlineFavouriteReachesTheBackendOnceOnlineAndLoggedIn() {
        String email = fresh("Olga");
        MainActivity main = startApp();
        // A negative TTL makes the token issued at login already expired; the finally block
        // restores 24 hours even if logIn throws, so later logins get a valid token.
        backend.setTokenTtl(Duration.ofSeconds(-1));
        try {
            logIn(main, email, "pw");
        } finally {
            backend.setTokenTtl(Duration.ofHours(24));
        }
        int user = main.getAccountDbAdapter().queryForFirst().getId();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        add(main, true, 3);
        int posts = favouritePosts();
        assertEquals("[contentsession 3]", shown(openProgramme(main)).toString());

        // Restoring the network alone sends nothing, because the stored token has expired.
        shadowOf(cm).setActiveNetworkInfo(network);
        openProgramme(main);
        assertEquals(posts, favouritePosts());
        // The entry is still waiting in the offline list.
        assertEquals(1, main.getPersonalProgrammDbAdapter().getOfflineList(user).size());

        logIn(main, email, "pw"); // back on the personal programme, which now sends it
        // The backend user id is taken to be the same as the local account id.
        AppTest.waitFor(() -> backend.favourites(user).size() == 1);
        assertEquals(3, backend.favourites(user).get(0).get("contentsession_id").getAsInt());
        // After sending, the row no longer counts as offline.
        AppTest.waitFor(() -> main.getPersonalProgrammDbAdapter().getOfflineList(user).isEmpty());
        openProgramme(main);
        // Exactly one POST was made for the one offline entry.
        assertEquals(posts + 1, favouritePosts());
    }

    /** Favourites saved on the backend (from elsewhere) are merged into the list, on pull-to-refresh too, without duplicates. */
    @Test
    public void backendFavouriteIsMergedWithoutDuplicates() throws Exception {
        String email = fresh("Max");
        MainActivity main = startApp();
        logIn(main, email, "pw");
        int user = main.getAccountDbAdapter().queryForFirst().getId();
        // Saves a favourite straight on the backend, bypassing the app, as another device would.
        saveOnBackend(main, user, 14);

        PersonalProgramFragment programme = openProgramme(main);
        AppTest.waitFor(() -> shown(programme).size() == 1);
        assertEquals("[presentation 14]", shown(programme).toString());
        saveOnBackend(main, user, 12);
        // A pull-to-refresh has to fetch the favourite added after the list was first shown.
        MessagesTest.pull(programme);
        AppTest.waitFor(() -> shown(programme).size() == 2);
        // Two GETs: one when the programme opens and one for the pull.
        assertEquals(2, requests("GET /v1/favourites.json?event_id=2&user_id=" + user));
        // Two local rows rather than three, so presentation 14 was not stored a second time.
        assertEquals(2, main.getPersonalProgrammDbAdapter().getByUserID(user, 0, 0).size());
    }

    private static void saveOnBackend(MainActivity main, int user, int resource) throws Exception {
        // Form body with the stored access token, the resource id and the user id.
        String body = "access_token=" + main.getLoginDbAdapter().queryForFirst().getAccess_token() + "&resource_id=" + resource + "&user_id=" + user;
        HttpURLConnection post = (HttpURLConnection) new URL(backend.apiBase() + "/favourites.json").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The backend must answer 201 Created, or the tests that follow would run against missing
        // data.
        assertEquals(HttpURLConnection.HTTP_CREATED, post.getResponseCode());
    }

    /** Entries made without an account belong to user 0: after logging in the list shows the account's entries only. */
    @Test
    public void entriesWithoutAccountBelongToUserZero() {
        String email = fresh("Zoe");
        MainActivity main = startApp();
        add(main, true, 6);
        // Added while logged out, so the entry belongs to user 0.
        assertEquals("[contentsession 6]", shown(openProgramme(main)).toString());
        logIn(main, email, "pw");
        PersonalProgramFragment programme = openProgramme(main);
        // After login the list shows only the account's rows, so the user 0 entry is hidden.
        assertEquals("[]", shown(programme).toString());
        assertEquals(1, main.getPersonalProgrammDbAdapter().getByUserID(0, 0, 0).size());
    }

    /** The offline list holds the user's rows not yet on the backend. */
    @Test
    public void offlineListHoldsOnlyTheUsersRowsNotOnTheBackend() {
        // Uses the database adapter directly, without the UI.
        PersonalProgrammDbAdapter programme = new PersonalProgrammDbAdapter(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            PersonalProgramm p = new PersonalProgramm();
            // Rows i=0 and i=1 belong to user 7 and row i=2 to user 8, with source ids 1, 2 and 3;
            // only the row with i=1 is marked as from the server.
            p.user_id = i < 2 ? 7 : 8;
            p.source_id = 1 + i;
            p.source_type = "contentsession";
            p.from_server = i == 1;
            programme.saveOrUpdate(p);
        }
        List<PersonalProgramm> offline = programme.getOfflineList(7);
        // Of user 7's two rows, only source id 1 is not on the backend.
        assertEquals(1, offline.size());
        assertEquals(1, offline.get(0).getSource_id());
        assertFalse(offline.get(0).from_server);
        // After updateOnline(1), user 7 has no offline rows left, so the row with source id 1 now
        // counts as on the backend.
        programme.updateOnline(1);
        assertTrue(programme.getOfflineList(7).isEmpty());
    }
}
