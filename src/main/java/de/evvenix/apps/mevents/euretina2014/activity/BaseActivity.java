/*
 * Gives each screen of the app a shared base: lazily created database adapters, one Volley request
 * queue, a small string settings store, a lookup for the fragment on top of the back stack, and a
 * builder for analytics tracking URLs. Each adapter getter builds its adapter on first call, with
 * this activity as context, and returns that same instance afterwards. As a result, a subclass and
 * its fragments share one adapter per table for the activity's lifetime. onCreate stores the
 * activity in mContext and onDestroy stops the request queue if one was made. getStatisticUrl ties
 * the parts together by reading the login table through getLoginDbAdapter and the stored uuid
 * through getProperty.
 */
package de.evvenix.apps.mevents.euretina2014.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import de.evvenix.apps.mevents.euretina2014.database.AccountDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.LoginDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.PersonalCommentDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.PersonalProgrammDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.StatisticDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.BoothDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ContactDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ContentSessionGroupDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ContentSessionTypeDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ExhibitorDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ExhibitorGroupDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ExhibitorMappingDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.FloorDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.ResourceDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.RoomDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.SessionDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.TranslationsDbAdapter;
import de.evvenix.apps.mevents.euretina2014.database.server.UserDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.Login;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import java.util.Locale;
import java.util.Random;

import roboguice.activity.RoboFragmentActivity;
import roboguice.util.Strings;

/**
 * Abstract, so only subclasses are started; mContext is only set when a subclass's onCreate calls
 * through to this one.
 */
public abstract class BaseActivity extends RoboFragmentActivity {

    /**
     * Always BaseActivity's simple name, even in subclasses, because it is fixed at class load
     * rather than taken from getClass().
     */
    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Null until onCreate runs, then this activity; public so helpers holding the activity can
     * reach a Context from it.
     */
    public Context mContext;

    /**
     * Each adapter field below stays null until its getter is first called and then keeps that
     * instance.
     */
    private AccountDbAdapter mAccountDbAdapter;
    private BoothDbAdapter mBoothDbAdapter;
    private ContactDbAdapter mContactDbAdapter;
    private ExhibitorDbAdapter mExhibitorDbAdapter;
    private ExhibitorGroupDbAdapter mExhibitorGroupDbAdapter;
    private ExhibitorMappingDbAdapter mExhibitorMappingDbAdapter;
    private FloorDbAdapter mFloorDbAdapter;
    private RoomDbAdapter mRoomDbAdapter;
    private LoginDbAdapter mLoginDbAdapter;
    private PersonalProgrammDbAdapter mPersonalProgrammDbAdapter;
    private PersonalCommentDbAdapter mPersonalCommentDbAdapter;
    private UserDbAdapter mUserDbAdapter;
    private ResourceDbAdapter mResourceDbAdapter;
    private TranslationsDbAdapter mTranslationsDBAdapter;
    private SessionDbAdapter mSessionDbAdapter;
    private ContentSessionTypeDbAdapter mContentSessionTypeDbAdapter;
    private ContentSessionGroupDbAdapter mContentSessionGroupDbAdapter;
    private StatisticDbAdapter mStatisticDbAdapter;
    private RequestQueue mRequestQueue;

    /**
     * The check-then-create is not synchronized, so call these getters from one thread; two
     * threads making the first call at once could each build an adapter, and the last assignment
     * would win.
     */
    public AccountDbAdapter getAccountDbAdapter() {
        if (mAccountDbAdapter == null) {
            mAccountDbAdapter = new AccountDbAdapter(this);
        }

        return mAccountDbAdapter;
    }

    public BoothDbAdapter getBoothDbAdapter() {
        if (mBoothDbAdapter == null) {
            mBoothDbAdapter = new BoothDbAdapter(this);
        }

        return mBoothDbAdapter;
    }

    public ContactDbAdapter getContactDbAdapter() {
        if (mContactDbAdapter == null) {
            mContactDbAdapter = new ContactDbAdapter(this);
        }

        return mContactDbAdapter;
    }

    public ExhibitorDbAdapter getExhibitorDbAdapter() {
        if (mExhibitorDbAdapter == null) {
            mExhibitorDbAdapter = new ExhibitorDbAdapter(this);
        }

        return mExhibitorDbAdapter;
    }

    public ExhibitorMappingDbAdapter getExhibitorMappingDbAdapter() {
        if (mExhibitorMappingDbAdapter == null) {
            mExhibitorMappingDbAdapter = new ExhibitorMappingDbAdapter(this);
        }

        return mExhibitorMappingDbAdapter;
    }

    public FloorDbAdapter getFloorDbAdapter() {
        if (mFloorDbAdapter == null) {
            mFloorDbAdapter = new FloorDbAdapter(this);
        }

        return mFloorDbAdapter;
    }

