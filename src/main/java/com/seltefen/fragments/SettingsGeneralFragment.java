/*
 * Inflates the general settings page and sets three account views (button, title and divider) to
 * visible or invisible. They are shown only when ActivationManager reports restricted mode and the
 * stored email or password is empty; in every other case they are hidden. The host activity is
 * cast to SettingsFragmentsAdaptiveActivity so it can highlight the matching menu button, so this
 * fragment must be hosted by that activity.
 */
package com.seltefen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;

public class SettingsGeneralFragment  extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // highlight selected menu button
        ((SettingsFragmentsAdaptiveActivity)getActivity()).highlightSelectedButton();

        View view = inflater.inflate(ResourceIds.LayoutResources.fragment_settings_general, container, false);

        ActivationManager am = ActivationManager.getInstance();
        // Initialised with the context before the restricted and credential checks below read from
        // the manager.
        am.init(getContext());

        if (ActivationManager.getInstance().isRestricted()) {
            if (am.getEmail().length() == 0 || am.getPassword().length() == 0) {
                // show account
                view.findViewById(ResourceIds.Ids.button_account).setVisibility(View.VISIBLE);
                view.findViewById(ResourceIds.Ids.SettingsTitleAccount).setVisibility(View.VISIBLE);
                view.findViewById(ResourceIds.Ids.SettingsDividerAccount).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides these views but keeps the space they take in the layout, unlike
                // GONE.
                view.findViewById(ResourceIds.Ids.button_account).setVisibility(View.INVISIBLE);
                view.findViewById(ResourceIds.Ids.SettingsTitleAccount).setVisibility(View.INVISIBLE);
                view.findViewById(ResourceIds.Ids.SettingsDividerAccount).setVisibility(View.INVISIBLE);
            }
        } else {
            view.findViewById(ResourceIds.Ids.button_account).setVisibility(View.INVISIBLE);
            view.findViewById(ResourceIds.Ids.SettingsTitleAccount).setVisibility(View.INVISIBLE);
            view.findViewById(ResourceIds.Ids.SettingsDividerAccount).setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
