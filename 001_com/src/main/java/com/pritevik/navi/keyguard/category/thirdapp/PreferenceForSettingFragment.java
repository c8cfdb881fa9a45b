/*
 * Inflates the settings-entry version of the about layout into rootView, then runs the base
 * fragment's view setup and entrance animation, and registers this fragment with the RedDotManager
 * singleton. rootView is assigned before either base step runs.
 */
package com.pritevik.navi.keyguard.category.thirdapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritevik.navi.keyguard.category.PreferenceFragement;
import com.pritevik.navi.keyguard.ui.RedDotManager;
import com.smart.system.keyguard.R;

public class PreferenceForSettingFragment extends PreferenceFragement {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.lwsv_about_layout_for_setting, container, false);

        initViews();
        playEntranceAnimation();

        // The singleton gets the application context rather than the activity.
        RedDotManager.getInstance(getActivity().getApplicationContext())
                .registerListener(this);

        return rootView;
    }
}
