/*
 * Builds the ship settings page: the host, cast to SettingsFragmentsAdaptiveActivity, highlights
 * the selected button first, then the ship settings layout is inflated unattached.
 */
package com.seltefen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;

public class ShipSettingsFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SettingsFragmentsAdaptiveActivity)getActivity()).highlightSelectedButton();
        return inflater.inflate(LayoutResources.fragment_settings_ship, container, false);
    }
}
