/*
 * Shows the welcome text in a WebView under the welcome title. A stored translation for key
 * "app.welcome.text" in "en" is loaded as inline HTML, and the bundled welcome.html asset is the
 * fallback when no translation exists. The banner image is hidden before either source loads.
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

public class WelcomeTextFragment extends BaseFragment {

	public static final String TAG = WelcomeTextFragment.class.getSimpleName();
	
	 @InjectView(R.id.webView)
	 WebView welcomeWebView;
	 
	 @InjectView(R.id.iv_banner_welcome)
	 ImageView iv_banner_welcome;
	 
	private TranslationsDbAdapter translationsDbAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_welcome_text, container, false);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.welcome));
        
        translationsDbAdapter = getTranslationsDBAdapter();
    	// Only the English entry is looked up, whatever the device language.
    	Translations translations = translationsDbAdapter.getByKey("app.welcome.text", "en");
    	iv_banner_welcome.setVisibility(View.GONE);
    	if(translations != null){
    		welcomeWebView.loadData(translations.getValue(), "text/html; charset=utf-8", "UTF-8");
    	}else{
    		// This asset path is fixed, so the fallback page has to be packaged with the app's
    		// assets.
    		welcomeWebView.loadUrl("file:///android_asset/welcome.html");
    	}
    }
	
}