    public RoomDbAdapter getRoomDbAdapter() {
        if (mRoomDbAdapter == null) {
            mRoomDbAdapter = new RoomDbAdapter(this);
        }

        return mRoomDbAdapter;
    }

    /**
     * getStatisticUrl reads the login table through this getter, so building a tracking URL also
     * creates this adapter if no screen has done so yet.
     */
    public LoginDbAdapter getLoginDbAdapter() {
        if (mLoginDbAdapter == null) {
            mLoginDbAdapter = new LoginDbAdapter(this);
        }

        return mLoginDbAdapter;
    }

    public PersonalProgrammDbAdapter getPersonalProgrammDbAdapter() {
        if (mPersonalProgrammDbAdapter == null) {
            mPersonalProgrammDbAdapter = new PersonalProgrammDbAdapter(this);
        }

        return mPersonalProgrammDbAdapter;
    }

    public UserDbAdapter getUserDbAdapter() {
        if (mUserDbAdapter == null) {
            mUserDbAdapter = new UserDbAdapter(this);
        }

        return mUserDbAdapter;
    }

    public ResourceDbAdapter getResourceDbAdapter() {
        if (mResourceDbAdapter == null) {
            mResourceDbAdapter = new ResourceDbAdapter(this);
        }

        return mResourceDbAdapter;
    }

    public TranslationsDbAdapter getTranslationsDBAdapter() {
        if (mTranslationsDBAdapter == null) {
            mTranslationsDBAdapter = new TranslationsDbAdapter(this);
        }

        return mTranslationsDBAdapter;
    }

    public SessionDbAdapter getSessionDbAdapter() {
        if (mSessionDbAdapter == null) {
            mSessionDbAdapter = new SessionDbAdapter(this);
        }

        return mSessionDbAdapter;
    }

    public ContentSessionTypeDbAdapter getContentSessionTypeDbAdapter() {
        if (mContentSessionTypeDbAdapter == null) {
            mContentSessionTypeDbAdapter = new ContentSessionTypeDbAdapter(this);
        }

        return mContentSessionTypeDbAdapter;
    }

    public ContentSessionGroupDbAdapter getContentSessionGroupDbAdapter() {
        if (mContentSessionGroupDbAdapter == null) {
            mContentSessionGroupDbAdapter = new ContentSessionGroupDbAdapter(this);
        }

        return mContentSessionGroupDbAdapter;
    }

    public PersonalCommentDbAdapter getPersonalCommentDbAdapter() {
        if (mPersonalCommentDbAdapter == null) {
            mPersonalCommentDbAdapter = new PersonalCommentDbAdapter(this);
        }

        return mPersonalCommentDbAdapter;
    }

    public StatisticDbAdapter getStatisticDbAdapter() {
        if (mStatisticDbAdapter == null) {
            mStatisticDbAdapter = new StatisticDbAdapter(this);
        }

        return mStatisticDbAdapter;
    }

    public ExhibitorGroupDbAdapter getExhibitorGroupDbAdapter() {
        if (mExhibitorGroupDbAdapter == null) {
            mExhibitorGroupDbAdapter = new ExhibitorGroupDbAdapter(this);
        }

        return mExhibitorGroupDbAdapter;
    }

