/*
 * Inflates the settings menu layout without attaching it to the container, which is left to the
 * framework; it uses the platform Fragment class, not androidx.
 */
package com.seltefen.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltefen.stwingpsmarinelibrary.ResourceIds;

public class SettingsMenuFragment extends Fragment  {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutResources.fragment_settings_menu, container, false);
    }
}
