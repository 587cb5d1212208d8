/*
 * Shows the webcast of one presentation in a WebView. Each onStart checks connectivity and either
 * shows the no-internet text or requests the presentation's resource from the server. The reply's
 * player link is loaded into the WebView, with JavaScript enabled. The link is kept in playerLink,
 * which the network callback sets and onResume reads. onPause blanks and pauses the WebView, and
 * onResume resumes it and reloads that link. A failed request or an unreadable reply dismisses the
 * loading dialog and shows an alert.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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

public class WebcastDetailFragment extends BaseFragment {
    public static final String TAG = WebcastDetailFragment.class.getSimpleName();

    int presentationID;
    /** The player page; onResume loads it again after onPause blanked it. */
    String playerLink;
    ProgressDialog progressDialog;
    @InjectView(R.id.wv_webcast) private WebView wv_webcast;
    @InjectView(R.id.tv_no_internet) private TextView tv_no_internet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_webcast_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getString(R.string.webcast));
        // Bundle.getInt returns 0 when the key is absent, so a missing argument requests
        // presentation 0.
        presentationID = getArguments().getInt("presentation_id");
        // Set again by the request below, so the onResume that follows loads nothing twice.
        playerLink = null;
        // The check runs on every start, so returning to the screen after the connection drops
        // switches to the no-internet text.
        if (!Utils.isConnectingToInternet(this.getActivity())) {
            tv_no_internet.setVisibility(View.VISIBLE);
            wv_webcast.setVisibility(View.GONE);
        } else {
            tv_no_internet.setVisibility(View.GONE);
            wv_webcast.setVisibility(View.VISIBLE);

            WebSettings webSettings = wv_webcast.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // The dialog is dismissed in each path of the callback below, including the exception
            // path.
            progressDialog = this.getLoadingProgress();
            progressDialog.show();

            MEventsAPI.getService().getResource(presentationID, new Callback<JsonObject>() {
                @Override
                public void success(JsonObject jobj, Response response) {
                    try {
                        // Starts as empty rather than null, so a JSON null link ends as an empty
                        // string, which both the check below and onResume skip.
                        playerLink = "";
                        // Gson's JsonObject.get returns null when the key is missing, so a reply
                        // without the key throws here and takes the catch branch and its alert.
                        if (!jobj.get("player_link").isJsonNull()) {

                            playerLink = jobj.get("player_link").getAsString();

                            // add a scheme if the link has none
                            if(!playerLink.startsWith("http://") && !playerLink.startsWith("https://")){
                                playerLink = "http://" + playerLink;
                            }

                        }

                        // With an empty link the WebView keeps whatever it showed, and only the
                        // dialog is dismissed.
                        if (!Strings.isEmpty(playerLink))
                            wv_webcast.loadUrl(playerLink);

                        progressDialog.dismiss();

                    } catch (Exception err) {
                        progressDialog.dismiss();
                        alertLoadWebcastFailed();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    progressDialog.dismiss();
                    alertLoadWebcastFailed();
                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (wv_webcast != null) {
            // Replacing the page ends playback when the screen is left. On return onResume loads
            // the link again, or after a stop the request onStart makes.
            wv_webcast.loadUrl("about:blank");
            wv_webcast.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wv_webcast != null) {
            wv_webcast.onResume();
            // Before the request answers, playerLink is null from onStart, so nothing is loaded
            // here.
            if (!Strings.isEmpty(playerLink))
                wv_webcast.loadUrl(playerLink);
        }
    }

    // alert after failed download; none once the user has left the screen
    private void alertLoadWebcastFailed(){
        if (!isAdded()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Non-cancelable, so only the OK button closes the alert.
        builder.setMessage(R.string.getWebcastFailed)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
