/*
 * Builds the alarms settings page after asking the host SettingsFragmentsAdaptiveActivity to
 * highlight the selected button, choosing between two layouts.
 */
package com.seltefen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;
import com.seltefen.util.DisplayUtils;

public class AlarmsSettingsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SettingsFragmentsAdaptiveActivity)getActivity()).highlightSelectedButton();
        // When isInvalidAppId reports true for the host activity, the reduced alarms layout is
        // inflated in place of the full fragment_settings_alarms one.
        if (DisplayUtils.isInvalidAppId(getActivity())) {
            return inflater.inflate(LayoutResources.fragment_settings_alarms_lite, container, false);
        }
        return inflater.inflate(LayoutResources.fragment_settings_alarms, container, false);
    }
}
