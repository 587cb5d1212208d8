/*
 * Shows an HTML page in a WebView, but only when the fragment was given arguments. A stored
 * translation for key "app.info.text" in "en" takes priority and is loaded as inline HTML.
 * Otherwise the "venue_path" argument is loaded as a URL, and the title view is set from the file
 * name the path contains.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.conference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.server.TranslationsDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Translations;

import roboguice.inject.InjectView;

public class VenueDetailFragment extends BaseFragment {
    public static final String TAG = VenueDetailFragment.class.getSimpleName();

    @InjectView(R.id.webview)
    WebView venueWebView;

    @InjectView(R.id.tvFloor_Number)
    TextView tvTitle;

    private TranslationsDbAdapter translationsDbAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        
        translationsDbAdapter = getTranslationsDBAdapter();
        // The lookup runs before the argument check, but its result is only used when arguments
        // exist.
        Translations translations = translationsDbAdapter.getByKey("app.info.text", "en");
        // Without arguments nothing is loaded, even if the translation exists.
        if (args != null) {
            String venueFilePath = args.getString("venue_path");
            
            if (translations != null) {
                // The title view is not set in this branch.
                venueWebView.loadData(translations.getValue(), "text/html; charset=utf-8", "UTF-8");
            } else {
                if (venueFilePath != null && !venueFilePath.isEmpty()){
                	if(venueFilePath.contains("venue.html")) { 
                    	tvTitle.setText("Venue");
                    }
                    else if(venueFilePath.contains("Registration.html")) {
                    	tvTitle.setText("Registration");
                    }
                    else if(venueFilePath.contains("cme_point.html")){
                    	tvTitle.setText("CME Point");
                    }
                	venueWebView.loadUrl(venueFilePath);	
                }
            }
        }

    }
}
