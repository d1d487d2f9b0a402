/*
 * Tests the chart manager screens on two generated test charts that setUp writes, registers and
 * loads before each test. One test selects a chart through the fragment's ChartGUID argument and
 * checks the result handed back to the activity. The other two write a small legend file byte by
 * byte into the chart directory, open the legend through the menu, and check the rows shown: two
 * rows on a dark pane for a whole file, and none for a file that ends inside its first text.
 */
package com.seltefen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartStorage;
import com.seltefen.chart.ChartTestSupport;
import com.seltefen.chart.Dkw2TestFiles;
import com.seltefen.dkwnew_zealand.StartApp;
import com.seltefen.stwingpsmarinelibrary.ChartManagerActivity;
import com.seltefen.stwingpsmarinelibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Each test starts from the state setUp builds: a fresh storage directory holding alpha.dkw2 and
 * beta.dkw2, both loaded by the chart manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartManagerFragmentTest {

	/**
	 * The chart whose uuid each test passes as ChartGUID, so it is the chart the screens select.
	 */
	private Dkw2TestFiles.Chart alpha;
	/**
	 * The storage directory from initStorage; the tests write author.lgd here as well as the
	 * charts.
	 */
	private File chartDir;

	@Before
	public void setUp() throws Exception {
		// Singletons such as ChartManager and ChartStorage outlive a single test, so they are
		// cleared before storage is set up again.
		ChartTestSupport.resetSingletons();
		Context ctx = RuntimeEnvironment.getApplication();
		chartDir = ChartTestSupport.initStorage(ctx);
		alpha = new Dkw2TestFiles.Chart();
		Dkw2TestFiles.Chart beta = new Dkw2TestFiles.Chart();
		// Beta is moved to 53.0 to 53.1 N, so it covers a different area from alpha, which keeps
		// the default bounds.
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

		// The list has one row per loaded chart, 2 here for alpha and beta, and the ChartGUID
		// argument has selected one of them.
		assertEquals(ChartManager.getInstance().getChartCount(), fragment.getListView().getCount());
		assertEquals(2, fragment.getListView().getCount());
		assertTrue(fragment.hasSelection());

		// The menu item is simulated by a RoboMenuItem holding only its id, so the fragment's
		// handler is called directly without a real menu.
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_chartmanager_center));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The default 0 would mean the extra is missing; 1 is what the centre action puts there.
		assertEquals(1, result.getIntExtra("chartManagerResult", 0));
		assertEquals(alpha.uuid.toString(), result.getStringExtra("chartManagerChart"));
	}

	/**
	 * In the chart manager, Legend shows the selected chart's legend in the side pane: its white
	 * section names stand on a dark pane.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void legendShowsOnADarkPane() throws Exception {
		// the legend file the chart names (its author): a main section with one sub section
		ByteBuffer legend = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		legend.put("LegendFileHeader".getBytes(StandardCharsets.US_ASCII)).putInt(0x01000000).putShort((short) 0);
		putString(legend, "Legend");
		legend.putInt(0).putInt(1);
		for (String name : new String[] { "Buoys", "Cardinal marks" }) {
			putString(legend, "");
			legend.putInt(0).putInt(-1).putInt(1);
			putString(legend, "English");
			putString(legend, name);
			legend.putInt(0).putInt(name.equals("Buoys") ? 1 : 0);
		}
		try (FileOutputStream out = new FileOutputStream(new File(chartDir, "author.lgd"))) {
			// Only legend.position() bytes are written, so the file ends where the data ends
			// rather than running on in zero bytes up to 512.
			out.write(legend.array(), 0, legend.position());
		}
		// author.lgd is written after setUp has loaded the charts, so the chart directory is
		// refreshed before a screen looks for the legend.
		ChartStorage.getInstance().getChartDir().refreshChildren(true);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartManagerActivity.class);
		intent.putExtra("ChartGUID", alpha.uuid.toString());
		ChartManagerActivity activity = Robolectric.buildActivity(ChartManagerActivity.class, intent).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_chartmanager_legend);
		// The menu click is handled through the main looper; idling lets the legend fragment be
		// added before findFragmentById looks it up.
		shadowOf(Looper.getMainLooper()).idle();

		LegendListFragment shown = (LegendListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragments_ChartInfo);
		ListView rows = shown.getListView();
		assertEquals(2, rows.getCount());
		assertEquals("Buoys", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());

		// png draws the laid-out window at its own size, writes
		// target/screens/chartmanager-legend.png, and returns the bitmap for the pixel check.
		Bitmap screen = StartApp.png(activity.getWindow().getDecorView(), "chartmanager-legend");
		// the pane below the rows is dark
		View pane = activity.findViewById(R.id.fragments_ChartInfo);
		int[] at = new int[2];
		pane.getLocationInWindow(at);
		// The sample is taken at the middle of the pane's width, 2 px above its bottom edge, so it
		// falls below the two rows.
		int below = screen.getPixel(at[0] + pane.getWidth() / 2, at[1] + pane.getHeight() - 2);
		// The red, green and blue values must add up to less than 192, an average under 64 per
		// channel: black gives 0 and passes, white gives 765 and fails.
		assertTrue(Integer.toHexString(below), Color.red(below) + Color.green(below) + Color.blue(below) < 3 * 64);
	}

	/**
	 * A legend file cut short in its first symbol's text opens the single-pane legend screen and
	 * the chart manager's legend pane with no rows, rather than rows of a half-read legend.
	 */
	@Test
	public void legendCutShortShowsNoRows() throws Exception {
		ByteBuffer legend = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		legend.put("LegendFileHeader".getBytes(StandardCharsets.US_ASCII)).putInt(0x01000000).putShort((short) 0);
		putString(legend, "Legend");
		legend.putInt(0).putInt(1);
		putString(legend, "");
		// a symbol (image 0) whose English text says 40 characters, of which 4 are there
		legend.putInt(0).putInt(0).putInt(1);
		putString(legend, "English");
		// The declared length is 40, but only the 4 bytes of "Buoy" follow, and the file ends
		// there.
		legend.putInt(40).put("Buoy".getBytes(StandardCharsets.ISO_8859_1));
		try (FileOutputStream out = new FileOutputStream(new File(chartDir, "author.lgd"))) {
			out.write(legend.array(), 0, legend.position());
		}
		ChartStorage.getInstance().getChartDir().refreshChildren(true);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.seltefen.stwingpsmarinelibrary.LegendActivity.class);
		intent.putExtra("ChartGUID", alpha.uuid.toString());
		Activity activity = Robolectric.buildActivity(com.seltefen.stwingpsmarinelibrary.LegendActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// No row views at all: a half-read symbol must not appear as a row.
		assertEquals(0, ((ListView) activity.findViewById(R.id.listViewLegend)).getChildCount());

		ChartManagerActivity manager = Robolectric.buildActivity(ChartManagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChartManagerActivity.class).putExtra("ChartGUID", alpha.uuid.toString())).setup().get();
		shadowOf(manager).clickMenuItem(R.id.menu_chartmanager_legend);
		shadowOf(Looper.getMainLooper()).idle();
		// Here the adapter's count is checked, so the pane also has no rows that are simply not
		// yet laid out.
		assertEquals(0, ((LegendListFragment) manager.getSupportFragmentManager().findFragmentById(R.id.fragments_ChartInfo)).getListView().getCount());
	}

	/**
	 * A string is written as a little-endian int length followed by its ISO-8859-1 bytes, one byte
	 * per character.
	 */
	private static void putString(ByteBuffer b, String s) {
		b.putInt(s.length()).put(s.getBytes(StandardCharsets.ISO_8859_1));
	}
}
