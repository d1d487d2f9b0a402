/*
 * Builds the display settings page after asking the host SettingsFragmentsAdaptiveActivity to
 * highlight the selected button, and trims one settings group under a condition.
 */
package com.seltefen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;
import com.seltefen.util.DisplayUtils;

public class DisplaySettingsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SettingsFragmentsAdaptiveActivity)getActivity()).highlightSelectedButton();
        View view = inflater.inflate(LayoutResources.fragment_settings_display, container, false);
        // The full layout is inflated first, so the follow-mode group exists and can be set to
        // GONE, which also frees the space it would take.
        if (DisplayUtils.isInvalidAppId(getActivity())) {
            // hide the follow mode settings in the lite version
            view.findViewById(Ids.SettingsGroupFollowMode).setVisibility(View.GONE);
        }
        return view;
    }
}
