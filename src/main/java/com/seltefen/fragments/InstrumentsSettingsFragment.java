/*
 * Shows the instruments settings page; unlike the sibling settings pages it extends the support
 * Fragment directly, yet it still casts its host to SettingsFragmentsAdaptiveActivity to highlight
 * the selected button before inflating its layout, and onActivityCreated only runs the base
 * behaviour.
 */
package com.seltefen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;

public class InstrumentsSettingsFragment extends androidx.fragment.app.Fragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SettingsFragmentsAdaptiveActivity)getActivity()).highlightSelectedButton();
        return inflater.inflate(LayoutResources.fragment_settings_instruments, container, false);
    }
}
