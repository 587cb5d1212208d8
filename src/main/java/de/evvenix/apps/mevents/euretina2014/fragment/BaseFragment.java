/*
 * Base class for the app's fragments. In onCreate it stores the host activity as mContext, and
 * every database adapter getter forwards to that activity when it is a BaseActivity. It rotates
 * banner images in an ImageView through one Handler per fragment. A banner click opens the
 * banner's link in a browser and reports it as a statistic URL, sent over Volley when online and
 * saved through the statistic adapter when offline. onDestroy clears the request subscriptions and
 * removes pending banner callbacks, so rotation ends with the fragment. The storage helpers choose
 * external app storage when it is mounted and internal files otherwise.
 */
package de.evvenix.apps.mevents.euretina2014.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.activity.BaseActivity;
import de.evvenix.apps.mevents.euretina2014.activity.MainActivity;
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
import de.evvenix.apps.mevents.euretina2014.model.Statistic;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;
import de.evvenix.apps.mevents.euretina2014.viewmodel.BannerInfo;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.fragment.RoboFragment;
import roboguice.util.Strings;
import rx.subscriptions.CompositeSubscription;

public class BaseFragment extends RoboFragment
{

    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Set to the host activity in onCreate and null before that; getBaseActivity and all adapter
     * getters read it.
     */
    public Context mContext;

    /** Requests whose answers touch this fragment; dropped when the fragment is destroyed. */
    protected final CompositeSubscription subscriptions = new CompositeSubscription();


    /**
     * Each adapter getter here and below forwards to the host BaseActivity. Called before
     * onCreate, or from a host that is not a BaseActivity, getBaseActivity returns null and the
     * call throws NullPointerException.
     */
    public LoginDbAdapter getLoginDbAdapter()
    {
        return getBaseActivity().getLoginDbAdapter();
    }

    public AccountDbAdapter getAccountDbAdapter()
    {
        return getBaseActivity().getAccountDbAdapter();
    }

    public PersonalProgrammDbAdapter getPersonalProgrammDbAdapter()
    {
        return getBaseActivity().getPersonalProgrammDbAdapter();
    }

    public BoothDbAdapter getBoothDbAdapter()
    {
        return getBaseActivity().getBoothDbAdapter();
    }

    public ContactDbAdapter getContactDbAdapter()
    {
        return getBaseActivity().getContactDbAdapter();
    }

    public ExhibitorDbAdapter getExhibitorDbAdapter()
    {
        return getBaseActivity().getExhibitorDbAdapter();
    }

    public ExhibitorMappingDbAdapter getExhibitorMappingDbAdapter()
    {
        return getBaseActivity().getExhibitorMappingDbAdapter();
    }

    public FloorDbAdapter getFloorDbAdapter()
    {
        return getBaseActivity().getFloorDbAdapter();
    }

    public RoomDbAdapter getRoomDbAdapter()
    {
        return getBaseActivity().getRoomDbAdapter();
    }

    public UserDbAdapter getUserDbAdapter()
    {
        return getBaseActivity().getUserDbAdapter();
    }

    public ResourceDbAdapter getResourceDbAdapter()
    {
        return getBaseActivity().getResourceDbAdapter();
    }

    public TranslationsDbAdapter getTranslationsDBAdapter()
    {
        return getBaseActivity().getTranslationsDBAdapter();
    }

    public SessionDbAdapter getSessionDbAdapter()
    {
        return getBaseActivity().getSessionDbAdapter();
    }

    public ContentSessionTypeDbAdapter getContentSessionTypeDbAdapter()
    {
        return getBaseActivity().getContentSessionTypeDbAdapter();
    }

    public ContentSessionGroupDbAdapter getContentSessionGroupDbAdapter()
    {
        return getBaseActivity().getContentSessionGroupDbAdapter();
    }

    public PersonalCommentDbAdapter getPersonalCommentDbAdapter()
    {
        return getBaseActivity().getPersonalCommentDbAdapter();
    }


    public StatisticDbAdapter getStatisticDbAdapter()
    {
        return getBaseActivity().getStatisticDbAdapter();
    }

