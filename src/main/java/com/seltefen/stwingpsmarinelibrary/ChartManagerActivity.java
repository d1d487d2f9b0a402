/*
 * Hosts a ViewPager with pages for chart sets and charts, plus a download page placed first on
 * builds where the resource pid is -1 and module is 999. The start page is requested as download
 * when no charts exist, as charts when a ChartGUID extra is present, and as sets otherwise. The
 * extra reaches only the charts page fragment. The page listener refreshes the charts list when
 * that page is selected. In layouts with a chart info panel, it hides the panel when scrolling
 * stops on the charts page with nothing selected. The adapter records each page's fragment tag,
 * which getExistingFragment looks up by page type.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltefen.chart.ChartManager;
import com.seltefen.fragments.AvailableChartSetsFragment;
import com.seltefen.fragments.ChartManagerFragment;
import com.seltefen.fragments.ChartSetsFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity with pages for chart sets, charts and, optionally, chart downloads.
 *
 */
public class ChartManagerActivity extends FragmentActivity {

	private ChartPagerAdapter adapter;
	private boolean hasChartInfo;
	private ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTheme(R.style.AppBaseTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart_manager);
		
		setupActionBar();		

		// Check for extra param
		
		final String chartGuid = getIntent().getStringExtra("ChartGUID");

		// True only when the inflated layout includes the chart info container, and the scroll
		// listener uses it to decide whether to touch that panel.
		hasChartInfo = (findViewById(R.id.fragments_ChartInfo) != null);
		
		FragmentManager fm = getSupportFragmentManager();
		pager = (ViewPager)findViewById(R.id.chartManager_Pager);
		Bundle args = new Bundle();
				
		// chartGuid may be null. The bundle is passed to the charts fragment either way.
		args.putString("ChartGUID", chartGuid);
		
		adapter = new ChartPagerAdapter(this, fm, args);
		
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			
			@Override
			public void onPageSelected(int position) {
				
				// Compares page types rather than positions, because the charts page sits at
				// position 1 with two pages and at position 2 with three.
				if (adapter.getPageType(position) == CHART_TYPE_CHARTS) {
					
					ChartManagerFragment frag = (ChartManagerFragment)adapter.getExistingFragment(CHART_TYPE_CHARTS);
					if (frag != null) {
						frag.refreshList();
					}
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int index) {
				
				final int curPage = pager.getCurrentItem();

				if (hasChartInfo && adapter.getPageType(curPage) == CHART_TYPE_CHARTS) {

					// 0 is ViewPager.SCROLL_STATE_IDLE, so the panel is checked only once
					// scrolling has settled.
					if (index == 0) {

						// Hide the info panel when the charts page has no selection

						ChartManagerFragment frag = (ChartManagerFragment)adapter.getExistingFragment(CHART_TYPE_CHARTS);
						if (frag != null && !frag.hasSelection()) {
							FrameLayout fl = (FrameLayout)findViewById(R.id.fragments_ChartInfo);
							if (fl.getVisibility() == View.VISIBLE) {
								fl.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
		
		final int setsCount = ChartManager.getInstance().getChartCount();
		
		if (setsCount == 0) {
			pager.setCurrentItem(adapter.getPositionOf(CHART_TYPE_DOWNLOAD));
		} else {
			if (chartGuid != null) {
				pager.setCurrentItem(adapter.getPositionOf(CHART_TYPE_CHARTS));
			} else {
				pager.setCurrentItem(adapter.getPositionOf(CHART_TYPE_SETS));
			}
		}
	}

	/**
	 * Set up the {@link android.app.ActionBar}, if the API is available.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// The action bar Up button is only available from API 11 (Honeycomb) onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Show the Up button in the action bar.
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	/**
	 * Page type codes that are stored in pageTypes. They are not page positions.
	 */
	private static final int CHART_TYPE_SETS = 0;
	private static final int CHART_TYPE_CHARTS = 1;
	private static final int CHART_TYPE_DOWNLOAD = 2;
	
	
	public class ChartPagerAdapter extends FragmentPagerAdapter {
		
		private Map<Integer, String> fragmentTags;
		private FragmentManager fragmentManager;
		private Context context;
		private Bundle args;
		private boolean hasDownloadTab;
		
		private int[] pageTypes;
		

		public ChartPagerAdapter(Context context, FragmentManager fragmentManager, Bundle args) {
			
			super(fragmentManager);
			
			this.fragmentManager = fragmentManager;
			
			fragmentTags = new HashMap<Integer, String>();
			this.context = context;
			this.args = args;
						
			int pid = this.context.getResources().getInteger(R.integer.pid);
			int module = this.context.getResources().getInteger(R.integer.module);
			
			// The download page exists only for this pid and module pair. Every other build gets
			// just sets and charts.
			hasDownloadTab = (pid == -1 && module == 999);
			
			if (hasDownloadTab) {
				
				// With the download page first, sets and charts move to positions 1 and 2.
				pageTypes = new int[3];
				pageTypes[0] = CHART_TYPE_DOWNLOAD;
				pageTypes[1] = CHART_TYPE_SETS;
				pageTypes[2] = CHART_TYPE_CHARTS;
				
			} else {
			
				pageTypes = new int[2];
				pageTypes[0] = CHART_TYPE_SETS;
				pageTypes[1] = CHART_TYPE_CHARTS;
			}
		}
		
		@Override
		public int getCount() {
			// Must match the length of pageTypes, which is 3 or 2 for the same flag.
			return hasDownloadTab ? 3 : 2;
		}

		@Override
		public Fragment getItem(int position) {
			
			int type = pageTypes[position];
			
			if (type == CHART_TYPE_DOWNLOAD) {
				// The download and sets fragments get no arguments. Only the charts fragment
				// receives args, which carries ChartGUID.
				return Fragment.instantiate(context, AvailableChartSetsFragment.class.getName(), null);
			} else if (type == CHART_TYPE_SETS) {
				return Fragment.instantiate(context, ChartSetsFragment.class.getName(), null);
			} else {
				final Fragment f = Fragment.instantiate(context, ChartManagerFragment.class.getName(), null);
				f.setArguments(args);
				return f;
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either a new fragment or one the FragmentManager already holds under
			// its tag. Recording the tag here covers both cases, including fragments restored
			// after recreation.
			Object o = super.instantiateItem(container, position);
			if (o instanceof Fragment) {
				Fragment f = (Fragment)o;
				String tag = f.getTag();
				fragmentTags.put(position, tag);
			}
			
			return o;
		}
		
		public Fragment getExistingFragment(int type) {
			
			int pos = Arrays.binarySearch(pageTypes, type);
			// There is no tag for pages not yet instantiated, so null is returned and callers
			// check for it.
			String tag = fragmentTags.get(pos);
			if (tag == null) {
				return null;
			} else {
				return fragmentManager.findFragmentByTag(tag);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Uses the enclosing activity's resources.
			Resources res = getResources();
			int type = pageTypes[position];
			if (type == CHART_TYPE_SETS) {
				return res.getString(R.string.chartmanager_tab_sets);
			} else if (type == CHART_TYPE_DOWNLOAD) {
				return res.getString(R.string.chartmanager_tab_download);
			} else {
				return res.getString(R.string.chartmanager_tab_charts);
			}
		}
		
		public int getPositionOf(int type) {
			return Arrays.binarySearch(pageTypes, type);
		}

		public int getPageType(int position){
			return pageTypes[position];
		}
	}
}
