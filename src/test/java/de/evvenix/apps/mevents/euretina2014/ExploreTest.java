/*
 * Exercises the explore screens, which are the presenter, presentation, abstract and e-poster
 * lists with their search boxes and detail fragments, with the app running under Robolectric.
 * Small static helpers read a list's adapter back as labels or resource ids, set the search text,
 * and tap a resource by id; row helpers from SessionDetailTest handle the sticky-header list. Each
 * test opens a list from the menu, checks its rows, narrows them by searching, then taps a row and
 * checks the argument its detail fragment received. The e-poster detail test also pauses and
 * resumes the activity and goes offline.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.EPosterDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.EPostersFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresenterDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentersFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentationsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.utils.FileUtility;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static de.evvenix.apps.mevents.euretina2014.SessionDetailTest.list;
import static de.evvenix.apps.mevents.euretina2014.SessionDetailTest.menu;
import static de.evvenix.apps.mevents.euretina2014.SessionDetailTest.offline;
import static de.evvenix.apps.mevents.euretina2014.SessionDetailTest.rowOf;
import static de.evvenix.apps.mevents.euretina2014.SessionDetailTest.tap;
import static de.evvenix.apps.mevents.euretina2014.SessionDetailTest.text;
import static de.evvenix.apps.mevents.euretina2014.SessionDetailTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExploreTest extends AppTest {

    /**
     * Looks the list up in the fragment's current view, so the fragment must already have created
     * its view.
     */
    static ListView listView(BaseFragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    /**
     * The tests read the list right after this call, since the filter follows each text change
     * without waiting.
     */
    static void search(BaseFragment fragment, String text) {
        ((EditText) fragment.getView().findViewById(R.id.et_search)).setText(text);
    }

    /** The labels of the presenter list: sections and names. */
    static List<String> labels(ListView lv) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each item is cast to PresenterListItem, so this only fits the presenter adapter;
            // section rows and name rows both carry a label.
            labels.add(((PresentersFragment.PresenterListItem) lv.getAdapter().getItem(i)).getLabel());
        }
        return labels;
    }

    static List<Integer> ids(ListView lv) {
        List<Integer> ids = new ArrayList<>();
        // Assumes every adapter item is a Resource and keeps the adapter's order.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) ids.add(((Resource) lv.getAdapter().getItem(i)).getId());
        return ids;
    }

    /**
     * Clicks the row that currently holds the given resource, passing the id as the item id. The
     * assertion fails if a search has filtered that resource out.
     */
    static void tapResource(ListView lv, int id) {
        int position = ids(lv).indexOf(id);
        assertTrue(position >= 0);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, id);
    }

    /** The presenters A-Z from the menu; a tap on a name opens the presenter. */
    @Test
    public void presenters() {
        MainActivity main = startApp();
        menu(main).presenter();
        PresentersFragment presenters = top(main, PresentersFragment.class);
        ListView lv = listView(presenters, R.id.lv_presenter);
        // Sections are single letters, followed by names written as surname, first name. Dupré
        // sits at position 4, after the D section at 3.
        assertEquals(Arrays.asList("B", "Berger, Anna", "Bianchi, Marco", "D", "Dupré, Hélène", "M", "Müller, Jonas", "R", "Rossi, Sofia"), labels(lv));
        assertEquals("Dupré, Hélène", text(lv.getAdapter().getView(4, null, lv), R.id.tv_fullname));
        assertEquals("D", text(lv.getAdapter().getView(3, null, lv), R.id.tvTitle));

        // The click goes to the row's inner layout, and Dupré's user id 2 reaches the detail as
        // user_id.
        lv.getAdapter().getView(4, null, lv).findViewById(R.id.rlPresenter).performClick();
        assertEquals(2, top(main, PresenterDetailFragment.class).getArguments().getInt("user_id"));
    }

    /** Typing narrows the presenters on surname then first name. */
    @Test
    public void presenterSearchNarrows() {
        MainActivity main = startApp();
        menu(main).presenter();
        PresentersFragment presenters = top(main, PresentersFragment.class);
        ListView lv = listView(presenters, R.id.lv_presenter);
        // Words match the surname first and then the first name. So bianchi m keeps Marco Bianchi
        // with his B section, while marco bianchi matches no one and leaves not even a section
        // row.
        search(presenters, "bianchi m");
        assertEquals(Arrays.asList("B", "Bianchi, Marco"), labels(lv));
        search(presenters, "marco bianchi");
        assertEquals(0, lv.getAdapter().getCount());
        // A lone space counts as no search and brings back all nine rows: four sections and five
        // names.
        search(presenters, " ");
        assertEquals(9, lv.getAdapter().getCount());
    }

    /** The presenter's profile, avatar from the stub, and presentations leading on. */
    @Test
    public void presenterDetail() {
        MainActivity main = startApp();
        menu(main).presenter();
        ListView presenters = listView(top(main, PresentersFragment.class), R.id.lv_presenter);
        // Row 2 is Bianchi, Marco.
        presenters.getAdapter().getView(2, null, presenters).findViewById(R.id.rlPresenter).performClick();
        PresenterDetailFragment detail = top(main, PresenterDetailFragment.class);
        View v = detail.getView();
        // The detail shows surname then first name without the list's comma.
        assertEquals("Bianchi Marco", ((TextView) v.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Prof.", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Corso Po 2, 10123 Torino, Italy", ((TextView) v.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.ib_mail).getVisibility());
        // The avatar is saved under the files directory as users/5.png and the image view gets a
        // drawable, so the wait checks both.
        waitFor(() -> new File(main.getFilesDir(), "users/5.png").exists() && ((ImageView) v.findViewById(R.id.iv_avatar)).getDrawable() != null);

        StickyListHeadersListView lv = list(detail, R.id.lvContent);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Retinal Imaging Outlook", text(view(lv, 0), R.id.tv_title));
        // The header view is built with the wrapped list as parent, and its title is the
        // presentations string.
        assertEquals(main.getString(R.string.presentations), text(lv.getAdapter().getHeaderView(0, null, lv.getWrappedList()), R.id.tvTitle));
        // Tapping the row for presentation 14 opens its detail with that id.
        tap(lv, rowOf(lv, 14));
        assertEquals(14, top(main, PresentationDetailFragment.class).getArguments().getInt("presentation_id"));
    }

    /** The presentations (no abstracts, no e-posters); a tap opens one. */
    @Test
    public void presentations() {
        MainActivity main = startApp();
        menu(main).presentations();
        PresentationsFragment presentations = top(main, PresentationsFragment.class);
        ListView lv = listView(presentations, R.id.lv_presentation);
        List<Integer> ids = ids(lv);
        // Sorted before comparing, since only which presentations appear is checked here, not
        // their order.
        ids.sort(null);
        assertEquals(Arrays.asList(10, 11, 12, 13, 14), ids);
        search(presentations, "widefield");
        assertEquals(Arrays.asList(11), ids(lv));
        search(presentations, "");
        // With the search cleared, the row for presentation 11 is found at its current position
        // before its author is read.
        View row = lv.getAdapter().getView(ids(lv).indexOf(11), null, lv);
        assertTrue(text(row, R.id.tv_main_author_name).contains("Rossi Sofia"));
        tapResource(lv, 12);
        assertEquals(12, top(main, PresentationDetailFragment.class).getArguments().getInt("presentation_id"));
    }

    /** The abstracts by main author, narrowed by title or author; a tap shows the abstract. */
    @Test
    public void abstracts() {
        MainActivity main = startApp();
        // Deletes any stored image for abstract 21, so the image shown at the end is not a file
        // left from an earlier run.
        new File(FileUtility.createAbstractDirectory(main), "abstract_21.jpg").delete();
        menu(main).abstracts();
        AbstractsFragment abstracts = top(main, AbstractsFragment.class);
        ListView lv = listView(abstracts, R.id.lv_abstract);
        // Unlike the presentations, the order is checked here: abstract 20 comes before 21.
        assertEquals(Arrays.asList(20, 21), ids(lv));
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Jonas Müller", text(row, R.id.tv_main_author_name));
        // The description line is the abstract_text string followed by the abstract's number, #2
        // for the second row.
        assertEquals(main.getString(R.string.abstract_text) + " #2", text(row, R.id.tv_description));
        search(abstracts, "lens");
        assertEquals(Arrays.asList(21), ids(lv));
        // Here the author matches as first name then surname, the reverse of the presenter search.
        search(abstracts, "Hélène Dupré");
        assertEquals(Arrays.asList(20), ids(lv));
        search(abstracts, "");
        tapResource(lv, 21);
        AbstractDetailFragment detail = top(main, AbstractDetailFragment.class);
        assertEquals(21, detail.getArguments().getInt("abstract_id"));
        // The abstract image loads asynchronously, so the test polls for the drawable.
        waitFor(() -> ((ImageView) detail.getView().findViewById(R.id.iv_abstract)).getDrawable() != null);
    }

    /** The e-posters, narrowed by the search text; a tap opens the e-poster. */
    @Test
    public void eposters() {
        MainActivity main = startApp();
        menu(main).eposter();
        EPostersFragment eposters = top(main, EPostersFragment.class);
        ListView lv = listView(eposters, R.id.lv_eposter);
        assertEquals(Arrays.asList(30, 31), ids(lv));
        assertEquals("Sofia Rossi", text(lv.getAdapter().getView(0, null, lv), R.id.tv_main_author_name));
        search(eposters, "diabetes");
        assertEquals(Arrays.asList(31), ids(lv));
        search(eposters, "nothing like this");
        assertEquals(0, lv.getAdapter().getCount());
        // The search by author must keep e-poster 31 in the list, or tapResource fails.
        search(eposters, "Bianchi");
        tapResource(lv, 31);
        assertEquals(31, top(main, EPosterDetailFragment.class).getArguments().getInt("eposter_id"));
    }

    /** The e-poster detail loads the player link the backend gives, again after a pause; offline it says so. */
    @Test
    public void eposterDetail() {
        // A controller is used so the activity can be paused and resumed later.
        ActivityController<MainActivity> c = ProgrammeTest.startTurnable();
        MainActivity main = c.get();
        menu(main).eposter();
        tapResource(listView(top(main, EPostersFragment.class), R.id.lv_eposter), 30);
        WebView web = (WebView) top(main, EPosterDetailFragment.class).getView().findViewById(R.id.wv_eposter);
        // The player link arrives from the backend asynchronously, so the test waits for the first
        // loaded URL before checking that it ends with eposter-30.pdf.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("eposter-30.pdf"));
        main.hideSplash = true; // paused, not stopped: a dialog covers the screen
        // After the pause and resume, the web view must have been resumed and must still point at
        // the same e-poster.
        c.pause().resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("eposter-30.pdf"));

        main.onBackPressed();
        // With the network off, opening e-poster 31 shows the no-internet text and hides the web
        // view.
        offline();
        tapResource(listView(top(main, EPostersFragment.class), R.id.lv_eposter), 31);
        View detail = top(main, EPosterDetailFragment.class).getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_no_internet).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.wv_eposter).getVisibility());
    }
}
