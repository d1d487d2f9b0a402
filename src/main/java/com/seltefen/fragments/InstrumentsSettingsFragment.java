package com.seltefen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.LayoutResources;

/**
 * Unlike the other settings sections, this one does not extend BaseFragment. The host must still
 * be a SettingsFragmentsAdaptiveActivity.
 */
public class InstrumentsSettingsFragment extends androidx.e.a.d_2 {
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SettingsFragmentsAdaptiveActivity)r()).highlightSelectedButton();
        return inflater.inflate(LayoutResources.fragment_settings_instruments, container, false);
    }
}
