/*
 * Robolectric tests drive the programme screens of the started app by calling the left menu's
 * entries directly. They read each resulting list back through its adapter as plain strings and
 * compare them, and the action-bar title, with sessions from the test data. The static helpers
 * here (menu, rows, list, title, tap, day, startTurnable) are reused by the other screen tests.
 * Two tests rotate the screen through a kept ActivityController and check the landscape timetable,
 * whose block positions come from layout params. Sessions that tests add get fixed ids, and the
 * @After hook deletes exactly those ids again.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.activity.ProgramScheduleActivity;
import de.evvenix.apps.mevents.euretina2014.activity.SplashActivity;
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ContentSessionDetailFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByDateFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByGroupFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByRoomFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeByTypeFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.program.ProgrammeFilterFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Session;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.gui.BlockHeaderView;
import de.evvenix.apps.mevents.euretina2014.utils.gui.TimeRulerView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProgrammeTest extends AppTest {

    /**
     * Looks the menu fragment up by its tag; tests call its entry methods (sessionsNow,
     * sessionsToday and so on) instead of clicking menu rows.
     */
    static LeftMenuFragment menu(MainActivity main) {
        return (LeftMenuFragment) main.getSupportFragmentManager().findFragmentByTag(LeftMenuFragment.TAG);
    }

    /** Each row of a sticky list as shown: "header: title", or the title alone under an empty header. */
    static List<String> rows(StickyListHeadersListView list) {
        StickyListHeadersAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh header and row for
            // each position, so rows can be read even when the list has laid none out.
            View header = adapter.getHeaderView(i, null, list.getWrappedList());
            View row = adapter.getView(i, null, list.getWrappedList());
            String title = ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
            // The choice goes by the header's type, not its text: a header "Main Hall" above
            // "Imaging Update" gives "Main Hall: Imaging Update", while a header view that is no
            // TextView gives just the title.
            rows.add(header instanceof TextView ? ((TextView) header).getText() + ": " + title : title);
        }
        return rows;
    }

    /**
     * Sorts in place and hands back the same list, for screens whose row order a test does not pin
     * down.
     */
    static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    /**
     * Titles only, from tv_title of a freshly built row per position; used for the lists with
     * counts such as "Main Hall (3)" and for the legend.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
        return rows;
    }

    static StickyListHeadersListView list(ProgrammeFilterFragment f) {
        // getView() is set only once the fragment's view exists, so this is called after the
        // fragment has come on top.
        return (StickyListHeadersListView) f.getView().findViewById(R.id.listView);
    }

    static String title(MainActivity main) {
        // The screens put their title into the custom action-bar view, not the activity title, so
        // that view's tvTitle is read.
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Taps row i of a list fragment and returns the session list it opens. */
    static ProgrammeFilterFragment tap(MainActivity main, BaseFragment from, int i) {
        ((ListView) from.getView().findViewById(from instanceof ProgrammeByDateFragment ? R.id.lv_session : R.id.listView)).performItemClick(null, i, i);
        // Idling the main looper runs what the click posted, so the session list it opens is in
        // place before top looks for it; the date list's ListView has the id lv_session, the
        // others listView.
        ShadowLooper.idleMainLooper();
        return top(main, ProgrammeFilterFragment.class);
    }

    static String day(int plus) {
        // Built from the current clock, so the expected day headers move with the day the test
        // runs; Calendar.add rolls months over, so one day after 31 January is 1 February.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        // Uses the app's own formatter and the app's locale, so the text matches what the screens
        // print.
        return DateTimeUtility.formatFullDate(c.getTime(), RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
    }

    /** The app started as in AppTest.startApp, keeping the main screen's controller to turn it. */
    static ActivityController<MainActivity> startTurnable() {
        SplashActivity splash = runSplash();
        // If the splash is still open it is waiting for the password; typing it lets it go on to
        // the main screen.
        if (!splash.isFinishing()) {
            typePassword(PASSWORD);
        }
        // The main activity is built from the intent the splash started, and the controller is
        // returned so a test can later call configurationChange on it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    static Session session(int id, int room, int type, Date start, Date end) {
        // The title "S" plus the id is what the lists show, e.g. session(901, 1, ...) appears as
        // "Main Hall: S901" in the now-window test.
        Session s = new Session().setRoom_id(room).setContentsessiontype_id(type).setTitle("S" + id).setStarts_at(start).setEnds_at(end);
        s.setId(id);
        return s;
    }

    /** The downloaded database outlives a test: the sessions a test adds go again. */
    @After
    public void removeAddedSessions() {
        // Every id a test saves with session() must be listed here, otherwise its row stays and
        // shows up in later tests' lists.
        for (int id : new int[]{900, 901, 902, 903, 910, 911}) {
            new SessionDbAdapter(RuntimeEnvironment.getApplication()).deleteById(id);
        }
    }

    /**
     * The running session (id 2, "Imaging Update") is listed under its room, while ePoster,
     * symposium and closing sessions are not; its row shows time, room and type colour, and a tap
     * opens its detail.
     */
    @Test
    public void whatsOnNowShowsTheRunningSessionAndOpensIt() {
        MainActivity main = startApp();
        menu(main).sessionsNow();
        ProgrammeFilterFragment now = top(main, ProgrammeFilterFragment.class);
        List<String> rows = rows(list(now));
        System.out.println("What's on now: " + rows);
        assertEquals(main.getString(R.string.what_on_now), title(main));
        assertTrue(rows.contains("Main Hall: Imaging Update"));
        for (String row : rows) {
            // The pattern runs over the whole "header: title" string, so a matching room header
            // would fail the test too.
            assertFalse(row, row.matches(".*(ePoster|Symposium|Closing).*"));
        }

        // time, room and the colour of its type
        int i = rows.indexOf("Main Hall: Imaging Update");
        View row = list(now).getAdapter().getView(i, null, list(now).getWrappedList());
        // The expected time text comes from the app's own formatter applied to the stored session,
        // so no times are hard-coded.
        Session running = main.getSessionDbAdapter().queryForId(2);
        assertEquals(DateTimeUtility.PrintStartTime(running.getStarts_at(), running.getEnds_at()) + ", Main Hall",
                ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(Color.parseColor("#2E8B57"), ((ColorDrawable) row.findViewById(R.id.v_color).getBackground()).getColor());

        list(now).getWrappedList().performItemClick(null, i, 0);
        ShadowLooper.idleMainLooper();
        // The detail screen receives the tapped session's id under "session_id" in its arguments.
        assertEquals(2, top(main, ContentSessionDetailFragment.class).getArguments().getInt("session_id"));
    }

    /**
     * Three sessions today in two rooms; the rows are sorted because their order is not checked.
     */
    @Test
    public void todayShowsTodaysSessionsByRoom() {
        MainActivity main = startApp();
        menu(main).sessionsToday();
        ProgrammeFilterFragment today = top(main, ProgrammeFilterFragment.class);
        assertEquals(main.getString(R.string.today_programme), title(main));
        assertEquals(Arrays.asList("Main Hall: Imaging Update", "Main Hall: Opening Ceremony", "Salle Étoile: Surgical Techniques Course"),
                sorted(rows(list(today))));
    }

    @Test
    public void byDateListsTheDaysAndADayItsSessions() {
        MainActivity main = startApp();
        menu(main).sessionsByDate();
        ProgrammeByDateFragment dates = top(main, ProgrammeByDateFragment.class);
        // Each day row carries its session count, three today and two tomorrow; tapping position 1
        // opens tomorrow, whose date becomes the title.
        assertEquals(Arrays.asList(day(0) + " (3)", day(1) + " (2)"), rows((ListView) dates.getView().findViewById(R.id.lv_session)));

        ProgrammeFilterFragment sessions = tap(main, dates, 1);
        assertEquals(day(1), title(main));
        assertEquals(Arrays.asList("Main Hall: Closing Session", "Salle Étoile: Symposium on Retinal Imaging"), rows(list(sessions)));
    }

    @Test
    public void byTypeListsTypesWithCountsAndATypeItsSessions() {
        MainActivity main = startApp();
        menu(main).sessionsByType();
        ProgrammeByTypeFragment types = top(main, ProgrammeByTypeFragment.class);
        assertEquals(main.getString(R.string.session_by_type), title(main));
        // Position 2 is "Symposium"; in a type's session list the headers are days, not rooms,
        // e.g. day(0) + ": Imaging Update".
        assertEquals(Arrays.asList("Course (1)", "Main Session (2)", "Symposium (2)"), rows((ListView) types.getView().findViewById(R.id.listView)));

        ProgrammeFilterFragment sessions = tap(main, types, 2);
        assertEquals("Symposium", title(main));
        assertEquals(Arrays.asList(day(0) + ": Imaging Update", day(1) + ": Symposium on Retinal Imaging"), rows(list(sessions)));
    }

    @Test
    public void byRoomListsRoomsAndARoomItsSessions() {
        MainActivity main = startApp();
        menu(main).sessionsByRoom();
        ProgrammeByRoomFragment rooms = top(main, ProgrammeByRoomFragment.class);
        assertEquals(main.getString(R.string.by_room), title(main));
        // Position 1 is "Salle Étoile"; its two sessions fall on two days.
        assertEquals(Arrays.asList("Main Hall (3)", "Salle Étoile (2)"), rows((ListView) rooms.getView().findViewById(R.id.listView)));

        ProgrammeFilterFragment sessions = tap(main, rooms, 1);
        assertEquals("Salle Étoile", title(main));
        assertEquals(Arrays.asList(day(0) + ": Surgical Techniques Course", day(1) + ": Symposium on Retinal Imaging"), rows(list(sessions)));
    }

    @Test
    public void byGroupListsGroupsAndAGroupItsSessions() {
        MainActivity main = startApp();
        menu(main).sessionsByGroup();
        ProgrammeByGroupFragment groups = top(main, ProgrammeByGroupFragment.class);
        assertEquals(Arrays.asList("Imaging (2)", "Surgery (1)"), rows((ListView) groups.getView().findViewById(R.id.listView)));

        ProgrammeFilterFragment sessions = tap(main, groups, 0);
        assertEquals("Imaging", title(main));
        assertEquals(Arrays.asList(day(0) + ": Imaging Update", day(1) + ": Symposium on Retinal Imaging"), rows(list(sessions)));
    }

    /**
     * The poster list has no room headers and no rotate hint, and turning it to landscape starts
     * no timetable, unlike today's list.
     */
    @Test
    public void ePosterThemesShowThePosterRoomWithoutHeadersAndDoNotTurn() {
        ActivityController<MainActivity> c = startTurnable();
        MainActivity main = c.get();
        menu(main).eposter1();
        ProgrammeFilterFragment posters = top(main, ProgrammeFilterFragment.class);
        assertEquals(main.getString(R.string.e_poster_themes), title(main));
        assertEquals(Arrays.asList("ePoster Session A"), rows(list(posters)));
        assertEquals(View.GONE, posters.getView().findViewById(R.id.tv_hint_rotate).getVisibility());

        // setQualifiers changes the resource configuration, and configurationChange passes the
        // change to the running activity as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Today's list shows the rotate hint; landscape opens the timetable for today, whose blocks
     * are checked for column, offset and height, followed by the poster view, day paging, the
     * legend and the return to portrait.
     */
    @Test
    public void turningToLandscapeShowsTheTimetableByDay() {
        ActivityController<MainActivity> c = startTurnable();
        MainActivity main = c.get();
        menu(main).sessionsToday();
        assertEquals(View.VISIBLE, top(main, ProgrammeFilterFragment.class).getView().findViewById(R.id.tv_hint_rotate).getVisibility());

        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramScheduleActivity.class.getName(), intent.getComponent().getClassName());
        // The flag is set before leaving, so coming back from the timetable skips the splash
        // screen.
        assertTrue("coming back shows no splash", main.hideSplash);

        // The timetable activity is built from the very intent the main screen started, so it gets
        // the same extras.
        ActivityController<ProgramScheduleActivity> sc = Robolectric.buildActivity(ProgramScheduleActivity.class, intent).setup();
        ProgramScheduleActivity schedule = sc.get();
        TimeRulerView ruler = (TimeRulerView) schedule.findViewById(R.id.blocks_ruler);
        LinearLayout headers = (LinearLayout) schedule.findViewById(R.id.workspace);
        assertEquals(day(0), ((TextView) schedule.findViewById(R.id.block_title)).getText().toString());
        // Children 1 and 2 are the two room headers; child 0 is not one of them.
        assertEquals(3, headers.getChildCount());
        assertEquals("Main Hall", ((BlockHeaderView) headers.getChildAt(1)).getText().toString());
        assertEquals("Salle Étoile", ((BlockHeaderView) headers.getChildAt(2)).getText().toString());

        // column, top and height of each block, as the ruler places the session's start and end
        List<String> blocks = blocks(schedule);
        assertEquals(blocks.toString(), 3, blocks.size());
        Session opening = main.getSessionDbAdapter().queryForId(1);
        // All expected block tops are given relative to the ruler offset of the opening ceremony's
        // start, so they hold whatever hour the data start at.
        int top = ruler.getTimeVerticalOffset(opening.getStarts_at().getTime());
        assertTrue(blocks.contains("Opening Ceremony 0 " + top + " 100"));
        // Each block string is "title column top height", as built by blocks(); the course sits in
        // the second room column, 550 px below the opening, 150 px tall.
        assertTrue(blocks.contains("Surgical Techniques Course 1 " + (top + 550) + " 150"));
        assertEquals(schedule.getString(R.string.program_at_a_glance), schedule.getTitle().toString());

        // Posters: the same day with the e-poster rooms' columns; the next and previous day keep the kind
        List<String> poster = Arrays.asList("ePoster Session A 0 " + (top + 150) + " 200");
        // The posters button swaps the columns for the e-poster rooms on the same day.
        schedule.findViewById(R.id.btnPosters).performClick();
        assertEquals("ePoster Terminal", ((BlockHeaderView) headers.getChildAt(1)).getText().toString());
        assertEquals(poster, blocks(schedule));
        schedule.findViewById(R.id.indicator_right).performClick();
        // Tomorrow has two header children, so one room column, and no poster blocks.
        assertEquals(2, headers.getChildCount());
        assertTrue(blocks(schedule).isEmpty());
        schedule.findViewById(R.id.indicator_left).performClick();
        assertEquals(poster, blocks(schedule));
        // The talks button brings back the three talk blocks of today.
        schedule.findViewById(R.id.btnTalks).performClick();
        assertEquals(3, blocks(schedule).size());

        ListView legend = (ListView) schedule.findViewById(R.id.lvLegend);
        assertEquals(View.GONE, legend.getVisibility());
        schedule.findViewById(R.id.btnLegends).performClick();
        assertEquals(View.VISIBLE, legend.getVisibility());
        assertEquals(Arrays.asList("Course", "Main Session", "Symposium", "ePoster"), rows(legend));
        View swatch = legend.getAdapter().getView(0, null, legend).findViewById(R.id.v_color);
        // The first legend swatch holds the Course type colour as a ColorDrawable.
        assertEquals(Color.parseColor("#B8860B"), ((ColorDrawable) swatch.getBackground()).getColor());
        schedule.findViewById(R.id.btnLegends).performClick();
        assertEquals(View.GONE, legend.getVisibility());

        schedule.findViewById(R.id.indicator_right).performClick();
        schedule.findViewById(R.id.indicator_right).performClick();
        // Stepping right twice from today ends on tomorrow's date, which has two talk blocks.
        assertEquals(day(1), ((TextView) schedule.findViewById(R.id.block_title)).getText().toString());
        assertEquals(2, blocks(schedule).size());
        assertTrue(blocks(schedule).contains("Closing Session 0 " + (top + 750) + " 100"));
        schedule.findViewById(R.id.indicator_left).performClick();
        assertEquals(day(0), ((TextView) schedule.findViewById(R.id.block_title)).getText().toString());

        RuntimeEnvironment.setQualifiers("+port");
        sc.configurationChange();
        assertTrue("portrait returns to the list", sc.get().isFinishing());
    }

    static List<String> blocks(ProgramScheduleActivity schedule) {
        // Child 0 of the grid is not a block, so the loop starts at 1; each other child is a
        // TextView placed by FrameLayout margins.
        FrameLayout grid = (FrameLayout) schedule.findViewById(R.id.flScheduler);
        TimeRulerView ruler = (TimeRulerView) schedule.findViewById(R.id.blocks_ruler);
        List<String> blocks = new ArrayList<String>();
        for (int i = 1; i < grid.getChildCount(); i++) {
            TextView block = (TextView) grid.getChildAt(i);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) block.getLayoutParams();
            // The column comes back from the left margin by integer division: with header width 80
            // and block width 200, a left margin of 280 gives (280 - 80) / 200 = 1, the second
            // room.
            blocks.add(block.getText() + " " + (lp.leftMargin - ruler.getHeaderWidth()) / lp.width + " " + lp.topMargin + " " + lp.height);
        }
        return blocks;
    }

    /** What's on now: sessions ending from the start of this hour to the end of the third hour after it. */
    @Test
    public void nowWindowRunsFromThisHourToTheEndOfTheThirdHourAfter() {
        // The four sessions all start an hour before the start of this hour and differ only in
        // their end time around the window's edges.
        MainActivity main = startApp();
        Calendar hour = Calendar.getInstance();
        // Clearing minutes, seconds and milliseconds gives h, the start of the current hour.
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long h = hour.getTimeInMillis(), minute = 60000;
        Date from = new Date(h - 60 * minute);
        // S900 ends one second before h and falls out; S901 ends exactly at h and is in, so the
        // lower bound counts.
        main.getSessionDbAdapter().saveOrUpdate(session(900, 1, 1, from, new Date(h - 1000)));
        main.getSessionDbAdapter().saveOrUpdate(session(901, 1, 1, from, new Date(h)));
        // h plus 240 minutes is the end of the third hour after this one: S902, one second
        // earlier, is in; S903, ending exactly there, is out.
        main.getSessionDbAdapter().saveOrUpdate(session(902, 1, 1, from, new Date(h + 240 * minute - 1000)));
        main.getSessionDbAdapter().saveOrUpdate(session(903, 1, 1, from, new Date(h + 240 * minute)));

        menu(main).sessionsNow();
        List<String> rows = rows(list(top(main, ProgrammeFilterFragment.class)));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Main Hall: S901", "Main Hall: S902")));
        assertFalse(rows.contains("Main Hall: S900"));
        assertFalse(rows.contains("Main Hall: S903"));
    }

    /** Now hides "Poster" types and rooms; a day hides only "ePoster" types, not the poster room. */
    @Test
    public void posterExclusionsDifferBetweenNowAndADay() {
        MainActivity main = startApp();
        Date now = new Date();
        // S910 sits in room 3, shown as ePoster Terminal, with an ordinary type; S911 sits in Main
        // Hall with type 4; both start and end now, so both would count as running.
        main.getSessionDbAdapter().saveOrUpdate(session(910, 3, 1, now, now));
        main.getSessionDbAdapter().saveOrUpdate(session(911, 1, 4, now, now));

        menu(main).sessionsNow();
        List<String> rows = rows(list(top(main, ProgrammeFilterFragment.class)));
        assertTrue(rows.contains("Main Hall: Imaging Update"));
        // The pattern catches both S910 and S911 anywhere in the rows.
        assertFalse(rows.toString(), rows.toString().matches(".*S91.*"));

        menu(main).sessionsToday();
        // Idling lets today's list replace the now list before it is read.
        ShadowLooper.idleMainLooper();
        rows = rows(list(top(main, ProgrammeFilterFragment.class)));
        assertTrue(rows.toString(), rows.contains("ePoster Terminal: S910"));
        assertFalse(rows.contains("Main Hall: S911"));
        // The poster room's own "ePoster Session A" stays out of today's list, while S910 in the
        // same room shows, so the day filter goes by type and not by room.
        assertFalse(rows.contains("ePoster Terminal: ePoster Session A"));
    }
}