    public ExhibitorGroupDbAdapter getExhibitorGroupDbAdapter()
    {
        return getBaseActivity().getExhibitorGroupDbAdapter();
    }


    /**
     * instanceof is false for null, so this returns null both before onCreate and when the host is
     * some other kind of Context.
     */
    public BaseActivity getBaseActivity()
    {
        return (mContext instanceof BaseActivity) ? (BaseActivity) mContext
                : null;
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /** Runs the banner rotation; its callbacks are removed when the fragment is destroyed. */
    private Handler bannerHandler;

    /**
     * Shows each banner in turn in imageView, the first after 2000 ms and each later one
     * fadeInDelay ms after the one before, until the fragment is destroyed. The Handler binds to
     * the calling thread's Looper, so this must be called from a thread that has one, normally the
     * UI thread.
     */
    protected void rotatingImageBanner(final ImageView imageView,
            List<BannerInfo> bannerInfoList, final int fadeInDelay)
    {

        // One Handler per fragment, so onDestroy's removeCallbacksAndMessages(null) stops every
        // rotation posted through it, even when this method is called more than once.
        if (bannerHandler == null)
        {
            bannerHandler = new Handler();
        }
        // Final local copy so the anonymous Runnable can capture it.
        final Handler handler = bannerHandler;
        Runnable runnable = new Runnable()
        {
            // The Runnable's own reference to the list, handed in by init because the method
            // parameter is not final and so cannot be captured.
            List<BannerInfo> bannerInfoList;
            // Index of the banner shown on the next run; starts at the first entry.
            int currentIndex = 0;

            public Runnable init(List<BannerInfo> bannerInfos)
            {
                this.bannerInfoList = bannerInfos;
                return this;
            }

            @Override
            public void run()
            {
                // A null or empty list makes run return without reposting, so the rotation stops
                // at that point.
                if (!CollectionUtils.isEmpty(bannerInfoList))
                {
                    final BannerInfo bannerInfo = bannerInfoList
                            .get(currentIndex);
                    // A banner whose resourceId is 0 or less keeps the previous image but still
                    // gets the click listener, so a click then reports and opens this banner.
                    if (bannerInfo.resourceId > 0)
                    {
                        imageView.setImageResource(bannerInfo.resourceId);
                    }
                    imageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // A click first reports the banner as a statistic, then opens its url
                            // only if the url is non-empty.
                            BannerInfo clicked = bannerInfo;
                            sendPiwikCall(clicked);
                            if (!Strings.isEmpty(clicked.url))
                            {
                                showWebView(clicked.url);
                            }
                        }
                    });

                    // Wraps around the list: with 3 banners and currentIndex 2, ++ gives 3 and 3 %
                    // 3 is 0. The assignment then overwrites the incremented value with the
                    // wrapped one.
                    currentIndex = ++currentIndex % bannerInfoList.size();
                    // Reposts itself, so the rotation keeps running while the list is non-empty
                    // and the fragment lives.
                    handler.postDelayed(this, fadeInDelay);
                }
            }
        }.init(bannerInfoList);


        handler.postDelayed(runnable, 2000l);
    }

    public void showWebView(String url)
    {
        if (!Strings.isEmpty(url))
        {
            ((MainActivity) getBaseActivity()).hideSplash = true;
            // force add http to the link
            if ((!url.startsWith("http://") && !url.startsWith("https://")))
            {
                url = "http://" + url;
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // getActivity is non-null from here on, so this is the earliest point at which the adapter
        // getters work.
        mContext = getActivity();
    }

    @Override
    public void onDestroy()
    {
        // Unsubscribes pending requests so their answers no longer reach this fragment, and drops
        // every queued banner runnable so the rotation does not outlive the fragment. Both happen
        // before super.onDestroy.
        subscriptions.clear();
        if (bannerHandler != null)
        {
            bannerHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Delegates to the host MainActivity. Once the fragment is detached, getActivity returns null
     * and the switch is skipped.
     */
    public <T extends BaseFragment> void switchFragment(T mainContentFragment,
            String tag, boolean backStack, boolean clearBackStack)
    {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
        {
            mainActivity.switchFragment(mainContentFragment, tag, backStack,
                    clearBackStack);
        }
    }

    /**
     * Closes the host MainActivity's drawers; skipped when the fragment has no activity.
     */
    public void closeMenuDrawer()
    {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
        {
            mainActivity.getDrawer().closeDrawers();
        }
    }

    /**
     * Callback kept through setOnDisplay and read back through getOnDisplay.
     */
    public interface OnDisplay
    {
        void onDisplay();
    }

    private OnDisplay onDisplay;
    boolean pause = false;

    /**
     * Adds /images to whichever root getAvailableStoragePath picks.
     */
    public String getImagesBasePath()
    {
        return getAvailableStoragePath() + "/images";
    }

    protected String getAvailableStoragePath()
    {
        String storagePath;
        // Uses external storage only when isExternalStorage reports it mounted; otherwise it uses
        // the app's internal files directory.
        if (isExternalStorage())
        {
            storagePath = getExternalStoragePath();
        } else
        {
            storagePath = getInternalStoragePath();
        }
        return storagePath;
    }

    public String getExternalStoragePath()
    {
        if (isExternalStorage())
        {
            // App-specific directory on external storage: <external root>/Android/data/<package
            // name>/files.
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/" + getActivity().getPackageName()
                    + "/files";
        }
        // Null when external storage is not mounted.
        return null;
    }

    public String getInternalStoragePath()
    {
        return getActivity().getFilesDir().getAbsolutePath();
    }

    public boolean isExternalStorage()
    {
        // True only for MEDIA_MOUNTED, so a read-only mount counts as no external storage.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    private String mTitle;

    /**
     * Pushes the title to the host MainActivity and keeps it for getTitle. It needs an attached
     * MainActivity host, because getActivity returning null makes this throw.
     */
    public void setTitle(String title)
    {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setTitle(title);
        mTitle = title;
    }

    public String getTitle()
    {
        return mTitle;
    }


    public OnDisplay getOnDisplay()
    {
        return onDisplay;
    }

    public void setOnDisplay(OnDisplay onDisplay)
    {
        this.onDisplay = onDisplay;
    }


    /**
     * Returns a new dialog on each call with the loading message set but not shown; the caller
     * shows and dismisses it.
     */
    public ProgressDialog getLoadingProgress()
    {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        return progressDialog;
    }


    /**
     * Hiding the keyboard needs the focused view's window token. With no focused view there is no
     * token, so nothing happens.
     */
    public void closeKeyBoard()
    {
        if(getActivity().getCurrentFocus() != null)
        {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    0);

        }
    }

    /**
     * Formats the statistic URL from the "Banner %s" pattern and the banner's product_event
     * through the host activity. An empty URL is dropped. Any exception, including one from a null
     * host activity, is caught and ignored, so a banner click goes on to open its link.
     */
    public void sendPiwikCall(BannerInfo bannerInfo)
    {


        try
        {
            final String url = getBaseActivity().getStatisticUrl("Banner %s", bannerInfo.product_event);

            if (!Strings.isEmpty(url))
            {
                // The connectivity check decides between sending the URL now and saving it as a
                // Statistic.
                if (Utils.isConnectingToInternet(getBaseActivity()))
                {
                    // The activity's RequestQueue.
                    RequestQueue queue = getBaseActivity().getRequestQueue();

                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                            new Response.Listener<String>()
                            {
                                @Override
                                public void onResponse(String response)
                                {
                                    Log.d("statistic url", url);
                                }
                            }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {

                        }
                    });
                    // Volley performs the GET off the UI thread and calls these listeners on the
                    // main thread. A success only logs the URL, and errors are ignored.
                    queue.add(stringRequest);
                } else
                {
                    // Offline, the URL goes into the statistic table through saveOrUpdate instead
                    // of being requested.
                    Statistic statistic = new Statistic();
                    statistic.setUrl(url);
                    getStatisticDbAdapter().saveOrUpdate(statistic);
                }
            }
        } catch (Exception ex)
        {

        }

    }
}
