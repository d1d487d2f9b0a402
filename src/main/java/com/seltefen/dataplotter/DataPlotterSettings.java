package com.seltefen.dataplotter;

import android.os.Bundle;

import androidx.e.a.e;

import com.seltefen.stwingpsmarinelibrary.ResourceIds;

public class DataPlotterSettings extends e {

    private DataPlotterSettingsFragment settingsFragment;
    public boolean isMeteogram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before any view is inflated.
        setTheme(ResourceIds.StyleIds.AppBaseTheme);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutResources.activity_data_plotter_settings);
        // The launching intent must carry extras, since getExtras() returns null otherwise; a
        // missing "isMeteogram" key reads as false.
        isMeteogram = getIntent().getExtras().getBoolean("isMeteogram");
        settingsFragment =  new DataPlotterSettingsFragment();
        e().a().a(ResourceIds.Ids.dataplottersettings_layout, settingsFragment).c();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
