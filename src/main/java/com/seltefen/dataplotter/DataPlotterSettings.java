/*
 * Hosts the data plotter settings screen by applying the base theme, inflating its layout and
 * adding a new settings fragment into the layout's container. It exposes the launching intent's
 * "isMeteogram" flag as a public field.
 */
package com.seltefen.dataplotter;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.seltefen.stwingpsmarinelibrary.ResourceIds;

public class DataPlotterSettings extends FragmentActivity {

    private DataPlotterSettingsFragment settingsFragment;
    public boolean isMeteogram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in effect before any views are inflated.
        setTheme(ResourceIds.StyleIds.AppBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutResources.activity_data_plotter_settings);
        // The flag is read once when the activity is created.
        isMeteogram = getIntent().getExtras().getBoolean("isMeteogram");
        settingsFragment =  new DataPlotterSettingsFragment();
        getSupportFragmentManager().beginTransaction().add(ResourceIds.Ids.dataplottersettings_layout, settingsFragment).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