    /**
     * One request queue for the activity's lifetime, stopped with the activity, so its dispatcher
     * threads do not pile up.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Volley.newRequestQueue builds and starts the queue, using this activity as the
            // context for its disk cache.
            mRequestQueue = Volley.newRequestQueue(this);
        }

        return mRequestQueue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        // Only a queue that getRequestQueue actually created is stopped, and this happens before
        // super.onDestroy while the activity is still whole.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    public BaseFragment getTopFragment() {
        // Null is returned when there is no fragment manager, the back stack is empty, or neither
        // lookup below finds a fragment.
        BaseFragment fragment = null;
        FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            int count = manager.getBackStackEntryCount();
            if (count > 0) {
                // count - 1 is the most recently added entry; with three entries on the stack it
                // reads index 2.
                FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(count - 1);
                // The entry's name is used as a fragment tag, which works only when transactions
                // are put on the back stack under the same string they use as the fragment's tag.
                String tag = entry.getName();
                // The cast throws ClassCastException if the found fragment is not a BaseFragment,
                // so every fragment reached this way must extend it.
                fragment = (BaseFragment) manager.findFragmentByTag(tag);
                if (fragment == null) {
                    // Fallback lookup by the back stack entry's id when the tag finds nothing.
                    fragment = (BaseFragment) manager.findFragmentById(entry.getId());
                }
            }
        }

        return fragment;
    }

    public String getProperty(String key) {
        // An empty key returns an empty string at once, without opening the preferences file.
        if (Strings.isEmpty(key)) {
            return "";
        }

        // Values live in the private "setting" preferences file; a key never stored reads back as
        // an empty string, so callers cannot tell an unset key from one set to empty.
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        return settings.getString(key, "");
    }

    public void setProperty(String key, String value) {
        // An empty key is dropped silently, matching getProperty's refusal to read one.
        if (Strings.isEmpty(key)) {
            return;
        }

        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread before returning; its success flag is not
        // checked.
        editor.commit();
    }

    // Builds a Piwik tracking URL for the given action; returns an empty string on failure.
    public final String getStatisticUrl(final String action, final String value) {
        // Stays empty if any step below throws, because the catch leaves it unchanged.
        String url = "";

        try {
            String androidVersion = Build.VERSION.RELEASE;
            Locale locale = getResources().getConfiguration().locale;
            // Joins language and country with a double colon, e.g. en::US; a locale with no
            // country gives de::.
            String sLocale = String.format("%s::%s", locale.getLanguage(), locale.getCountry());

            // Only the presence of a login row matters: any stored row is sent as "1", an empty
            // table as "0".
            Login login = getLoginDbAdapter().queryForFirst();
            String sLogin;
            if (login == null) {
                sLogin = "0";
            } else {
                sLogin = "1";
            }

            // Visitor id from the "setting" store, empty if no uuid was ever saved.
            String uuid = getProperty("uuid");
            Random random = new Random();
            // nextInt(MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so adding 1 gives 1 to MAX_VALUE -
            // 1 and the value is never zero or negative.
            int randomInt = random.nextInt(Integer.MAX_VALUE - 1) + 1;

            // The endpoint can be replaced through the mevents.statistics system property;
            // otherwise the built-in default is parsed.
            Uri baseUrl = Uri.parse(System.getProperty("mevents.statistics", "https://stats.analytics.example/piwik.php"));
            Uri.Builder builder = baseUrl.buildUpon();

            // Custom variables go out as one JSON object in slots 1 to 4; with Android 4.4.2,
            // locale en::US and a login row it carries OS "android 4.4.2", Locale "en::US" and
            // Logged In "1".
            builder.appendQueryParameter("_cvar", String.format("{\"1\":[\"OS\",\"android %s\"]," +
                            "\"2\":[\"App Version\",\"%s\"],\"3\":[\"Locale\",\"%s\"]," +
                            "\"4\":[\"Logged In\",\"%s\"]}", androidVersion, Utils.getAppVersion(this),
                            sLocale, sLogin));

            // An unknown or null action leaves both strings empty, yet they are still appended, so
            // a URL with blank action_name and url is produced.
            String action_name = "";
            String action_url = "";

            // Matching ignores case, and calling equalsIgnoreCase on the constant means a null
            // action simply matches nothing.
            if ("AppStart".equalsIgnoreCase(action)) {
                action_name = action;
                action_url = "http://app.conference.example/App";
            } else if ("Programm".equalsIgnoreCase(action)) {
                action_name = action;
                action_url = "http://app.conference.example/Programm";
            } else if ("Exhibitor".equalsIgnoreCase(action)) {
                action_name = action;
                action_url = "http://app.conference.example/Exhibitors";
            } else if ("Exhibitor %s".equalsIgnoreCase(action)) {
                action_name = String.format(action, value);
                action_url = String.format("http://app.conference.example/Exhibitors/%s", value);
            } else if ("Banner %s".equalsIgnoreCase(action)) {
                // Same pattern for banners: action "Banner %s" with value "7" gives "Banner 7" and
                // a url ending /Banner/7; a null value formats as the text null.
                action_name = String.format(action, value);
                action_url = String.format("http://app.conference.example/Banner/%s", value);
            }

            builder.appendQueryParameter("action_name", action_name);
            builder.appendQueryParameter("url", action_url);

            // The site id is the same for every request.
            builder.appendQueryParameter("idsite", String.valueOf(Constant.Statistic.piwik_EVENT_ID));
            // rand changes on each call, so two otherwise identical tracking URLs still differ and
            // are not answered from a cache.
            builder.appendQueryParameter("rand", String.valueOf(randomInt));

            builder.appendQueryParameter("rec", "1");
            builder.appendQueryParameter("apiv", "1");
            builder.appendQueryParameter("_id", uuid);
            builder.appendQueryParameter("res", Utils.getScreenResolution(this));

            // appendQueryParameter percent-encodes each value, so the JSON braces, quotes and the
            // spaces in action names arrive escaped in the final string.
            url = builder.build().toString();
        } catch (Exception e) {
        }

        return url;
    }
}
