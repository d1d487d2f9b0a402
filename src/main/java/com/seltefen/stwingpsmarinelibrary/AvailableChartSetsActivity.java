/*
 * Shows the list of chart sets available for download by hosting the fragment declared in
 * activity_available_chart_sets, and puts that fragment in pick mode each time the activity
 * resumes.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.seltefen.fragments.AvailableChartSetsFragment;

/**
 * Activity for displaying all charts available for download.
 * 
 */
public class AvailableChartSetsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate so that it applies to the views inflated from the
		// layout.
		setTheme(R.style.AppBaseTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_chart_sets);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Enable pick mode for the fragment
		AvailableChartSetsFragment frag = (AvailableChartSetsFragment) getSupportFragmentManager().findFragmentById(R.id.fragments_availablechartsets);
		// The fragment comes from the layout and is expected to exist by onResume. Pick mode is
		// enabled again on every resume.
		frag.enablePickMode();
	}
	
	
}
