/*
 * Robolectric tests of the chart catalogue. Each test clears the singletons, writes two small
 * chart files (Alpha and Beta), registers them for the test product and loads them as
 * ChartTestSupport does. The tests then check chart counts, position lookups, visibility kept
 * across a simulated restart, selection by a collection file, overlap parents, and the handling of
 * an unreadable file.
 */
package com.seltefen.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.seltefen.util.LatLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChartManagerTest {

	private Context ctx;
	private File chartDir;
	private Dkw2TestFiles.Chart alpha;
	private Dkw2TestFiles.Chart beta;

	@Before
	public void setUp() throws Exception {
		// Clearing the singletons first keeps earlier tests from leaking state into this one.
		ChartTestSupport.resetSingletons();
		ctx = RuntimeEnvironment.getApplication();
		chartDir = ChartTestSupport.initStorage(ctx);
		alpha = new Dkw2TestFiles.Chart();
		alpha.title = "Alpha";
		beta = new Dkw2TestFiles.Chart();
		beta.title = "Beta";
		// Beta is moved to latitudes 53.0 to 53.1, while Alpha keeps the Chart defaults.
		beta.lat0 = 53.0;
		beta.lat1 = 53.1;
		Dkw2TestFiles.write(chartDir, "alpha.dkw2", alpha);
		Dkw2TestFiles.write(chartDir, "beta.dkw2", beta);
	}

	@Test
	public void chartsWrittenByTheTestLoadIntoTheCatalogue() throws Exception {
		ChartTestSupport.registerFiles("alpha.dkw2", "beta.dkw2");
		Message done = ChartTestSupport.load(ctx);

		ChartManager manager = ChartManager.getInstance();
		// In these tests arg2 is 0 when both files are readable and 1 when one file is unreadable.
		assertEquals(0, done.arg2);
		assertEquals(2, manager.getChartCount());
		assertEquals("Alpha", manager.findChartByGuid(alpha.uuid).getOwner().getLayer().getInfo().getTitle());
		// Both charts fall into a single state entry whose count is 2.
		assertEquals(1, manager.getChartStates().size());
		assertEquals(2, manager.getChartStates().get(0).count);
		// position lookups go through each chart's calibration
		ChartNode beta = manager.findChartByGuid(this.beta.uuid);
		// Latitude 53.05 lies inside Beta's 53.0 to 53.1, so Beta is found. At 52.5 the test
		// expects no chart at all.
		assertSame(beta, manager.findNearestChart(new LatLong(Math.toRadians(53.05), Math.toRadians(4.1))));
		assertNull(manager.findNearestChart(new LatLong(Math.toRadians(52.5), Math.toRadians(4.1))));
	}

	@Test
	public void visibilitySurvivesARestart() throws Exception {
		ChartTestSupport.registerFiles("alpha.dkw2", "beta.dkw2");
		ChartTestSupport.load(ctx);
		ChartManager.getInstance().findChartByGuid(alpha.uuid).setActive(false);
		// The save runs in the background, so the test polls the database until Alpha's inviewer
		// column reads 0.
		ChartManager.getInstance().startSave(new ChartDatabaseHelper(ctx));
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return storedActive(alpha.uuid) == 0;
			}
		});

		// a new process: nothing in memory, the same files and database
		ChartTestSupport.resetSingletons();
		// Storage and licences are set up again because resetSingletons also cleared ChartStorage
		// and ActivationManager.
		ChartTestSupport.initStorage(ctx);
		ChartTestSupport.load(ctx);

		assertEquals(2, ChartManager.getInstance().getChartCount());
		assertFalse(ChartManager.getInstance().findChartByGuid(alpha.uuid).isActive());
		assertTrue(ChartManager.getInstance().findChartByGuid(beta.uuid).isActive());
	}

	private int storedActive(UUID uuid) {
		ChartDatabaseHelper helper = new ChartDatabaseHelper(ctx);
		Cursor c = helper.getReadableDatabase().query("dkw2charts", new String[] { "inviewer" }, "chartguid = ?",
				new String[] { uuid.toString() }, null, null, null);
		try {
			// Returns -1 while no row exists for the uuid, so the wait continues until the row is
			// written with 0.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
			helper.close();
		}
	}

	/** A new collection file selects the active charts once; a later reload leaves the user's choice. */
	@Test
	public void collectionFileSelectsTheActiveChartsOnce() throws Exception {
		Dkw2TestFiles.writeCollection(chartDir, "sel.collection", beta.uuid);
		ChartTestSupport.registerFiles("alpha.dkw2", "beta.dkw2", "sel.collection");
		ChartTestSupport.load(ctx);
		ChartManager manager = ChartManager.getInstance();

		// The active states are checked after a reload with the same product and module.
		manager.reloadCharts(ChartTestSupport.PID, ChartTestSupport.MODULE);
		assertFalse(manager.findChartByGuid(alpha.uuid).isActive());
		assertTrue(manager.findChartByGuid(beta.uuid).isActive());

		manager.findChartByGuid(alpha.uuid).setActive(true);
		// This second reload must keep the active flag that was set on Alpha by hand.
		manager.reloadCharts(ChartTestSupport.PID, ChartTestSupport.MODULE);
		assertTrue(manager.findChartByGuid(alpha.uuid).isActive());
	}

	/** Repeated overlap passes leave each of two overlapping charts with the other as its one parent. */
	@Test
	public void repeatedOverlapPassesKeepOneParentPerChart() throws Exception {
		// Beta is moved so that it overlaps Alpha.
		beta.lat0 = 52.05;
		beta.lat1 = 52.15;
		Dkw2TestFiles.write(chartDir, "beta.dkw2", beta);
		ChartTestSupport.registerFiles("alpha.dkw2", "beta.dkw2");
		ChartTestSupport.load(ctx);
		ChartManager manager = ChartManager.getInstance();

		// A second pass must not add a duplicate parent on top of the first pass's result.
		manager.updateOverlaps();
		manager.updateOverlaps();
		assertEquals(1, manager.getCharts().get(0).getParentCount());
		assertEquals(1, manager.getCharts().get(1).getParentCount());
	}

	/** An unreadable chart file is reported after the load, and the retry deletes it. */
	@Test
	public void unreadableChartIsReportedAndRemovedOnRetry() throws Exception {
		File broken = new File(chartDir, "broken.dkw2");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			// Writes bytes that are not a chart file, so the reader fails on this file.
			out.write("not a chart file at all".getBytes("US-ASCII"));
		}
		ChartTestSupport.registerFiles("alpha.dkw2", "broken.dkw2");
		Message done = ChartTestSupport.load(ctx);

		assertEquals(1, done.arg2);
		assertEquals(1, ChartManager.getInstance().getChartCount());
		// This retry deletes the unreadable file and leaves the readable Alpha file in place.
		ChartManager.getInstance().refreshCharts();
		assertFalse(broken.exists());
		assertTrue(new File(chartDir, "alpha.dkw2").exists());
	}
}
