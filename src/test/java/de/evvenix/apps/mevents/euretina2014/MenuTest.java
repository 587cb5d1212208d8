/*
 * Robolectric tests of the navigation drawer built by LeftMenuFragment. They check each row's
 * group header, text and icon, the screen and title each row opens, the welcome and venue texts,
 * and that the floor plan row depends on floor data. tap drives the real UI: it clicks the action
 * bar's drawer button, steps the drawer animation by hand with settle, finds the row by its text
 * through texts, and clicks it. Screens are then checked with AppTest's top and the action bar
 * title.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.FloorsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.NewsfeedFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.VenuesFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.WelcomeTextFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.ExhibitorsFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.explore.PresentersFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.PersonalProgramFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByDateFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByRoomFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByTypeFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeFilterFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.SearchFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Floor;
import de.evvenix.apps.mevents.euretina2014.model.server.Translations;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItem;
import de.evvenix.apps.mevents.euretina2014.viewmodel.MenuItemGroup;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    /**
     * The drawer's menu is a StickyListHeadersListView. Its inner ListView, from getWrappedList,
     * is what receives item clicks.
     */
    static StickyListHeadersListView menu(MainActivity main) {
        return (StickyListHeadersListView) main.findViewById(R.id.drawer_content).findViewById(R.id.lvContent);
    }

    static String title(MainActivity main) {
        // Same title source as FloorPlanTest.title: tvTitle in the action bar's custom view.
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Runs the drawer's animation (driven by frames, which Robolectric does not draw) until it is open or shut. */
    static void settle(MainActivity main, boolean open) {
        // Gives up after 50 steps of 20 ms, one simulated second. The drawer is settled only when
        // both its open state and its visibility match the target. The caller asserts the outcome.
        for (int i = 0; i < 50 && (main.getDrawer().isDrawerOpen(GravityCompat.START) != open
                || main.getDrawer().isDrawerVisible(GravityCompat.START) != open); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // computeScroll advances the drawer's scroller one step. Without it, the drawer stays
            // stuck mid-animation, because Robolectric does not draw frames.
            main.getDrawer().computeScroll();
        }
    }

    /** Opens the drawer with the action bar's menu button and taps the row showing the text. */
    static void tap(MainActivity main, int text) {
        main.getActionBar().getCustomView().findViewById(R.id.drawer_indicator).performClick();
        settle(main, true);
        assertTrue("the drawer is open", main.getDrawer().isDrawerOpen(GravityCompat.START));
        // The position is found by the row's text, so adding a menu row or changing the order does
        // not break the lookup.
        int position = texts(main).indexOf(main.getString(text));
        assertTrue("no menu row " + main.getString(text), position >= 0);
        // Clicks the inner ListView at the adapter position with no row view, which fires the
        // menu's item listener. The drawer is then expected to close.
        menu(main).getWrappedList().performItemClick(null, position, position);
        settle(main, false);
    }

    /**
     * Lists the menu rows' texts in adapter order, read from the MenuItem models and not from row
     * views.
     */
    static List<String> texts(MainActivity main) {
        List<String> texts = new ArrayList<String>();
        StickyListHeadersAdapter adapter = menu(main).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((MenuItem) adapter.getItem(i)).getText());
        }
        return texts;
    }

    /**
     * Compares pixel contents with Bitmap.sameAs, because two loads of the same resource give
     * different Drawable objects. Both must be BitmapDrawables, or the cast fails.
     */
    static boolean same(Drawable shown, Drawable expected) {
        return ((BitmapDrawable) shown).getBitmap().sameAs(((BitmapDrawable) expected).getBitmap());
    }

    /** The drawer menu: every row with its header, text and icon, and each opens its screen with its title. */
    @Test
    public void eachItemOpensItsScreen() {
        // Each row lists the group header string (0 for rows above every group), the row text, the
        // icon resource, the fragment class it opens and the expected screen title. The order must
        // match the menu's.
        Object[][] rows = { // header (0: none), text, icon, screen, title
                {0, R.string.welcome, R.drawable.welcome_news, WelcomeTextFragment.class, R.string.welcome},
                {0, R.string.general_information, R.drawable.eposter, VenuesFragment.class, R.string.venue_info},
                {0, R.string.floor_plan, R.drawable.floorplan, FloorsFragment.class, R.string.floor_plan},
                {R.string.programme, R.string.what_on_now, R.drawable.sessions_now, ProgrammeFilterFragment.class, R.string.what_on_now},
                {R.string.programme, R.string.today_programme, R.drawable.sessions_today, ProgrammeFilterFragment.class, R.string.today_programme},
                {R.string.programme, R.string.search_presenters, R.drawable.presenter, PresentersFragment.class, R.string.presenters},
                {R.string.programme, R.string.search_program, R.drawable.nav_search, SearchFragment.class, R.string.search},
                {R.string.programme, R.string.session_by_date, R.drawable.sessions_by_date, ProgrammeByDateFragment.class, R.string.date_list},
                {R.string.programme, R.string.session_by_type, R.drawable.sessions_by_date, ProgrammeByTypeFragment.class, R.string.session_by_type},
                {R.string.programme, R.string.by_room, R.drawable.sessions_by_type_group, ProgrammeByRoomFragment.class, R.string.by_room},
                {R.string.programme, R.string.e_poster_list, R.drawable.eposter, ProgrammeFilterFragment.class, R.string.e_poster_themes},
                {R.string.exhibition_menulabel, R.string.exhibitor_list, R.drawable.exhibition, ExhibitorsFragment.class, R.string.exhibitor_list},
                {R.string.exhibition_menulabel, R.string.floor_plan_exhibitor, R.drawable.floorplan, FloorsFragment.class, R.string.floor_plan_exhibitor},
                {R.string.my_app, R.string.personal_programme, R.drawable.personal_programme, PersonalProgramFragment.class, R.string.personal_programme},
                {R.string.my_app, R.string.messages, R.drawable.message, NewsfeedFragment.class, R.string.newsfeed},
        };
        MainActivity main = startApp();
        StickyListHeadersListView list = menu(main);
        StickyListHeadersAdapter adapter = list.getAdapter();
        // The table must cover the whole menu. An extra or missing menu row fails here, before any
        // single row is checked.
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            String text = main.getString((Integer) rows[i][1]);
            // Rows without a group yield a header view that has no tvTitle, so null here means "no
            // header".
            TextView header = (TextView) adapter.getHeaderView(i, null, list.getWrappedList()).findViewById(R.id.tvTitle);
            if ((Integer) rows[i][0] == 0) {
                assertNull(text, header);
            } else {
                assertEquals(main.getString((Integer) rows[i][0]), header.getText().toString());
            }
            View row = adapter.getView(i, null, list.getWrappedList());
            assertEquals(text, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            Drawable icon = ((ImageView) row.findViewById(R.id.iv_chair)).getDrawable();
            // The row text is the assertion message, so a failure names the row whose icon
            // differs.
            assertTrue(text, same(icon, main.getResources().getDrawable((Integer) rows[i][2])));

            // Every row is opened through the real drawer from the screen the previous row left,
            // so each step also checks that the drawer works from that screen.
            tap(main, (Integer) rows[i][1]);
            top(main, (Class) rows[i][3]);
            assertEquals(text, main.getString((Integer) rows[i][4]), title(main));
            // The drawer must be fully hidden, not only logically closed, after the row's screen
            // opens.
            assertFalse(text, main.getDrawer().isDrawerVisible(GravityCompat.START));
        }

        // an icon name without a drawable shows the blank one
        MenuItem item = new MenuItem();
        // An icon name with no drawable resource must fall back to the blank drawable, not fail.
        item.icon = "no_such_icon";
        new MenuItemGroup().addMenuItem(item);
        LeftMenuFragment fragment = (LeftMenuFragment) main.getSupportFragmentManager().findFragmentByTag(LeftMenuFragment.TAG);
        // Builds a row through the fragment's inner adapter class for this one item, outside the
        // real menu.
        View row = fragment.new MenuListAdapter(main, Collections.singletonList(item)).getView(0, null, list.getWrappedList());
        assertTrue(same(((ImageView) row.findViewById(R.id.iv_chair)).getDrawable(), main.getResources().getDrawable(R.drawable.blank)));
    }

    /** Welcome and general information show the texts downloaded with the event's translations. */
    @Test
    public void welcomeAndGeneralInformationShowTheirTexts() {
        MainActivity main = startApp();
        tap(main, R.string.general_information);
        VenuesFragment venues = top(main, VenuesFragment.class);
        assertEquals(main.getString(R.string.venue_info), title(main));
        // The venue page puts the downloaded general-information HTML into webView2 with loadData.
        // The shadow keeps the last data passed in.
        String info = shadowOf((WebView) venues.getView().findViewById(R.id.webView2)).getLastLoadData().data;
        assertTrue(info, info.contains("Congress Centre, Hall 1 to 3"));
        // This page hides its icon view.
        assertEquals(View.GONE, venues.getView().findViewById(R.id.iv_icon).getVisibility());

        tap(main, R.string.welcome);
        WelcomeTextFragment welcome = top(main, WelcomeTextFragment.class);
        String text = shadowOf((WebView) welcome.getView().findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(text, text.contains("Welcome to the annual eye congress."));
        // Two screens were opened from the drawer, yet the back stack holds one entry, so a menu
        // switch does not add up entries.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Without a stored English welcome text the welcome page shows the bundled welcome.html. */
    @Test
    public void welcomeWithoutTranslationShowsTheBundledPage() throws Exception {
        MainActivity main = startApp();
        // Deletes the stored English welcome text through the ORMLite DAO directly, leaving the
        // fragment with no translation to load.
        Dao<Translations, Integer> dao = OpenHelperManager.getHelper(main, DBHelper.class).getTranslationsDao();
        Translations welcome = main.getTranslationsDBAdapter().getByKey("app.welcome.text", "en");
        // The welcome row is re-created in finally, so it comes back even when an assertion fails.
        dao.delete(welcome);
        try {
            tap(main, R.string.welcome);
            String url = shadowOf((WebView) top(main, WelcomeTextFragment.class).getView().findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals("file:///android_asset/welcome.html", url);
            // The "\A" delimiter makes the Scanner return the whole asset as one token.
            String html = new Scanner(main.getAssets().open("welcome.html"), "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains("<h1>Welcome</h1>"));
        } finally {
            dao.create(welcome);
        }
    }

    /** A floor-plan item is offered only for a floor type that has floors. */
    @Test
    public void floorPlanItemOnlyWhenItsFloorsExist() {
        MainActivity main = startApp();
        // Deletes every scientific floor, so only the exhibition floors remain.
        for (Floor floor : main.getFloorDbAdapter().queryForAll("", "Scientific")) {
            main.getFloorDbAdapter().deleteById(floor.getId());
        }
        MainActivity.fromSplashActivity = true;
        // A second MainActivity is built so the menu is generated again from the changed floor
        // table. The first activity's menu was made before the deletion.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> texts = texts(again);
        assertFalse(texts.contains(main.getString(R.string.floor_plan)));
        assertTrue(texts.contains(main.getString(R.string.floor_plan_exhibitor)));
        // One row fewer than the full 15-row menu: only the scientific floor plan row is gone.
        assertEquals(14, texts.size());
    }
}
