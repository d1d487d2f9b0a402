/*
 * Hosts a ChartInfoListFragment that fills the window's content area and receives the launching
 * intent's extras as its arguments.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.seltefen.fragments.ChartInfoListFragment;

/**
 * Simple activity hosting the chart info list fragment
 */
public class ChartInfoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            ChartInfoListFragment chartFrag = new ChartInfoListFragment();
            chartFrag.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, chartFrag)
            .commit();
        }
        
	}
	

}
