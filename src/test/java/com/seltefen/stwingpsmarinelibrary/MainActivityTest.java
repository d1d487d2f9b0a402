package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.seltefen.dkwnew_zealand.StartApp;
import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The main screen once started: its drawer and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Rule
	public TemporaryFolder work = new TemporaryFolder();
	private StartApp start;

	@After
	public void tearDown() {
		if (start != null) {
			start.stop();
		}
	}

	/** Taps a drawer item as the user does: opens the drawer, then taps the item's button. */
	private void tapInDrawer(MainActivity main, int id) {
		main.findViewById(R.id.Mnu_btMenu).performClick();
		StartApp.settle(main);
		View item = main.findViewById(id);
		assertTrue(item.isShown());
		item.performClick();
		StartApp.settle(main);
	}

	/**
	 * Each item of the free app's drawer opens its screen, which shows and closes without a crash,
	 * and the main screen resumes after it. The track buttons record, pause and stop a track.
	 */
	@Test
	public void everyDrawerItemOpensItsScreen() throws Exception {
		start = StartApp.run(work.getRoot());
		MainActivity main = start.main.get();
		Object[][] items = {
				{ R.id.Mnu_btChart, ChartManagerActivity.class },
				{ R.id.Mnu_btShow, ShowOnChartDialog.class },
				{ R.id.Mnu_btWaypoint, WptManagerActivity.class },
				{ R.id.Mnu_btTrack, TrackManagerActivity.class },
				{ R.id.Mnu_btInstruments, InstrumentsFragmentActivity.class },
				{ R.id.Mnu_btSettings, SettingsFragmentsAdaptiveActivity.class },
				{ R.id.Mnu_btAbout, AboutDialog.class } };
		for (Object[] item : items) {
			shadowOf(start.app).clearNextStartedActivities();
			tapInDrawer(main, (Integer) item[0]);
			Intent next = shadowOf(start.app).getNextStartedActivity();
			assertNotNull("nothing opened for " + ((Class<?>) item[1]).getSimpleName(), next);
			assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());

			start.main.pause().stop();
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					(Class<? extends Activity>) item[1], next).setup();
			start.screen(screen.get(), "drawer-" + ((Class<?>) item[1]).getSimpleName());
			screen.pause().stop().destroy();
			shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
			start.main.restart().start().resume();
			StartApp.settle(main);
		}

		// the track buttons: record, pause, stop
		View record = main.findViewById(R.id.Mnu_CtrlbtRecord);
		tapInDrawer(main, R.id.Mnu_CtrlbtRecord);
		assertFalse(record.isEnabled());
		assertTrue(main.findViewById(R.id.Mnu_CtrlbtPause).isEnabled());
		tapInDrawer(main, R.id.Mnu_CtrlbtPause);
		tapInDrawer(main, R.id.Mnu_CtrlbtStop);
		assertTrue(record.isEnabled());
		assertFalse(main.findViewById(R.id.Mnu_CtrlbtStop).isEnabled());
	}
}
