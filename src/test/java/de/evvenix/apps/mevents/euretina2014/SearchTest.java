/*
 * Robolectric tests of the search screen: a text is typed into the field and submitted with the
 * search key. The four tab buttons then show how many sessions, presentations, people and
 * abstracts match, and the list shows the selected tab's results, read through ProgrammeTest.rows.
 * Taps on results open detail screens that receive the chosen id in their arguments. The last test
 * checks the match rule of the Searchable wrappers directly on model objects.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.AbstractDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.PresentationDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.SearchFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Resource;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.viewmodel.SearchableAbstract;
import de.evvenix.apps.mevents.euretina2014.viewmodel.SearchablePerson;
import de.evvenix.apps.mevents.euretina2014.viewmodel.SearchablePresentation;
import de.evvenix.apps.mevents.euretina2014.viewmodel.SearchableSession;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static de.evvenix.apps.mevents.euretina2014.ProgrammeTest.day;
import static de.evvenix.apps.mevents.euretina2014.ProgrammeTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    static SearchFragment open(MainActivity main) {
        // Opens search through the left menu entry, as the other tests open their screens.
        menu(main).search();
        return top(main, SearchFragment.class);
    }

    /** Types the text and presses the keyboard's search key; the search runs 80 ms later. */
    static void search(SearchFragment f, String text) {
        EditText field = (EditText) f.getView().findViewById(R.id.eTSearch);
        field.setText(text);
        // Sending IME_ACTION_SEARCH to the field acts like the keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Advancing the main looper by 100 ms of clock time covers the delay, so the results exist
        // when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static List<String> buttons(SearchFragment f) {
        // Fixed order: sessions, talks, people, abstracts; a label "Sessions\n2" reads as
        // "Sessions 2".
        int[] ids = {R.id.btn_sessionsearch, R.id.btn_talkssearch, R.id.btn_peoplesearch, R.id.btn_abstractssearch};
        String[] texts = new String[4];
        for (int i = 0; i < 4; i++) {
            texts[i] = ((Button) f.getView().findViewById(ids[i])).getText().toString().replace('\n', ' ');
        }
        return Arrays.asList(texts);
    }

    static StickyListHeadersListView list(SearchFragment f) {
        return (StickyListHeadersListView) f.getView().findViewById(R.id.lvContent);
    }

    static String indicator(SearchFragment f) {
        // The indicator names the tab whose results the list shows.
        return ((TextView) f.getView().findViewById(R.id.tVButtonIndicator)).getText().toString();
    }

    static void tap(SearchFragment f, String row) {
        // The assertion makes a missing row fail by name instead of clicking position -1.
        int i = ProgrammeTest.rows(list(f)).indexOf(row);
        assertTrue(row, i >= 0);
        list(f).getWrappedList().performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /**
     * An upper-case "IMAGING" finds two sessions and two presentations; the sessions tab is
     * selected first, and tapping the symposium opens session 5.
     */
    @Test
    public void sessionsAreFoundIgnoringCaseAndOpen() {
        MainActivity main = startApp();
        SearchFragment f = open(main);
        search(f, "IMAGING");
        assertEquals(Arrays.asList("Sessions 2", "Presentations 2", "People 0", "Abstracts 0"), buttons(f));
        assertEquals("Sessions", indicator(f));
        assertEquals(Arrays.asList(day(0) + ": Imaging Update", day(1) + ": Symposium on Retinal Imaging"), ProgrammeTest.rows(list(f)));

        tap(f, day(1) + ": Symposium on Retinal Imaging");
        assertEquals(5, top(main, ContentSessionDetailFragment.class).getArguments().getInt("session_id"));
    }

    @Test
    public void talksAreFoundAndOpen() {
        MainActivity main = startApp();
        SearchFragment f = open(main);
        search(f, "imaging");
        // Switching to the presentations tab keeps the last query and lists its talks under their
        // days.
        f.getView().findViewById(R.id.btn_talkssearch).performClick();
        assertEquals("Presentations", indicator(f));
        assertEquals(Arrays.asList(day(0) + ": Widefield Imaging in Practice", day(1) + ": Retinal Imaging Outlook"), ProgrammeTest.rows(list(f)));
        TextView description = (TextView) list(f).getAdapter().getView(1, null, list(f).getWrappedList()).findViewById(R.id.tv_description);
        assertEquals("Presentation #2", description.getText().toString());

        tap(f, day(1) + ": Retinal Imaging Outlook");
        // "Retinal Imaging Outlook" is presentation 14.
        assertEquals(14, top(main, PresentationDetailFragment.class).getArguments().getInt("presentation_id"));
    }

    /** People: the talks a person gave and the sessions they chaired; accents count as typed. */
    @Test
    public void peopleAreFoundByFullNameWithAccentsAsTyped() {
        MainActivity main = startApp();
        SearchFragment f = open(main);
        f.getView().findViewById(R.id.btn_peoplesearch).performClick();
        // The unaccented spelling finds nobody; the accented one finds the person's talk
        // (presentation 11) and two sessions, one on each day.
        search(f, "helene dupre");
        // Index 2 is the people button.
        assertEquals("People 0", buttons(f).get(2));

        search(f, "hélène dupré");
        assertEquals("People", indicator(f));
        assertEquals(Arrays.asList(day(0) + ": Widefield Imaging in Practice", day(0) + ": Imaging Update", day(1) + ": Symposium on Retinal Imaging"),
                ProgrammeTest.rows(list(f)));

        tap(f, day(0) + ": Widefield Imaging in Practice");
        assertEquals(11, top(main, PresentationDetailFragment.class).getArguments().getInt("presentation_id"));
    }

    @Test
    public void abstractsAreFoundAndOpen() {
        MainActivity main = startApp();
        SearchFragment f = open(main);
        // The query matches only the two abstracts, whose titles start with "Abstract:".
        search(f, "abstract:");
        assertEquals(Arrays.asList("Sessions 0", "Presentations 0", "People 0", "Abstracts 2"), buttons(f));
        f.getView().findViewById(R.id.btn_abstractssearch).performClick();
        assertEquals("Abstracts", indicator(f));
        assertEquals(Arrays.asList("Abstract: Angiography Findings in Young Patients", "Abstract: Outcomes after Lens Surgery"),
                ProgrammeTest.rows(list(f)));

        tap(f, "Abstract: Angiography Findings in Young Patients");
        assertEquals(20, top(main, AbstractDetailFragment.class).getArguments().getInt("abstract_id"));
    }

    /** A new text replaces the results; a text that matches nothing and an empty one clear them. */
    @Test
    public void eachTextReplacesTheResults() {
        MainActivity main = startApp();
        SearchFragment f = open(main);
        search(f, "imaging");
        // The second query replaces the first; only one session matches "course".
        search(f, "course");
        assertEquals(Arrays.asList("Sessions 1", "Presentations 0", "People 0", "Abstracts 0"), buttons(f));
        assertEquals(Arrays.asList(day(0) + ": Surgical Techniques Course"), ProgrammeTest.rows(list(f)));

        search(f, "no such thing");
        assertEquals(Arrays.asList("Sessions 0", "Presentations 0", "People 0", "Abstracts 0"), buttons(f));
        assertEquals(0, list(f).getAdapter().getCount());

        search(f, "imaging");
        // An empty query gives all counts zero and an empty list, not every entry.
        search(f, "");
        assertEquals(Arrays.asList("Sessions 0", "Presentations 0", "People 0", "Abstracts 0"), buttons(f));
        assertEquals(0, list(f).getAdapter().getCount());
    }

    /** A hardware Enter (its key-down and key-up both reach the field) searches once and leaves no dialog open. */
    @Test
    public void hardwareEnterSearchesOnce() {
        MainActivity main = startApp();
        SearchFragment f = open(main);
        EditText field = (EditText) f.getView().findViewById(R.id.eTSearch);
        field.setText("course");
        // Both the key-down and the key-up of Enter reach the field, the way a hardware keyboard
        // sends them.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A sessions count of 1 shows the search ran with the field's text.
        assertEquals("Sessions 1", buttons(f).get(0));
        // Every dialog shown during the test must be closed again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    /** The match rule of the Searchable wrappers (Utils.contains): one phrase, any case, accents as typed. */
    @Test
    public void searchablesMatchAPhraseIgnoringCaseButNotAccents() {
        MainActivity main = startApp();
        Session session = new Session().setTitle("Symposium on Retinal Imaging").setDescription("Joint symposium.");
        SearchableSession s = new SearchableSession(session);
        assertTrue(s.isSearchingMatch("RETINAL imaging"));
        assertTrue(s.isSearchingMatch("joint"));
        // The query must appear as one phrase: the same words in reverse order do not match.
        assertFalse(s.isSearchingMatch("imaging retinal"));
        // A session with only a title does not match a word from another session's description.
        assertFalse(new SearchableSession(new Session().setTitle("Imaging")).isSearchingMatch("joint"));

        SearchablePerson person = new SearchablePerson(main.getUserDbAdapter().queryForId(2));
        // Upper-case accented letters fold to their lower-case forms, while the unaccented "Dupre"
        // does not match the accented name.
        assertTrue(person.isSearchingMatch("dupré HÉLÈNE"));
        assertFalse(person.isSearchingMatch("Dupre"));
        assertFalse(person.isSearchingMatch("Hélène Dupré"));

        Resource talk = main.getResourceDbAdapter().queryForId(14);
        assertTrue(new SearchablePresentation(talk).isSearchingMatch("imaging outlook"));
        assertFalse(new SearchablePresentation(talk).isSearchingMatch("Where imaging"));
        assertTrue(new SearchableAbstract(main.getResourceDbAdapter().queryForId(21)).isSearchingMatch("LENS surgery"));
    }
}
