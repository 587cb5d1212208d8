package de.evvenix.apps.mevents.euretina2014;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StubBackend;
import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
import de.evvenix.apps.mevents.euretina2014.activity.SplashActivity;
import de.evvenix.apps.mevents.euretina2014.database.AccountDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.LoginDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.PersonalProgrammDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.fragment.myapp.LoginFragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one stub backend for the whole run, and the app brought from its launcher activity
 * to its main screen as a user would (the first start asks for the password).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String PASSWORD = "euretina";
    protected static StubBackend backend;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = StubBackend.start(0);
            System.setProperty("mevents.api", backend.apiBase());
            System.setProperty("mevents.statistics", backend.statisticsUrl());
        }
    }

    /** Each test starts as a new user: the settings database outlives a test (its helper is static). */
    @Before
    public void newUser() {
        new LoginDbAdapter(RuntimeEnvironment.getApplication()).clean();
        new AccountDbAdapter(RuntimeEnvironment.getApplication()).clean();
        new PersonalProgrammDbAdapter(RuntimeEnvironment.getApplication()).clean();
    }

    /** Live Volley network threads: four for each request queue started. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** How many requests the backend has seen that start with the given text. */
    public static int requests(String prefix) {
        int n = 0;
        for (String r : backend.requests()) {
            if (r.startsWith(prefix)) n++;
        }
        return n;
    }

    /** Steps of a test that may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** What reached the main thread's uncaught-exception handler (where an Rx callback's crash goes) while the steps ran. */
    public static List<Throwable> crashesDuring(Steps steps) throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the manifest's launcher activity, the splash screen, and runs it until it opens the
     * main screen or shows the password dialog.
     */
    public static SplashActivity runSplash() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final SplashActivity splash;
        try {
            splash = (SplashActivity) Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing() || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return splash;
    }

    public static void typePassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /** The main screen the splash opened. */
    public static MainActivity mainOf(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no screen", intent);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Starts the app as a new user: splash, password, main screen. */
    public static MainActivity startApp() {
        SplashActivity splash = runSplash();
        if (!splash.isFinishing()) {
            typePassword(PASSWORD);
        }
        return mainOf(splash);
    }

    /** The fragment on top of the main screen's back stack, once it is the given kind. */
    public static <T extends BaseFragment> T top(final MainActivity main, final Class<T> kind) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return kind.isInstance(main.getTopFragment()) && main.getTopFragment().getView() != null;
            }
        });
        return kind.cast(main.getTopFragment());
    }

    /**
     * Logs in as a user would: opens the login screen as the detail screens do, types e-mail and
     * password, taps save and waits until the login is stored and the screen has closed.
     */
    public static void logIn(final MainActivity main, String email, String password) {
        final LoginFragment login = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("original", "add_comment");
        login.setArguments(bundle);
        main.switchFragment(login, LoginFragment.TAG, true, false);
        top(main, LoginFragment.class);
        ((EditText) login.getView().findViewById(R.id.et_email)).setText(email);
        ((EditText) login.getView().findViewById(R.id.et_password)).setText(password);
        login.getView().findViewById(R.id.btn_save).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getLoginDbAdapter().queryForFirst() != null && main.getTopFragment() != login;
            }
        });
    }
}
