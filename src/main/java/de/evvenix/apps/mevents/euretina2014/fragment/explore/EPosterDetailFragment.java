package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.networking.MEventsAPI;
import de.evvenix.apps.mevents.euretina2014.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class EPosterDetailFragment extends BaseFragment {

    public static final String TAG = EPosterDetailFragment.class.getSimpleName();
    @InjectView(R.id.wv_eposter)
    private WebView wv_eposter;
    @InjectView(R.id.tv_no_internet)
    private TextView tv_no_internet;
    /**
     * Read from the arguments in onStart and sent as the resource ID; a missing key reads as 0.
     */
    int ePosterID;
    /** The page loaded for the e-poster; onResume loads it again after onPause blanked it. */
    String eposterUrl;
    ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eposter_detail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getString(R.string.e_poster));
        ePosterID = getArguments().getInt("eposter_id");
        // Set again by the request below, so the onResume that follows loads nothing twice.
        eposterUrl = null;
        if (!Utils.isConnectingToInternet(getActivity())) {
            tv_no_internet.setVisibility(View.VISIBLE);
            wv_eposter.setVisibility(View.GONE);
        } else {
            tv_no_internet.setVisibility(View.GONE);
            wv_eposter.setVisibility(View.VISIBLE);
            // Scripts are enabled before any page is loaded, so the player page runs with
            // JavaScript.
            wv_eposter.getSettings().setJavaScriptEnabled(true);


            progressDialog = getLoadingProgress();
            progressDialog.show();
            // The success callback touches the WebView and the dialog, so it relies on Retrofit
            // delivering callbacks on the main thread.
            MEventsAPI.getService().getResource(ePosterID, new Callback<JsonObject>() {
                @Override
                public void success(JsonObject jsonObject, Response response) {
                    try {
                        eposterUrl = "";
                        if (!jsonObject.get("player_link").isJsonNull()) {
                            eposterUrl = jsonObject.get("player_link").getAsString();
                            if (!(eposterUrl.startsWith("http://")) && !(eposterUrl.startsWith("https://"))) {
                                eposterUrl = "http://" + eposterUrl;
                            }
                        }
                        if(!Strings.isEmpty(eposterUrl)) {
                            wv_eposter.loadUrl(eposterUrl);
                        }
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        alertLoadEPosterFailed();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    progressDialog.dismiss();
                    alertLoadEPosterFailed();
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (wv_eposter != null) {
            // Unloads the page so it stops running while the fragment is not visible. On return
            // onResume loads it again, or after a stop the request onStart makes.
            wv_eposter.loadUrl("about:blank");
            // Pauses the WebView's own processing after the page has been blanked.
            wv_eposter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wv_eposter != null) {
            wv_eposter.onResume();
            // A null or empty URL (no answer yet, or no player link) loads nothing.
            if (!Strings.isEmpty(eposterUrl)) {
                wv_eposter.loadUrl(eposterUrl);
            }
        }
    }

    /**
     * Shows the getWebcastFailed message with a single OK button. The dialog cannot be dismissed
     * any other way. Nothing is shown once the user has left the screen.
     */
    private void alertLoadEPosterFailed() {
        if (!isAdded()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(EPosterDetailFragment.this.getActivity());
        builder.setMessage(R.string.getWebcastFailed).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
