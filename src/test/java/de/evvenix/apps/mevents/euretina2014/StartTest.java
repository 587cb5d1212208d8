/*
 * Robolectric tests that drive the app's start through SplashActivity and MainActivity against the
 * stub backend and helpers inherited from AppTest. Several tests count backend requests before and
 * after an action, so they hold no matter what earlier tests already requested from the static
 * backend. The start tests check the password prompt, when the event database is downloaded again
 * and the stored db_timestamp. Others check the return from the background, date parsing and the
 * database adapters. The table test wraps its writes in two transactions that are never marked
 * successful, so the rows it adds and deletes are rolled back.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.activity.SplashActivity;
import de.evvenix.apps.mevents.euretina2014.database.DBHelper;
import de.evvenix.apps.mevents.euretina2014.database.PersonalCommentDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.PersonalProgrammDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.SettingDBHelper;
import de.evvenix.apps.mevents.euretina2014.database.server.ChairsContentSessionsDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.WelcomeTextFragment;
import de.evvenix.apps.mevents.euretina2014.model.PersonalComment;
import de.evvenix.apps.mevents.euretina2014.model.PersonalProgramm;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * Number of event database downloads the stub backend has logged so far; tests compare it
     * before and after a start rather than against a fixed value.
     */
    private int downloads() {
        return requests("GET /v1/events/2/sqlite ");
    }

    /** The start command: a new user starts the app and sees the welcome page. */
    @Test
    public void launch() {
        // Counted first so downloads from earlier tests do not matter; a first start must add
        // exactly one.
        int before = downloads();
        SplashActivity splash = runSplash();
        assertFalse("the first start asks for the password", splash.isFinishing());
        assertEquals(before + 1, downloads());
        typePassword(PASSWORD);
        MainActivity main = mainOf(splash);

        WelcomeTextFragment welcome = top(main, WelcomeTextFragment.class);
        // The title sits in the action bar's custom view and the welcome text in the fragment's
        // WebView; the shadow returns the HTML last passed to loadData.
        String title = ((TextView) main.getActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
        String text = shadowOf((WebView) welcome.getView().findViewById(R.id.webView)).getLastLoadData().data;
        System.out.println("Main screen: " + title + "\n" + text);
        assertEquals(main.getString(R.string.welcome), title);
        assertTrue(text, text.contains("Welcome"));
        // The downloaded database must give exactly one floor row for this query.
        assertEquals(1, main.getFloorDbAdapter().queryForAll("", "Exhibition").size());
    }

    @Test
    public void wrongPasswordClosesTheApp() {
        SplashActivity splash = runSplash();
        typePassword("wrong");
        // A wrong password finishes the splash without starting MainActivity.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Each start (the zip holds two entries) fetches the floors once; the wait of a start without download leaves the main thread free. */
    @Test
    public void laterStartDownloadsOnlyANewerDatabase() {
        int floors = requests("GET /v1/floors.json");
        startApp();
        int first = downloads();
        // pass[0] holds the time of the previous poll and pass[1] the longest gap between two
        // polls; a long gap would mean the main looper was blocked while this start waited.
        final long[] pass = {System.currentTimeMillis(), 0};
        final SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                pass[1] = Math.max(pass[1], System.currentTimeMillis() - pass[0]);
                pass[0] = System.currentTimeMillis();
                return again.isFinishing();
            }
        });
        // Gaps must stay under five seconds, and the download count is unchanged because the
        // backend database is not newer.
        assertTrue("longest pass of the main looper: " + pass[1] + " ms", pass[1] < 5000);
        assertEquals(first, downloads());

        // Marking the backend database as newer makes the next start download it.
        backend.touchDatabase();
        runSplash();
        assertEquals(first + 1, downloads());
        // Three starts ran here (startApp, again, runSplash), each fetching floors once, so the
        // count grows by three.
        assertEquals(floors + 3, requests("GET /v1/floors.json"));
    }

    /** A failed or broken database download lets the start go on, and stores no timestamp: the next start downloads again. */
    @Test
    public void failedOrBrokenDownloadIsFetchedAgainOnTheNextStart() {
        // Status 500 makes the download fail and 200 gives a broken download; either way a request
        // is made and no db_timestamp is stored.
        for (int status : new int[] {500, 200}) {
            backend.breakNextDownload(status);
            int before = downloads();
            SplashActivity splash = runSplash();
            assertEquals(before + 1, downloads());
            assertNull(Utils.getDateForKey(splash, "db_timestamp"));
            // Only a splash that is still open asks for the password; answering it completes this
            // start before the next round.
            if (!splash.isFinishing()) typePassword(PASSWORD);
        }
        // No timestamp was kept, so a third start downloads again and now stores the backend's
        // timestamp, parsed the same way the app parses it.
        int before = downloads();
        SplashActivity splash = runSplash();
        assertEquals(before + 1, downloads());
        assertEquals(DateTimeUtility.parseDBTimestamp(backend.databaseTimestamp()), Utils.getDateForKey(splash, "db_timestamp"));
    }

    @Test
    public void comingBackFromTheBackgroundRunsTheSplashAgain() {
        SplashActivity splash = runSplash();
        typePassword(PASSWORD);
        // MainActivity is built from the intent the splash started, so it gets the same extras as
        // in the app.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        main.hideSplash = true; // back from another app the splash stays away
        // One full stop-and-restart cycle with the flag set must start no activity.
        controller.pause().stop().restart().start().resume();
        assertNull(shadowOf(main).getNextStartedActivity());

        // The flag is not set again here, so this cycle shows a return without it: the splash is
        // started and MainActivity finishes.
        controller.pause().stop().restart().start().resume();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void datesAreParsedAndFormattedAsTheDatabaseAndServerGiveThem() {
        // 08:30 at +02:00 is 06:30 UTC, the same instant as the Z form below; unparsable text
        // yields null instead of throwing.
        Date stamp = DateTimeUtility.parseDBTimestamp("2015-09-17T08:30:00.000+02:00");
        assertEquals(1442471400000L, stamp.getTime());
        assertEquals(stamp, DateTimeUtility.parseDBTimestamp("2015-09-17T06:30:00Z"));
        assertNull(DateTimeUtility.parseDBTimestamp("yesterday"));
        Date day = DateTimeUtility.parseDate("2015-09-17");
        assertEquals("2015-09-17", DateTimeUtility.formatDate(day));
        // A parsed day has midnight as its time, which the parameter format writes out in full.
        assertEquals("2015-09-17 00:00:00", DateTimeUtility.dateTimeParamFormat.format(day));
    }

    @Test
    public void storedDatabaseTimestampReadsBackAsSaved() {
        // Nothing stored under the key reads back as null; a saved date, milliseconds included,
        // reads back equal.
        assertNull(Utils.getDateForKey(RuntimeEnvironment.getApplication(), "db_timestamp"));
        Date stamp = DateTimeUtility.parseDBTimestamp("2015-09-17T06:30:00.123Z");
        Utils.saveDateForKey(RuntimeEnvironment.getApplication(), "db_timestamp", stamp);
        assertEquals(stamp, Utils.getDateForKey(RuntimeEnvironment.getApplication(), "db_timestamp"));
    }

    /**
     * Each table lists its ids and deleteAll empties it; a session's own comments and entries are
     * found by its id. All inside transactions rolled back at the end, so later tests keep the data.
     */
    @Test
    public void tablesListTheirIdsAndDeleteAllEmptiesThem() throws Exception {
        MainActivity main = startApp();
        DBHelper db = OpenHelperManager.getHelper(main, DBHelper.class);
        SettingDBHelper settings = SettingDBHelper.getHelper(main);
        // Both databases join a transaction so every write and delete below can be undone.
        SQLiteDatabase eventDb = db.getWritableDatabase(), settingsDb = settings.getWritableDatabase();
        eventDb.beginTransaction();
        settingsDb.beginTransaction();
        try {
            PersonalCommentDbAdapter comments = main.getPersonalCommentDbAdapter();
            // Both comments carry source id 3 but differ in type; only the contentsession one
            // counts as a comment on session 3.
            comments.saveOrUpdate(new PersonalComment().setSource_type("contentsession").setSource_id(3).setContent("on session 3"));
            comments.saveOrUpdate(new PersonalComment().setSource_type("presentation").setSource_id(3).setContent("on presentation 3"));
            List<PersonalComment> found = comments.queryBySessionId(3);
            assertEquals("on session 3", found.get(0).getContent());
            assertEquals(1, found.size());
            // The id list holds 3 only once although two rows were saved with source id 3.
            assertEquals(Arrays.asList(3), comments.queryForAllId());
            PersonalProgrammDbAdapter programme = main.getPersonalProgrammDbAdapter();
            programme.saveOrUpdate(entry(7, 14, "contentsession"));
            programme.saveOrUpdate(entry(7, 12, "presentation"));
            // Of user 7's two entries only the contentsession one, source id 14, is listed.
            assertEquals(Arrays.asList(14), programme.queryByUserId(7));
            assertEquals(Arrays.asList(14), programme.queryForAllId());
            assertTrue(programme.existsByUserIdAndSessionId(7, 14));
            ChairsContentSessionsDbAdapter chairs = new ChairsContentSessionsDbAdapter(main);
            // Each table of the downloaded database must have rows listed by its adapter before
            // deleteAll empties it.
            emptied(db.getChairsContentsessionsDao(), chairs.queryForAllIds(), chairs::deleteAll);
            emptied(db.getBoothDao(), main.getBoothDbAdapter().queryForAllIds(), main.getBoothDbAdapter()::deleteAll);
            emptied(db.getContactDao(), main.getContactDbAdapter().queryForAllIds(), main.getContactDbAdapter()::deleteAll);
            emptied(db.getContentSessionTypeDao(), main.getContentSessionTypeDbAdapter().queryForAllIds(), main.getContentSessionTypeDbAdapter()::deleteAll);
            emptied(db.getExhibitorDao(), main.getExhibitorDbAdapter().queryForAllIds(), main.getExhibitorDbAdapter()::deleteAll);
            emptied(db.getExhibitorMappingDao(), main.getExhibitorMappingDbAdapter().queryForAllIds(), main.getExhibitorMappingDbAdapter()::deleteAll);
            emptied(db.getResourceDao(), main.getResourceDbAdapter().queryForAllIds(), main.getResourceDbAdapter()::deleteAll);
            emptied(db.getRoomDao(), main.getRoomDbAdapter().queryForAllIds(), main.getRoomDbAdapter()::deleteAll);
            emptied(db.getSessionDao(), main.getSessionDbAdapter().queryForAllIds(), main.getSessionDbAdapter()::deleteAll);
            emptied(db.getUserDao(), main.getUserDbAdapter().queryForAllIds(), main.getUserDbAdapter()::deleteAll);
            // Floors are passed as full rows rather than ids; emptied only compares their number
            // with the row count.
            emptied(db.getFloorDao(), db.getFloorDao().queryForAll(), main.getFloorDbAdapter()::deleteAll);
        } finally {
            // Ending without setTransactionSuccessful rolls both transactions back, in reverse
            // order of beginning, so later tests see the downloaded data again.
            settingsDb.endTransaction();
            eventDb.endTransaction();
        }
    }

    /**
     * Builds a personal programme row by field access; only user, source id and source type are
     * set.
     */
    private static PersonalProgramm entry(int userId, int sourceId, String sourceType) {
        PersonalProgramm entry = new PersonalProgramm();
        entry.user_id = userId;
        entry.source_id = sourceId;
        entry.source_type = sourceType;
        return entry;
    }

    /** ids are the table's rows (one at least); after deleteAll none is left. */
    private static void emptied(Dao<?, Integer> dao, List<?> ids, Runnable deleteAll) throws Exception {
        // The list must be non-null, non-empty and as long as the table's row count, so a table
        // with no rows fails before deleteAll is tried.
        assertTrue(dao.getDataClass().getSimpleName() + " " + ids, ids != null && !ids.isEmpty() && ids.size() == dao.countOf());
        deleteAll.run();
        assertEquals(dao.getDataClass().getSimpleName(), 0, dao.countOf());
    }
}
