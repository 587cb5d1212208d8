/*
 * Shows venue information in a WebView under the venue_info title. A stored translation for key
 * "app.info.text" in "en" is loaded as inline HTML whether or not arguments exist. Only when it is
 * missing is the "venue_path" argument loaded as a URL. The banner image is hidden in every case.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.conference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.database.server.TranslationsDbAdapter;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Translations;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class VenuesFragment extends BaseFragment {

	public static final String TAG = VenuesFragment.class.getSimpleName();
	
	@InjectView(R.id.webView2)
	WebView venueWebView;

	@InjectView(R.id.iv_icon)
	ImageView iv_banner_venue;

	TranslationsDbAdapter translationsDbAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_venues, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.venue_info));
		
		Bundle args = getArguments();
		
		translationsDbAdapter = getTranslationsDBAdapter();
    	Translations translations = translationsDbAdapter.getByKey("app.info.text", "en");
    	// The translation wins over any path passed in the arguments.
    	if(translations != null){
    		venueWebView.loadData(translations.getValue(), "text/html; charset=utf-8", "UTF-8");
    	}else{
    		if(args != null) {
				String venueFilePath = args.getString("venue_path");
		        // Strings.isEmpty treats both a missing and an empty path as absent, so the
		        // WebView stays blank in that case.
		        if(!Strings.isEmpty(venueFilePath)){
		        	venueWebView.loadUrl(venueFilePath);
		        }
			}
    	}
    	
    	// Runs after every branch, including the one where nothing was loaded.
    	iv_banner_venue.setVisibility(View.GONE);
		
	}
	
}
