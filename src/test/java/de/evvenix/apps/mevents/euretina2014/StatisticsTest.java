/*
 * Robolectric tests that check the usage hits the app sends to the statistics stub, both at once
 * and after being stored while offline. hits() reads the URIs the backend logged and filters them
 * by action_name, and waitForHits polls until enough have arrived, since the sending does not
 * finish within the tap. Counts taken before each action keep the tests independent of hits
 * earlier tests left in the static backend. volleyThreads() is compared before and after to show
 * that more hits reuse the request queue.
 */
package de.evvenix.apps.mevents.euretina2014;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.activity.SplashActivity;
import de.evvenix.apps.mevents.euretina2014.fragment.LeftMenuFragment;
import de.evvenix.apps.mevents.euretina2014.model.Statistic;
import de.evvenix.apps.mevents.euretina2014.viewmodel.BannerInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends AppTest {

    /** The hits the stub received for this action name. */
    static List<Uri> hits(String action) {
        // Each logged hit is parsed as a URI and kept only if its action_name parameter equals the
        // action; action.equals means a missing parameter never matches.
        List<Uri> hits = new ArrayList<Uri>();
        for (String hit : backend.statisticHits()) {
            Uri uri = Uri.parse(hit);
            if (action.equals(uri.getQueryParameter("action_name"))) hits.add(uri);
        }
        return hits;
    }

    static void waitForHits(final String action, final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for at least count hits, so extra hits do not stall the wait.
                return hits(action).size() >= count;
            }
        });
    }

    /**
     * Shadow of the system connectivity manager; setting its active network to null makes the app
     * see no connection.
     */
    static ShadowConnectivityManager network() {
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Usage statistics: the app start, the exhibitor list and a banner click each send a hit to the statistics address. */
    @Test
    public void hitsReachTheStatisticsServer() {
        int starts = hits("AppStart").size();
        int lists = hits("Exhibitor").size();
        MainActivity main = startApp();
        waitForHits("AppStart", starts + 1);
        // The hit at index starts is taken as the one this start sent.
        Uri hit = hits("AppStart").get(starts);
        assertEquals("http://app.conference.example/App", hit.getQueryParameter("url"));
        assertEquals(main.getProperty("uuid"), hit.getQueryParameter("_id"));
        assertEquals("50", hit.getQueryParameter("idsite"));
        // A fresh start reports the Logged In custom variable as 0.
        assertTrue(hit.getQueryParameter("_cvar"), hit.getQueryParameter("_cvar").contains("[\"Logged In\",\"0\"]"));

        MenuTest.tap(main, R.string.exhibitor_list);
        waitForHits("Exhibitor", lists + 1);
        assertEquals("http://app.conference.example/Exhibitors", hits("Exhibitor").get(lists).getQueryParameter("url"));
        // Thread count after the first list hit; two more taps must send two hits without adding
        // threads.
        long threads = volleyThreads();
        MenuTest.tap(main, R.string.exhibitor_list);
        MenuTest.tap(main, R.string.exhibitor_list);
        waitForHits("Exhibitor", lists + 3);
        assertTrue("later hits start no new request queue", volleyThreads() <= threads);

        BannerInfo banner = new BannerInfo();
        // nanoTime makes the action name unique, so the first matching hit belongs to this test.
        banner.product_event = "Lens" + System.nanoTime();
        ((LeftMenuFragment) main.getSupportFragmentManager().findFragmentByTag(LeftMenuFragment.TAG)).sendPiwikCall(banner);
        waitForHits("Banner " + banner.product_event, 1);
        assertEquals("http://app.conference.example/Banner/" + banner.product_event,
                hits("Banner " + banner.product_event).get(0).getQueryParameter("url"));
    }

    /**
     * Offline, a hit is stored; when the app comes back online (the menu starts again) it is sent and
     * its row deleted. A row whose request fails stays for a later try.
     */
    @Test
    public void offlineHitsAreKeptUntilSent() {
        SplashActivity splash = runSplash();
        typePassword(PASSWORD);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity main = app.get();
        final List<Integer> before = new ArrayList<Integer>();
        // Rows stored before this test are ignored when looking for new ones.
        for (Statistic s : main.getStatisticDbAdapter().queryForAll()) before.add(s.getId());

        NetworkInfo online = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the tap stores its hit instead of sending it.
        network().setActiveNetworkInfo(null);
        MenuTest.tap(main, R.string.exhibitor_list);
        String statistics = System.getProperty("mevents.statistics");
        // The second tap stores a URL to broken.php, which the stub answers with 404; the property
        // is restored even if the tap throws.
        System.setProperty("mevents.statistics", statistics.replace("piwik.php", "broken.php"));
        try {
            MenuTest.tap(main, R.string.exhibitor_list);
        } finally {
            System.setProperty("mevents.statistics", statistics);
        }
        final List<Statistic> stored = new ArrayList<Statistic>();
        for (Statistic s : main.getStatisticDbAdapter().queryForAll()) {
            if (!before.contains(s.getId())) stored.add(s);
        }
        assertEquals(2, stored.size());
        // The part from the script path on is what the backend logs, so it can be looked up in the
        // hit list; it is absent for now because it was stored, not sent.
        final String sent = stored.get(0).getUrl().substring(stored.get(0).getUrl().indexOf("/piwik.php"));
        final String failing = stored.get(1).getUrl().substring(stored.get(1).getUrl().indexOf("/broken.php"));
        assertTrue(sent, sent.contains("action_name=Exhibitor"));
        assertFalse(backend.statisticHits().contains(sent));

        app.pause().stop();
        network().setActiveNetworkInfo(online);
        // Creating the queue before counting threads keeps the count from growing when the replay
        // first uses it.
        main.getRequestQueue();
        long threads = volleyThreads();
        // Restarting the activity with the network back replays the stored rows.
        app.restart();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done once the first row was sent and deleted and the second was requested and
                // got 404.
                return backend.statisticHits().contains(sent) && backend.requests().contains("GET " + failing + " -> 404")
                        && !ids(main).contains(stored.get(0).getId());
            }
        });
        // The failing row stays for a later try.
        assertTrue(ids(main).contains(stored.get(1).getId()));
        assertTrue("the replayed rows share the screen's request queue", volleyThreads() <= threads);
    }

    /**
     * Current ids of all statistic rows.
     */
    static List<Integer> ids(MainActivity main) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Statistic s : main.getStatisticDbAdapter().queryForAll()) ids.add(s.getId());
        return ids;
    }
}
