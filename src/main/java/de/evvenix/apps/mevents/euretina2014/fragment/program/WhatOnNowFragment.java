/*
 * Supplies the what's-on-now screen: onCreateView inflates its layout, and RoboGuice injection
 * binds lvSession to the list with id lv_session. The fragment itself sets no adapter or data.
 */
package de.evvenix.apps.mevents.euretina2014.fragment.program;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.evvenix.apps.mevents.euretina2014.R;
import de.evvenix.apps.mevents.euretina2014.fragment.BaseFragment;

import roboguice.inject.InjectView;

public class WhatOnNowFragment extends BaseFragment {
    public static final String TAG = WhatOnNowFragment.class.getSimpleName();
    @InjectView(R.id.lv_session)
    private ListView lvSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_what_on_now, container, false);
    }
}
