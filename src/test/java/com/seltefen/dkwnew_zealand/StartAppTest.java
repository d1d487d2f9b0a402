package com.seltefen.dkwnew_zealand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.stwingpsmarinelibrary.ResourceIds;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: from the launcher through the permission, sign-in and chart download to the main
 * screen with the chart drawn, the NMEA position on the HUD and the drawer opened. This is also
 * the README's start command: mvn -B test -Dtest=StartAppTest (PNGs in target/screens/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Rule
	public TemporaryFolder work = new TemporaryFolder();
	private StartApp start;

	@After
	public void tearDown() {
		if (start != null) {
			start.stop();
		}
	}

	@Test
	public void launcherReachesTheMainScreenWithChartPositionAndDrawer() throws Exception {
		start = StartApp.run(work.getRoot(), "start");
		MainActivity main = start.main.get();
		start.screen(main, "main");
		// the user taps the follow button: the map goes to the boat and the chart under it
		main.findViewById(ResourceIds.Ids.Mnu_btCenter).performClick();
		StartApp.settle(main);
		start.screen(main, "main-follow");
		assertEquals(1, start.serviceStarts);
		String position = ((TextView) main.findViewById(ResourceIds.Ids.hudInfoLayoutValuePos)).getText().toString();
		assertTrue(position, position.contains("52"));

		main.findViewById(ResourceIds.Ids.Mnu_btMenu).performClick();
		StartApp.settle(main);
		start.screen(main, "main-drawer");
		assertTrue(main.drawerLayout.isDrawerOpen(main.findViewById(ResourceIds.Ids.left_drawer)));
	}
}
