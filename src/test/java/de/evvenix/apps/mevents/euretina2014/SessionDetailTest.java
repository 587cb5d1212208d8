/*
 * Robolectric tests of the detail screens behind the programme (session, presentation, webcast,
 * abstract and comments) run against the AppTest backend, whose requests are counted with
 * requests(...). Screens are reached as a user would, through a menu list and a tap, and rows are
 * found as MenuItems by their text or by the id of the object they hold. Taps are checked by the
 * fragment that comes on top and its arguments, outside actions by the intent the activity
 * started, and messages by the latest AlertDialog. The tests also cover the personal programme
 * toggle with and without login, failing downloads, screens left before an answer, and offline
 * use.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.InteractiveFloorplanFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.EPosterDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresenterDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentationsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.WebcastDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.AddCommentFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeFilterFragment;
import de.evvenix.apps.mevents.euretina2014.model.PersonalProgramm;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.model.server.User;
import de.evvenix.apps.mevents.euretina2014.utils.FileUtility;
import de.evvenix.apps.mevents.euretina2014.viewmodel.CommentInfo;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionDetailTest extends AppTest {

    static LeftMenuFragment menu(MainActivity main) {
        // Same lookup as ProgrammeTest.menu, by the menu fragment's tag.
        return (LeftMenuFragment) main.getSupportFragmentManager().findFragmentByTag(LeftMenuFragment.TAG);
    }

    static StickyListHeadersListView list(BaseFragment fragment, int id) {
        // Detail screens use lvContent for their list, the programme list listView.
        return (StickyListHeadersListView) fragment.getView().findViewById(id);
    }

    /** Position of the first row whose MenuItem matches (-1 if none). */
    static int find(StickyListHeadersListView lv, Predicate<MenuItem> p) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Every row of these lists holds a MenuItem; its object field tells which model the
            // row stands for.
            if (p.test((MenuItem) lv.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    static int row(StickyListHeadersListView lv, String text) {
        // Exact match on the row's text field, e.g. "Main Hall" for the room row.
        return find(lv, m -> text.equals(m.text));
    }

    static int rowOf(StickyListHeadersListView lv, int id) {
        // Sessions, resources and users are all matched on id, so the first row holding any of
        // them with that id is taken.
        return find(lv, m -> m.object instanceof Session && ((Session) m.object).getId() == id
                || m.object instanceof Resource && ((Resource) m.object).getId() == id
                || m.object instanceof User && ((User) m.object).getId() == id);
    }

    static void tap(StickyListHeadersListView lv, int position) {
        // A missing row fails here by message rather than clicking position -1.
        assertTrue("row present", position >= 0);
        lv.getWrappedList().performItemClick(null, position, position);
    }

    static View view(StickyListHeadersListView lv, int position) {
        // A fresh view built by the adapter for the position, so it reflects the item's current
        // state.
        return lv.getAdapter().getView(position, null, lv.getWrappedList());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when the shadow reports no alert dialog; otherwise the message of the latest one,
        // which may have been shown earlier in the test.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Today's programme from the menu, then a tap on the session. */
    static ContentSessionDetailFragment openSession(MainActivity main, int id) {
        menu(main).sessionsToday();
        ProgrammeFilterFragment programme = top(main, ProgrammeFilterFragment.class);
        StickyListHeadersListView lv = list(programme, R.id.listView);
        // Taps the row holding the session with that id.
        tap(lv, rowOf(lv, id));
        return top(main, ContentSessionDetailFragment.class);
    }

    /** The presentation list from the menu, then a tap on the presentation. */
    static PresentationDetailFragment openPresentation(MainActivity main, int id) {
        menu(main).presentations();
        PresentationsFragment presentations = top(main, PresentationsFragment.class);
        android.widget.ListView lv = (android.widget.ListView) presentations.getView().findViewById(R.id.lv_presentation);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The item id passed with the click is the presentation id; every matching row gets
            // clicked.
            if (((Resource) lv.getAdapter().getItem(i)).getId() == id) lv.performItemClick(null, i, id);
        }
        return top(main, PresentationDetailFragment.class);
    }

    static int comments(StickyListHeadersListView lv) {
        int n = 0;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Comments load after the screen, so tests wait until this count reaches the expected
            // value.
            if (((MenuItem) lv.getAdapter().getItem(i)).object instanceof CommentInfo) n++;
        }
        return n;
    }

    /** The session detail of a session tapped in today's programme, and where its rows lead. */
    @Test
    public void sessionDetail() {
        MainActivity main = startApp();
        ContentSessionDetailFragment detail = openSession(main, 2);
        // The thread count is taken once the screen is up; the check at the end compares against
        // it after several more starts of the screen.
        long threads = volleyThreads();
        StickyListHeadersListView lv = list(detail, R.id.lvContent);
        assertEquals("Imaging Update", text(view(lv, 0), R.id.tv_title));
        assertEquals("Main Hall", text(view(lv, row(lv, "Main Hall")), R.id.tv_title));
        assertTrue(text(view(lv, rowOf(lv, 2)), R.id.tv_title).contains("Dupré"));
        // Presentations 10 and 11 belong to this session.
        assertTrue(rowOf(lv, 10) >= 0 && rowOf(lv, 11) >= 0);

        tap(lv, rowOf(lv, 2));
        assertEquals(2, top(main, PresenterDetailFragment.class).getArguments().getInt("user_id"));
        // Going back recreates the session screen's view, so its list is looked up again each
        // time.
        main.onBackPressed();
        lv = list(top(main, ContentSessionDetailFragment.class), R.id.lvContent);
        tap(lv, rowOf(lv, 11));
        assertEquals(11, top(main, PresentationDetailFragment.class).getArguments().getInt("presentation_id"));
        main.onBackPressed();
        lv = list(top(main, ContentSessionDetailFragment.class), R.id.lvContent);
        tap(lv, row(lv, "Main Hall"));
        // The room row opens the floor plan with the room id, 1 for Main Hall.
        assertEquals(1, top(main, InteractiveFloorplanFragment.class).getArguments().getInt("room_id"));
        main.onBackPressed();

        lv = list(top(main, ContentSessionDetailFragment.class), R.id.lvContent);
        tap(lv, row(lv, main.getString(R.string.add_to_calendar)));
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Imaging Update", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Main Hall", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The event's end time must lie after its begin time.
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) > calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // The evaluate row's text is the upper-cased string.
        tap(lv, row(lv, main.getString(R.string.evaluate).toUpperCase()));
        Intent evaluation = shadowOf(main).getNextStartedActivity();
        // The link is the API base with /v1 replaced by /evaluation/2, the session's id; a base
        // ending in "/v1" becomes one ending in "/evaluation/2".
        assertEquals(backend.apiBase().replace("/v1", "/evaluation/2"), evaluation.getDataString());
        // each start of the screen sent its statistics hit through the activity's one request queue
        assertTrue(volleyThreads() <= threads);
    }

    /** A session without an evaluation link has no evaluate row. */
    @Test
    public void noEvaluationLinkNoEvaluateRow() {
        MainActivity main = startApp();
        StickyListHeadersListView lv = list(openSession(main, 3), R.id.lvContent);
        // Session 3 has no evaluate row, but its calendar row is still there.
        assertEquals(-1, row(lv, main.getString(R.string.evaluate).toUpperCase()));
        assertTrue(row(lv, main.getString(R.string.add_to_calendar)) >= 0);
    }

    static String toggle(StickyListHeadersListView lv) {
        // Found by the MenuItem's title key, which stays fixed while the shown text flips; the row
        // is rebuilt after the tap to read the new label.
        int position = find(lv, m -> "AddToPersonalProgramme".equals(m.title));
        tap(lv, position);
        return text(view(lv, position), R.id.tv_title);
    }

    /** Not logged in, the toggle changes only the local personal programme and the label follows. */
    @Test
    public void personalProgrammeToggleStaysLocalWhenNotLoggedIn() {
        MainActivity main = startApp();
        StickyListHeadersListView lv = list(openSession(main, 2), R.id.lvContent);
        // POSTs made so far are counted so the check at the end sees only this test's.
        int posts = requests("POST /v1/favourites.json");

        assertEquals(main.getString(R.string.remove_from_personal_program), toggle(lv));
        assertEquals(main.getString(R.string.add_programme_success), alert());
        List<PersonalProgramm> entries = main.getPersonalProgrammDbAdapter().queryForAll();
        assertEquals(1, entries.size());
        // Not logged in, the entry is stored for user 0 with the session id as source.
        assertEquals(0, entries.get(0).user_id);
        assertEquals(2, entries.get(0).source_id);

        assertEquals(main.getString(R.string.add_to_personal_program), toggle(lv));
        assertEquals(main.getString(R.string.delete_programme_success), alert());
        assertEquals(0, main.getPersonalProgrammDbAdapter().queryForAll().size());
        assertEquals(posts, requests("POST /v1/favourites.json"));
    }

    /** Logged in, the session favourite reaches the backend and leaves it again. */
    @Test
    public void personalProgrammeToggleReachesTheBackendWhenLoggedIn() {
        // registerUser returns the new user's id, used to read that user's favourites at the
        // backend.
        final int user = backend.registerUser("fav@example.com", "secret12", "Fay", "Vour");
        MainActivity main = startApp();
        logIn(main, "fav@example.com", "secret12");
        StickyListHeadersListView lv = list(openSession(main, 2), R.id.lvContent);

        toggle(lv);
        // The upload runs in the background, so the test polls the backend until it holds the
        // favourite.
        waitFor(() -> backend.favourites(user).size() == 1);
        assertEquals(2, backend.favourites(user).get(0).get("contentsession_id").getAsInt());
        PersonalProgramm entry = main.getPersonalProgrammDbAdapter().queryForAll().get(0);
        assertEquals(user, entry.user_id);
        // The entry stores the logged-in user and is marked as known to the server.
        assertTrue(entry.from_server);
        assertEquals(main.getString(R.string.add_presentation_success), alert());

        toggle(lv);
        // Removing it deletes it at the backend and in the local table.
        waitFor(() -> backend.favourites(user).isEmpty());
        assertEquals(0, main.getPersonalProgrammDbAdapter().queryForAll().size());
    }

    /** The presentation with its session, room and authors; avatars come from the stub. */
    @Test
    public void presentationDetail() {
        MainActivity main = startApp();
        PresentationDetailFragment detail = openPresentation(main, 11);
        StickyListHeadersListView lv = list(detail, R.id.lvContent);
        assertEquals("Widefield Imaging in Practice", text(view(lv, 0), R.id.tv_title));
        assertEquals("Imaging Update", text(view(lv, row(lv, "Imaging Update")), R.id.tv_title));
        assertTrue(row(lv, "Main Hall") >= 0);
        // The author row holds user 4, and its mail icon is hidden.
        View author = view(lv, rowOf(lv, 4));
        assertEquals("Rossi Sofia", text(author, R.id.tv_name));
        assertEquals(View.GONE, author.findViewById(R.id.iv_mail).getVisibility());
        File avatar = new File(main.getFilesDir(), "users/4.png");
        // The avatar is first saved under files/users/4.png and then shown, so both are waited for
        // in that order.
        waitFor(avatar::exists);
        waitFor(() -> ((ImageView) author.findViewById(R.id.iv_avatar)).getDrawable() != null);
        // User 2 is listed on the presentation too.
        assertTrue(rowOf(lv, 2) >= 0);

        tap(lv, row(lv, main.getString(R.string.add_to_calendar)));
        // The calendar event of a presentation carries its session's title.
        assertEquals("Imaging Update", shadowOf(main).getNextStartedActivity().getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(main.getString(R.string.remove_from_personal_program), toggle(lv));
        assertEquals(main.getString(R.string.add_presentation_success), alert());
        // Adding from this screen stores the entry with source type "presentation".
        assertEquals("presentation", main.getPersonalProgrammDbAdapter().queryForAll().get(0).source_type);

        tap(lv, rowOf(lv, 4));
        assertEquals(4, top(main, PresenterDetailFragment.class).getArguments().getInt("user_id"));
        main.onBackPressed();
        lv = list(top(main, PresentationDetailFragment.class), R.id.lvContent);
        tap(lv, row(lv, "Imaging Update"));
        assertEquals(2, top(main, ContentSessionDetailFragment.class).getArguments().getInt("session_id"));
    }

    /** The webcast loads the player link the backend gives for the presentation, again after a pause. */
    @Test
    public void webcast() {
        // Started through startTurnable to keep the controller for pause and resume.
        ActivityController<MainActivity> c = ProgrammeTest.startTurnable();
        MainActivity main = c.get();
        openPresentation(main, 10).viewWebCast();
        WebcastDetailFragment webcast = top(main, WebcastDetailFragment.class);
        WebView web = (WebView) webcast.getView().findViewById(R.id.wv_webcast);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The player link is fetched from the backend as resource 10.
        assertTrue(requests("GET /v1/resources/10.json -> 200") > 0);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("talk-10.mp4"));
        main.hideSplash = true; // paused, not stopped: a dialog covers the screen
        // After pause and resume the WebView is resumed and still holds the same link.
        c.pause().resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("talk-10.mp4"));
    }

    /** Opens a detail screen for an id the backend does not know, leaves it at once and waits a second for the answer. */
    private static void leaveBeforeTheAnswer(MainActivity main, BaseFragment screen, String key) throws Exception {
        Bundle arguments = new Bundle();
        // 999 is unknown to the backend, so each request it causes fails.
        arguments.putInt(key, 999);
        screen.setArguments(arguments);
        main.switchFragment(screen, "detail", true, false);
        main.getSupportFragmentManager().executePendingTransactions(); // started, its request sent
        main.onBackPressed();
        // Twenty rounds of 50 ms give the background answers about a second of real time; idling
        // after each runs their callbacks on the main thread after the screen is gone.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The failed answer for a webcast, e-poster or abstract the user has left shows nothing and does not crash. */
    @Test
    public void detailLeftBeforeTheAnswer() throws Exception {
        MainActivity main = startApp();
        // crashesDuring collects failures raised meanwhile; an empty list prints as "[]".
        assertEquals("[]", crashesDuring(() -> {
            leaveBeforeTheAnswer(main, new WebcastDetailFragment(), "presentation_id");
            leaveBeforeTheAnswer(main, new EPosterDetailFragment(), "eposter_id");
            leaveBeforeTheAnswer(main, new AbstractDetailFragment(), "abstract_id");
        }).toString());
        // Two of the three screens ask for resources/999, and both get a 404.
        assertEquals(2, requests("GET /v1/resources/999.json -> 404"));
        // The latest dialog is still one of the loading dialogs, so no failure alert followed
        // them.
        assertEquals("no alert after the loading dialogs", main.getString(R.string.loading), alert());
    }

    /** Offline the webcast says so and asks nothing. */
    @Test
    public void webcastOffline() {
        MainActivity main = startApp();
        PresentationDetailFragment detail = openPresentation(main, 12);
        // The network goes away only after the presentation screen is open, so only the webcast
        // sees it offline.
        offline();
        detail.viewWebCast();
        WebcastDetailFragment webcast = top(main, WebcastDetailFragment.class);
        assertEquals(View.VISIBLE, webcast.getView().findViewById(R.id.tv_no_internet).getVisibility());
        assertEquals(View.GONE, webcast.getView().findViewById(R.id.wv_webcast).getVisibility());
        assertEquals(0, requests("GET /v1/resources/12.json"));
    }

    /** The abstract image is fetched once into the abstracts folder and shown, in full after a restart; a broken file is dropped. */
    @Test
    public void abstractImage() throws Exception {
        ActivityController<MainActivity> c = ProgrammeTest.startTurnable();
        MainActivity main = c.get();
        // The saved file is removed first so the image has to be downloaded in this test.
        File file = new File(FileUtility.createAbstractDirectory(main), "abstract_20.jpg");
        file.delete();
        // Requests for abstract 20 made earlier are counted, so the test can check that exactly
        // one more goes out.
        int asked = requests("GET /v1/abstracts/20.json");
        PresentationDetailFragment detail = openPresentation(main, 10);
        detail.viewAbstract();
        AbstractDetailFragment fragment = top(main, AbstractDetailFragment.class);
        ImageView image = (ImageView) fragment.getView().findViewById(R.id.iv_abstract);
        waitFor(() -> image.getDrawable() != null);
        assertTrue(file.exists());
        // 400 is the intrinsic width of the decoded picture.
        assertEquals(400, image.getDrawable().getIntrinsicWidth());
        assertEquals(asked + 1, requests("GET /v1/abstracts/20.json"));
        main.hideSplash = true; // back from another app
        // A full stop-and-restart cycle must keep the decoded image in place.
        c.pause().stop().restart().start().resume();
        assertEquals(400, image.getDrawable().getIntrinsicWidth());

        main.onBackPressed();
        offline();
        // Offline, the abstract is shown from the saved file without a new request.
        top(main, PresentationDetailFragment.class).viewAbstract();
        fragment = top(main, AbstractDetailFragment.class);
        assertNotNull(((ImageView) fragment.getView().findViewById(R.id.iv_abstract)).getDrawable());
        assertEquals(asked + 1, requests("GET /v1/abstracts/20.json"));

        main.onBackPressed();
        // The file is overwritten with HTML, which no image decoder reads.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("<html>Bad gateway</html>".getBytes());
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decoded as a device would: to null
        top(main, PresentationDetailFragment.class).viewAbstract();
        top(main, AbstractDetailFragment.class);
        assertEquals(main.getString(R.string.getAbstractFailed), alert());
        assertFalse(file.exists());
    }

    /** Without a stored image and offline the abstract says so; a presentation without abstract tells. */
    @Test
    public void abstractOfflineAndMissing() {
        MainActivity main = startApp();
        // No saved image, so the offline case below cannot fall back to a file.
        new File(FileUtility.createAbstractDirectory(main), "abstract_20.jpg").delete();
        openPresentation(main, 11).viewAbstract();
        // Presentation 11 has no abstract, so an alert says so instead of opening a screen.
        assertEquals(main.getString(R.string.abstract_empty), alert());
        offline();
        top(main, PresentationDetailFragment.class);
        main.onBackPressed();
        openPresentation(main, 10).viewAbstract();
        AbstractDetailFragment fragment = top(main, AbstractDetailFragment.class);
        // Presentation 10 has an abstract but no saved image; offline, the screen shows the
        // no-internet text.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_no_internet).getVisibility());
    }

    /** The comments of a session and of a presentation are listed under a Comments header. */
    @Test
    public void comments() {
        MainActivity main = startApp();
        PresentationDetailFragment presentation = openPresentation(main, 14);
        StickyListHeadersListView plv = list(presentation, R.id.lvContent);
        // Presentation 14 has one comment, loaded after the screen opens.
        waitFor(() -> comments(plv) == 1);

        // The session row leads to the talk's session, which has two comments.
        tap(plv, row(plv, "Symposium on Retinal Imaging"));
        StickyListHeadersListView lv = list(top(main, ContentSessionDetailFragment.class), R.id.lvContent);
        waitFor(() -> comments(lv) == 2);
        int first = find(lv, m -> m.object instanceof CommentInfo);
        View header = lv.getAdapter().getHeaderView(first, null, lv.getWrappedList());
        // The sticky header above the first comment row shows the Comments string.
        assertEquals(main.getString(R.string.comments), text(header, R.id.tvTitle));
        View comment = view(lv, first);
        assertFalse(text(comment, R.id.tv_user).isEmpty());
        // The comment row shows the text of the CommentInfo's body.
        assertEquals(((CommentInfo) ((MenuItem) lv.getAdapter().getItem(first)).object).getBody().getText(), text(comment, R.id.tv_comment));

        main.onBackPressed();
        StickyListHeadersListView again = list(top(main, PresentationDetailFragment.class), R.id.lvContent);
        // Going back rebuilds the presentation screen, and it loads its one comment again.
        waitFor(() -> comments(again) == 1);
    }

    /** A chair's, an author's or a commenter's avatar that cannot be downloaded is left out. */
    @Test
    public void avatarsThatCannotBeDownloaded() throws Exception {
        MainActivity main = startApp();
        // The image path field is private, so it is set by reflection on users 2 and 4 before they
        // are saved.
        Field url = User.class.getDeclaredField("profile_image_url");
        url.setAccessible(true);
        for (int id : new int[]{2, 4}) {
            User user = main.getUserDbAdapter().queryForId(id);
            // A relative path such as "images/users/2.png", whose download cannot succeed here.
            url.set(user, "images/users/" + id + ".png");
            main.getUserDbAdapter().saveOrUpdate(user);
        }
        StickyListHeadersListView lv = list(openSession(main, 2), R.id.lvContent);
        assertTrue(text(view(lv, rowOf(lv, 2)), R.id.tv_title).contains("Dupré"));
        tap(lv, rowOf(lv, 11));
        StickyListHeadersListView plv = list(top(main, PresentationDetailFragment.class), R.id.lvContent);
        assertEquals("Rossi Sofia", text(view(plv, rowOf(plv, 4)), R.id.tv_name));
        // Session 5 is opened directly through CommentsTest.show to list its comments.
        StickyListHeadersListView clv = list(CommentsTest.show(main, new ContentSessionDetailFragment(), "session_id", 5, ContentSessionDetailFragment.class), R.id.lvContent);
        waitFor(() -> comments(clv) >= 2);
        // Picks a comment whose author has no image path and gives it one, so that avatar's
        // download fails too.
        CommentInfo info = (CommentInfo) ((MenuItem) clv.getAdapter().getItem(find(clv, m -> m.object instanceof CommentInfo
                && ((CommentInfo) m.object).getUser().getBody().getProfile_image_url() == null))).object;
        info.getUser().getBody().profile_image_url = "images/users/" + info.getUser().getId() + ".png";
        View comment = view(clv, find(clv, m -> m.object == info));
        // Ion answers in the order it was asked: once this download has failed, those before it have too
        AtomicBoolean answered = new AtomicBoolean();
        Ion.with(main).load("images/users/0.png").write(new File(main.getFilesDir(), "0.png")).setCallback((e, file) -> answered.set(true));
        waitFor(answered::get);
        // Once Ion has answered, the chair's avatar file still does not exist, and the comment row
        // still shows its text.
        assertFalse(new File(main.getFilesDir(), "users/2.png").exists());
        assertEquals(info.getBody().getText(), text(comment, R.id.tv_comment));
    }

    /** writeComment asks for a login first, then opens the comment editor for the session. */
    @Test
    public void writeCommentBehindLogin() {
        backend.registerUser("writer@example.com", "secret12", "Wri", "Ter");
        MainActivity main = startApp();
        // Session 1's writeComment first opens the login screen.
        openSession(main, 1).writeComment();
        top(main, LoginFragment.class);
        main.onBackPressed();
        logIn(main, "writer@example.com", "secret12");
        top(main, ContentSessionDetailFragment.class).writeComment();
        AddCommentFragment editor = top(main, AddCommentFragment.class);
        // The editor gets the session id as source_id, with source type "contentsession".
        assertEquals(1, editor.getArguments().getInt("source_id"));
        assertEquals("contentsession", editor.getArguments().getString("source_type"));
    }
}
