/*
 * Shows a ChartInfoFragment built from the launching intent's extras, added to the window's
 * content area after the activity_chart_info layout is set.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.seltefen.fragments.ChartInfoFragment;

/**
 * Simple activity for displaying the list of available chart updates
 */
public class ChartUpdatesActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart_info);
			
		// The fragment is added only on first creation, so the restored fragment isn't duplicated
		// after recreation.
		if (savedInstanceState == null) {
			ChartInfoFragment chartFrag = new ChartInfoFragment();
            chartFrag.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
	            .add(android.R.id.content, chartFrag)
	            .commit();
	    }
	}
}
