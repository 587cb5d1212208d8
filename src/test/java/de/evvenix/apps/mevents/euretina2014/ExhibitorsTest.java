/*
 * Drives the app's exhibitor screens under Robolectric against the test data and the backend the
 * tests record requests on. Tests open the list from the menu, read the adapter rows back into
 * compact strings through shown, detail and names, and compare them with the expected layout.
 * openDetail and tapRow act on rows the way a user would. hit checks the backend's recorded
 * statistic requests, and waitFor polls for logos and hits that arrive asynchronously. Tests that
 * change exhibitors, group links, contacts or a description restore them in a finally block, even
 * when an assertion fails.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.InteractiveFloorplanFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorsFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Contact;
import de.evvenix.apps.mevents.euretina2014.model.server.Exhibitor;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exhibitor list with its sections and search, and the exhibitor detail. */
public class ExhibitorsTest extends AppTest {

    /** Sections as [title], the sponsor row as "sponsor", other rows by name. */
    private static String shown(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new row, so each position is read from its
            // own newly built view.
            View row = list.getAdapter().getView(i, null, list);
            TextView section = (TextView) row.findViewById(R.id.tvTitle);
            TextView name = (TextView) row.findViewById(R.id.tv_Name);
            // The section check runs first, so a header row always prints as [title]. A row with
            // neither view prints as sponsor, which is why the group-1 exhibitor 20/20 Sponsor
            // under # shows as sponsor in sectionRules.
            s.append(section != null ? "[" + section.getText() + "]" : name != null ? name.getText() : "sponsor").append(';');
        }
        return s.toString();
    }

    /**
     * Each recorded hit is URL-decoded, so a + or %20 becomes a space, and must contain
     * action_name=<name>&. The trailing & makes the name match only as a whole value, so
     * hit("Exhibitor") does not match a request for "Exhibitor Acme Vision".
     */
    private static boolean hit(String actionName) throws Exception {
        for (String hit : backend.statisticHits()) {
            if (URLDecoder.decode(hit, "UTF-8").contains("action_name=" + actionName + "&")) return true;
        }
        return false;
    }

    /**
     * Opens the exhibitor list from the side menu and returns its list view, which it looks up in
     * the exhibitor list fragment on top.
     */
    private static ListView openList(MainActivity main) {
        FloorPlanTest.menu(main).exhibitors();
        return (ListView) top(main, ExhibitorsFragment.class).getView().findViewById(R.id.lv_exhibitor);
    }

    /**
     * Row numbers count section rows too: in the full list, row 1 is the main sponsor Acme Vision,
     * 3 is Bright Lens Labs and 5 is Öko Optics. The click goes to the row's inner layout, not
     * through the list, and the detail's list is found under the same id, lv_exhibitor.
     */
    private static StickyListHeadersListView openDetail(MainActivity main, ListView list, int row) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.linearLayout_exhibitorrow).performClick();
        return (StickyListHeadersListView) top(main, ExhibitorDetailFragment.class).getView().findViewById(R.id.lv_exhibitor);
    }

    /** Detail rows: [header] text (icon, arrow) for contacts, booth and floor, logo name, description. */
    private static String detail(StickyListHeadersListView list) {
        StickyListHeadersAdapter adapter = list.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView header = (TextView) adapter.getHeaderView(i, null, list).findViewById(R.id.tvTitle);
            // A header is printed only when the header id differs from the previous row's, so rows
            // sharing a section get one [title]. The first row, the exhibitor title, has none in
            // the expected text.
            if (header != null && (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1))) {
                s.append('[').append(header.getText()).append("] ");
            }
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.tvExhibitorTitle) != null) {
                s.append(((TextView) row.findViewById(R.id.tvExhibitorTitle)).getText());
            } else if (row.findViewById(R.id.tvBoothName) != null) {
                s.append(((TextView) row.findViewById(R.id.tvBoothName)).getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.tvFloor)).getText());
            } else if (row.findViewById(R.id.wvDescription) != null) {
                // The description is the HTML last passed to loadDataWithBaseURL, read from the
                // Robolectric shadow, so it is compared as markup with % and # kept.
                s.append(shadowOf((WebView) row.findViewById(R.id.wvDescription)).getLastLoadDataWithBaseURL().data);
            } else {
                // Any other row is read as a contact row. The icon is named by the drawable
                // resource it was created from, e.g. icon_phone, and ", >" marks a visible go
                // button: the expected text shows one for the phone, mail and web rows but not for
                // the fax, contact or address rows.
                int icon = shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
                s.append(((TextView) row.findViewById(R.id.tv_Name)).getText()).append(" (")
                        .append(list.getResources().getResourceEntryName(icon))
                        .append(row.findViewById(R.id.btn_go).getVisibility() == View.VISIBLE ? ", >)" : ")");
            }
            s.append('\n');
        }
        return s.toString();
    }

    /**
     * Finds the first row whose name, or else booth name, equals text. It clicks that row through
     * the wrapped list, with both position and id set to the row index. It returns the next intent
     * the activity started, or null when the tap started none, as for the fax row or a booth.
     * Throws AssertionError when no row matches.
     */
    private static Intent tapRow(MainActivity main, StickyListHeadersListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = (TextView) row.findViewById(R.id.tv_Name);
            if (label == null) label = (TextView) row.findViewById(R.id.tvBoothName);
            if (label != null && text.contentEquals(label.getText())) {
                list.getWrappedList().performItemClick(row, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The menu's exhibitor list: statistic, sponsor first, A-Z sections, logos, search, tap. */
    @Test
    public void exhibitorListShowsSectionsSearchesAndOpensDetail() throws Exception {
        MainActivity main = startApp();
        final ListView list = openList(main);
        assertEquals(main.getString(R.string.exhibitor_list), FloorPlanTest.title(main));
        // The list's statistic request is sent asynchronously, so the test polls until the backend
        // has recorded it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return hit("Exhibitor");
            }
        });
        // With no search text the main-sponsor section comes first, then the letter sections, and
        // Ö is a section of its own rather than being filed under O.
        assertEquals("[Main sponsor];sponsor;[B];Bright Lens Labs;[Ö];Öko Optics;", shown(list));
        // Row 3 is Bright Lens Labs. Its logo arrives asynchronously, so the test waits for the
        // drawable instead of checking it at once.
        final ImageView logo = (ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.iv_icon);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logo.getDrawable() != null;
            }
        });

        ((EditText) main.getTopFragment().getView().findViewById(R.id.et_search)).setText("lens");
        // The filter applies as soon as the text changes and ignores case: lens keeps Bright Lens
        // Labs with its B section and drops the sponsor section.
        assertEquals("[B];Bright Lens Labs;", shown(list));
        // After filtering, row 1 is Bright Lens Labs, whose id 3 reaches the detail as
        // exhibitor_id.
        openDetail(main, list, 1);
        assertEquals(3, main.getTopFragment().getArguments().getInt("exhibitor_id"));
    }

    /** Detail with logo, booths and floors, description and contact rows; each row's action. */
    @Test
    public void exhibitorDetailShowsEverythingAndActs() throws Exception {
        MainActivity main = startApp();
        StickyListHeadersListView detail = openDetail(main, openList(main), 1);
        assertEquals(main.getString(R.string.exhibitor), FloorPlanTest.title(main));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return hit("Exhibitor Acme Vision");
            }
        });
        // The dispatcher thread count is taken once the first hit is in. The check after coming
        // back to this detail then shows that the repeated statistic used the same request queue
        // rather than a new one.
        long dispatchers = volleyThreads();
        assertEquals("Acme Vision\n"
                + "[Booth information] A10 Located in Exhibition Hall\n"
                + "B20 Located in Exhibition Hall\n"
                + "[Company description] <p>Diagnostic devices for the clinic.</p>\n"
                + "[Contact information] Clara Weiss (icon_contact)\n"
                + "Hafenstrasse 4, 20457 Hamburg, Germany (icon_address)\n"
                + "+49 40 555 0100 (icon_phone, >)\n"
                + "+49 170 555 0101 (icon_phone, >)\n"
                + "+49 40 555 0199 (icon_fax)\n"
                + "info@acme-vision.example.com (icon_mail, >)\n"
                + "www.acme-vision.example.com (icon_www, >)\n", detail(detail));
        final ImageView logo = (ImageView) detail.getAdapter().getView(0, null, detail).findViewById(R.id.ivExhibitorIcon);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logo.getDrawable() != null;
            }
        });

        // A phone tap starts ACTION_CALL with the spaces removed: +49 40 555 0100 becomes
        // tel:+49405550100. The mobile number is handled the same way.
        Intent call = tapRow(main, detail, "+49 40 555 0100");
        assertEquals(Intent.ACTION_CALL + " tel:+49405550100", call.getAction() + " " + call.getDataString());
        assertEquals("tel:+491705550101", tapRow(main, detail, "+49 170 555 0101").getDataString());
        // The mail tap starts an intent that carries an ACTION_SEND intent in EXTRA_INTENT, with
        // the address as its first recipient.
        Intent mail = tapRow(main, detail, "info@acme-vision.example.com");
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("info@acme-vision.example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent web = tapRow(main, detail, "www.acme-vision.example.com");
        assertEquals(Intent.ACTION_VIEW + " http://www.acme-vision.example.com", web.getAction() + " " + web.getDataString());
        // The fax row has no go button and starts no activity, so tapRow returns null.
        assertEquals(null, tapRow(main, detail, "+49 40 555 0199"));

        // A booth tap starts no activity. It opens the interactive floor plan with floor_id 2 and
        // booth_id 4 for B20.
        tapRow(main, detail, "B20");
        InteractiveFloorplanFragment plan = top(main, InteractiveFloorplanFragment.class);
        assertEquals(2, plan.getArguments().getInt("floor_id"));
        assertEquals(4, plan.getArguments().getInt("booth_id"));
        // Back returns to the detail, whose statistic is sent again; the thread count must not
        // grow.
        main.onBackPressed();
        top(main, ExhibitorDetailFragment.class);
        assertEquals("the detail's statistic hit again, in the same request queue", dispatchers, volleyThreads());
    }

    /**
     * Saves a minimal exhibitor built from id and name only. A non-null groupId also adds a row to
     * the exhibitor-group join table, making the exhibitor a member of that group; group 1 is the
     * one listed under the main-sponsor section in sectionRules.
     */
    private static void addExhibitor(MainActivity main, int id, String name, Integer groupId) throws Exception {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        main.getExhibitorDbAdapter().saveOrUpdate(Exhibitor.createExhibitor(json));
        if (groupId != null) {
            OpenHelperManager.getHelper(main, DBHelper.class).getExhibitorDao().executeRaw(
                    "INSERT INTO exhibitorgroup_exhibitors (exhibitorgroup_id, exhibitor_id) VALUES (?, ?)",
                    String.valueOf(groupId), String.valueOf(id));
        }
    }

    /** Sections: the "main" group under "!" (if it starts with a letter), letters incl. Ä Ö Ü, "#" for the rest. */
    @Test
    public void sectionRules() throws Exception {
        MainActivity main = startApp();
        try {
            addExhibitor(main, 90, "Ärzte Optik", 2);
            addExhibitor(main, 91, "Übersee Lenses", null);
            addExhibitor(main, 92, "3D Retina", 2);
            addExhibitor(main, 93, "20/20 Sponsor", 1);
            addExhibitor(main, 94, "Zeta Labs", 1);
            // Group 1 goes under ! only when the name starts with a letter: Zeta Labs joins Acme
            // Vision there, while 20/20 Sponsor falls to #, as does 3D Retina from group 2. The
            // keys come out in character-code order, so Ä, Ö and Ü (196, 214, 220) follow B (66).
            Map<String, List<Exhibitor>> az = main.getExhibitorDbAdapter().getExhibitorListAZ("");
            assertEquals("{!=[Acme Vision, Zeta Labs], #=[20/20 Sponsor, 3D Retina], B=[Bright Lens Labs], "
                    + "Ä=[Ärzte Optik], Ö=[Öko Optics], Ü=[Übersee Lenses]}", names(az));

            // In the list the ! section is titled Main sponsor, and group-1 exhibitors keep the
            // sponsor row layout even under #.
            assertEquals("[Main sponsor];sponsor;sponsor;[#];sponsor;3D Retina;[B];Bright Lens Labs;"
                    + "[Ä];Ärzte Optik;[Ö];Öko Optics;[Ü];Übersee Lenses;", shown(openList(main)));
        } finally {
            // Runs even when an assertion fails: the test ids 90 to 94 are deleted, then every
            // group link with exhibitor_id 90 or above is removed.
            for (int id = 90; id <= 94; id++) main.getExhibitorDbAdapter().deleteById(id);
            OpenHelperManager.getHelper(main, DBHelper.class).getExhibitorDao().executeRaw(
                    "DELETE FROM exhibitorgroup_exhibitors WHERE exhibitor_id >= ?", "90");
        }
    }

    /** Sets the description of Öko Optics. */
    private static void describe(MainActivity main, String description) throws Exception {
        // The text is bound as a parameter, so quotes, % or # in it are stored as given.
        OpenHelperManager.getHelper(main, DBHelper.class).getExhibitorDao().executeRaw(
                "UPDATE exhibitors SET description = ? WHERE id = 2", description);
    }

    /**
     * Writes the map as {key=[name, name], ...} using exhibitor names. A length above 1 means an
     * entry already follows the opening brace, so a separator is needed. An empty map gives {}.
     */
    private static String names(Map<String, List<Exhibitor>> az) {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<String, List<Exhibitor>> e : az.entrySet()) {
            if (s.length() > 1) s.append(", ");
            s.append(e.getKey()).append("=[");
            for (int i = 0; i < e.getValue().size(); i++) s.append(i > 0 ? ", " : "").append(e.getValue().get(i).getName());
            s.append(']');
        }
        return s.append('}').toString();
    }

    /** Search: any part of the name, any case; the text is a value, so a quote is harmless. */
    @Test
    public void searchMatchesPartOfTheName() throws Exception {
        MainActivity main = startApp();
        // OPTICS in capitals still finds Öko Optics, and only its Ö section is returned. A name
        // with a quote matches nothing and gives an empty map rather than an error.
        assertEquals("{Ö=[Öko Optics]}", names(main.getExhibitorDbAdapter().getExhibitorListAZ("OPTICS")));
        assertEquals("{}", names(main.getExhibitorDbAdapter().getExhibitorListAZ("O'Neil")));
    }

    /** Contact rows appear only for the fields present; a contact without any field gets no section; % and # stay in a description. */
    @Test
    public void contactRowsOnlyForPresentFields() throws Exception {
        MainActivity main = startApp();
        // Both contacts are read first so the finally block can save them back unchanged.
        Contact bright = main.getContactDbAdapter().queryForId(3), oko = main.getContactDbAdapter().queryForId(2);
        try {
            JsonObject json = new JsonObject();
            json.addProperty("id", 3);
            json.addProperty("email", "sales@bright-lens.example.com");
            // Contact 3 is replaced by one holding only an email, and contact 2 by one with no
            // fields at all.
            main.getContactDbAdapter().saveOrUpdate(Contact.createContact(json));
            json = new JsonObject();
            json.addProperty("id", 2);
            main.getContactDbAdapter().saveOrUpdate(Contact.createContact(json));
            describe(main, "<p>100% recycled glass, #1 in Europe.</p>");

            // Row 3 is Bright Lens Labs, whose contact section ends with a single mail row. Row 5
            // is Öko Optics, where the description is the last row, so the empty contact gets no
            // section.
            String rows = detail(openDetail(main, openList(main), 3));
            assertTrue(rows, rows.endsWith("[Contact information] sales@bright-lens.example.com (icon_mail, >)\n"));
            rows = detail(openDetail(main, openList(main), 5));
            assertTrue(rows, rows.endsWith("[Company description] <p>100% recycled glass, #1 in Europe.</p>\n"));
        } finally {
            // Restores the description and both contacts whatever the assertions did.
            describe(main, "<p>Lenses made from recycled glass.</p>");
            main.getContactDbAdapter().saveOrUpdate(bright);
            main.getContactDbAdapter().saveOrUpdate(oko);
        }
    }
}
