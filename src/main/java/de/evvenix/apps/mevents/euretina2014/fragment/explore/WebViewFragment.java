package de.evvenix.apps.mevents.euretina2014.fragment.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;
import de.evvenix.apps.mevents.euretina2014.model.server.Contact;
import de.evvenix.apps.mevents.euretina2014.model.server.Exhibitor;
import de.evvenix.apps.mevents.euretina2014.utils.Constant;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;
import roboguice.util.Strings;

/**
 * Shows the main sponsor's web page inside the app. It gets no arguments: the sponsor is the first
 * exhibitor of the "main" group (the "!" slot of the A-Z list), and its page is its contact's www.
 */
public class WebViewFragment extends BaseFragment {
    public static final String TAG = WebViewFragment.class.getSimpleName();

    @InjectView(R.id.wv_webcast)
    private WebView wv_webcast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webcast_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.website));
        wv_webcast.getSettings().setJavaScriptEnabled(true);
        // keeps the sponsor's links inside this view
        wv_webcast.setWebViewClient(new WebViewClient());

        List<Exhibitor> sponsors = getExhibitorDbAdapter().getExhibitorListAZ("").get(Constant.sponsor_symbol);
        if (CollectionUtils.isNotEmpty(sponsors)) {
            Contact contact = getContactDbAdapter().queryForId(sponsors.get(0).getContact_id());
            if (contact != null && !Strings.isEmpty(contact.getWww())) {
                String url = contact.getWww();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                wv_webcast.loadUrl(url);
            }
        }
    }
}
