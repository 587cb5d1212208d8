package de.evvenix.apps.mevents.euretina2014;

import android.support.v4.view.GravityCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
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

    static StickyListHeadersListView menu(MainActivity main) {
        return (StickyListHeadersListView) main.findViewById(R.id.drawer_content).findViewById(R.id.lvContent);
    }

    static String title(MainActivity main) {
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Opens the drawer with the action bar's menu button and taps the row showing the text. */
    static void tap(MainActivity main, int text) {
        main.getActionBar().getCustomView().findViewById(R.id.drawer_indicator).performClick();
        settle(main, true);
        assertTrue("the drawer is open", main.getDrawer().isDrawerOpen(GravityCompat.START));
        StickyListHeadersAdapter adapter = menu(main).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (main.getString(text).equals(((MenuItem) adapter.getItem(i)).getText())) {
                menu(main).getWrappedList().performItemClick(null, i, i);
                settle(main, false);
                return;
            }
        }
        throw new AssertionError("no menu row " + main.getString(text));
    }

    /** Runs the drawer's animation (Robolectric draws no frames, which would drive it) until it is open or shut. */
    static void settle(MainActivity main, boolean open) {
        for (int i = 0; i < 50 && (main.getDrawer().isDrawerOpen(GravityCompat.START) != open
                || main.getDrawer().isDrawerVisible(GravityCompat.START) != open); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            main.getDrawer().computeScroll();
        }
    }

    static int pixel(ImageView view) {
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getPixel(16, 16);
    }

    /** The drawer menu: every row with its header, text and icon, and each opens its screen with its title. */
    @Test
    public void eachItemOpensItsScreen() {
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
        long ts = System.currentTimeMillis();
        MainActivity main = startApp();
        System.out.println("TIME start " + (System.currentTimeMillis() - ts));
        StickyListHeadersListView list = menu(main);
        StickyListHeadersAdapter adapter = list.getAdapter();
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            int header = (Integer) rows[i][0];
            TextView headerText = (TextView) adapter.getHeaderView(i, null, list.getWrappedList()).findViewById(R.id.tvTitle);
            if (header == 0) {
                assertNull(headerText);
            } else {
                assertEquals(main.getString(header), headerText.getText().toString());
            }
            View row = adapter.getView(i, null, list.getWrappedList());
            String text = main.getString((Integer) rows[i][1]);
            assertEquals(text, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.iv_chair);
            assertEquals(text, pixel((ImageView) icon), main.getResources().getDrawable((Integer) rows[i][2]).getClass() == null ? 0
                    : ((android.graphics.drawable.BitmapDrawable) main.getResources().getDrawable((Integer) rows[i][2])).getBitmap().getPixel(16, 16));

            long t0 = System.currentTimeMillis();
            tap(main, (Integer) rows[i][1]);
            long t1 = System.currentTimeMillis();
            top(main, (Class) rows[i][3]);
            System.out.println("TIME " + text + " " + (t1 - t0) + " " + (System.currentTimeMillis() - t1));
            assertEquals(text, main.getString((Integer) rows[i][4]), title(main));
            assertFalse(text, main.getDrawer().isDrawerOpen(GravityCompat.START));
        }
    }
}
