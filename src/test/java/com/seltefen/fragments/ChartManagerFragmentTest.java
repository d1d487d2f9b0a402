package com.seltefen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartTestSupport;
import com.seltefen.chart.Dkw2TestFiles;
import com.seltefen.stwingpsmarinelibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChartManagerFragmentTest {

	private Dkw2TestFiles.Chart alpha;

	@Before
	public void setUp() throws Exception {
		ChartTestSupport.resetSingletons();
		Context ctx = RuntimeEnvironment.getApplication();
		File chartDir = ChartTestSupport.initStorage(ctx);
		alpha = new Dkw2TestFiles.Chart();
		Dkw2TestFiles.Chart beta = new Dkw2TestFiles.Chart();
		beta.lat0 = 53.0;
		beta.lat1 = 53.1;
		Dkw2TestFiles.write(chartDir, "alpha.dkw2", alpha);
		Dkw2TestFiles.write(chartDir, "beta.dkw2", beta);
		ChartTestSupport.registerFiles("alpha.dkw2", "beta.dkw2");
		ChartTestSupport.load(ctx);
	}

	/** The chart manager lists the loaded charts and hands the chosen one back to be centred on. */
	@Test
	public void listsChartsAndReturnsTheChartToCentreOn() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ChartManagerFragment fragment = new ChartManagerFragment();
		Bundle args = new Bundle();
		args.putString("ChartGUID", alpha.uuid.toString());
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		assertEquals(ChartManager.getInstance().getChartCount(), fragment.getListView().getCount());
		assertEquals(2, fragment.getListView().getCount());
		assertTrue(fragment.hasSelection());

		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chartmanager_center));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(1, result.getIntExtra("chartManagerResult", 0));
		assertEquals(alpha.uuid.toString(), result.getStringExtra("chartManagerChart"));
	}
}
