package de.evvenix.apps.mevents.euretina2014;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.concurrent.Callable;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.activity.SplashActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.conference.WelcomeTextFragment;
import de.evvenix.apps.mevents.euretina2014.utils.DateTimeUtility;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    private int downloads() {
        return requests("GET /v1/events/2/sqlite ");
    }

    private static int requests(String start) {
        int n = 0;
        for (String request : backend.requests()) {
            if (request.startsWith(start)) n++;
        }
        return n;
    }

    /** The start command: a new user starts the app and sees the welcome page. */
    @Test
    public void launch() {
        int before = downloads();
        SplashActivity splash = runSplash();
        assertFalse("the first start asks for the password", splash.isFinishing());
        assertEquals(before + 1, downloads());
        typePassword(PASSWORD);
        MainActivity main = mainOf(splash);

        WelcomeTextFragment welcome = top(main, WelcomeTextFragment.class);
        String title = ((TextView) main.getActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
        String text = shadowOf((WebView) welcome.getView().findViewById(R.id.webView)).getLastLoadData().data;
        System.out.println("Main screen: " + title + "\n" + text);
        assertEquals(main.getString(R.string.welcome), title);
        assertTrue(text, text.contains("Welcome"));
        assertEquals(1, main.getFloorDbAdapter().queryForAll("", "Exhibition").size());
    }

    @Test
    public void wrongPasswordClosesTheApp() {
        SplashActivity splash = runSplash();
        typePassword("wrong");
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Each start (the zip holds two entries) fetches the floors once; the wait of a start without download leaves the main thread free. */
    @Test
    public void laterStartDownloadsOnlyANewerDatabase() {
        int floors = requests("GET /v1/floors.json");
        startApp();
        int first = downloads();
        final long[] pass = {System.currentTimeMillis(), 0};
        final SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                pass[1] = Math.max(pass[1], System.currentTimeMillis() - pass[0]);
                pass[0] = System.currentTimeMillis();
                return again.isFinishing();
            }
        });
        assertTrue("longest pass of the main looper: " + pass[1] + " ms", pass[1] < 5000);
        assertEquals(first, downloads());

        backend.touchDatabase();
        runSplash();
        assertEquals(first + 1, downloads());
        assertEquals(floors + 3, requests("GET /v1/floors.json"));
    }

    /** A failed or broken database download lets the start go on, and stores no timestamp: the next start downloads again. */
    @Test
    public void failedOrBrokenDownloadIsFetchedAgainOnTheNextStart() {
        for (int status : new int[] {500, 200}) {
            backend.breakNextDownload(status);
            int before = downloads();
            SplashActivity splash = runSplash();
            assertEquals(before + 1, downloads());
            assertNull(Utils.getDateForKey(splash, "db_timestamp"));
            if (!splash.isFinishing()) typePassword(PASSWORD);
        }
        int before = downloads();
        SplashActivity splash = runSplash();
        assertEquals(before + 1, downloads());
        assertEquals(DateTimeUtility.parseDBTimestamp(backend.databaseTimestamp()), Utils.getDateForKey(splash, "db_timestamp"));
    }

    @Test
    public void comingBackFromTheBackgroundRunsTheSplashAgain() {
        SplashActivity splash = runSplash();
        typePassword(PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        main.hideSplash = true; // back from another app the splash stays away
        controller.pause().stop().restart().start().resume();
        assertNull(shadowOf(main).getNextStartedActivity());

        controller.pause().stop().restart().start().resume();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void datesAreParsedAndFormattedAsTheDatabaseAndServerGiveThem() {
        Date stamp = DateTimeUtility.parseDBTimestamp("2015-09-17T08:30:00.000+02:00");
        assertEquals(1442471400000L, stamp.getTime());
        assertEquals(stamp, DateTimeUtility.parseDBTimestamp("2015-09-17T06:30:00Z"));
        assertNull(DateTimeUtility.parseDBTimestamp("yesterday"));
        Date day = DateTimeUtility.parseDate("2015-09-17");
        assertEquals("2015-09-17", DateTimeUtility.formatDate(day));
        assertEquals("2015-09-17 00:00:00", DateTimeUtility.dateTimeParamFormat.format(day));
    }

    @Test
    public void storedDatabaseTimestampReadsBackAsSaved() {
        assertNull(Utils.getDateForKey(RuntimeEnvironment.getApplication(), "db_timestamp"));
        Date stamp = DateTimeUtility.parseDBTimestamp("2015-09-17T06:30:00.123Z");
        Utils.saveDateForKey(RuntimeEnvironment.getApplication(), "db_timestamp", stamp);
        assertEquals(stamp, Utils.getDateForKey(RuntimeEnvironment.getApplication(), "db_timestamp"));
    }
}
