/*
 * Loads the network that NetworkTestFiles writes and checks what the reader builds from it. load()
 * gives WaterwayNetwork.recreate a main-thread handler that records message codes, runs until a
 * message arrives, and requires that message to be 110 with loading finished. loadTestNetwork()
 * first resets singletons and storage and writes the version 3 file at the app's network path. The
 * tests check counts, reaches, route records and structures for each file version, the lock's
 * opening times around Easter Monday 2024, and that a missing file sends no message.
 */
package com.seltefen.waterway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltefen.chart.ChartTestSupport;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.doc.values.IntValue;
import com.seltefen.doc.values.StringValue;
import com.seltefen.purchase.ActivationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WaterwayNetworkTest {

	/**
	 * Loads a network file the way MainActivity does and waits for its message 110.
	 */
	public static WaterwayNetwork load(String path) throws Exception {
		final List<Integer> done = new ArrayList<Integer>();
		Handler handler = recordingHandler(done);
		// The network object is returned before its load ends, so isLoading is checked only after
		// the message has come.
		WaterwayNetwork network = WaterwayNetwork.recreate(path, handler);
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !done.isEmpty();
			}
		});
		// The first recorded message must be 110, and any other code fails here.
		assertEquals(110, (int) done.get(0));
		assertFalse(network.isLoading());
		return network;
	}

	/** A main-thread handler that records the what of every message it gets. */
	private static Handler recordingHandler(final List<Integer> done) {
		// Because it is bound to the main looper, the handler gets messages only while the test
		// runs that looper, as waitFor does.
		return new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				done.add(msg.what);
				// Returning true marks the message as handled, so the Handler's own handleMessage
				// is not called.
				return true;
			}
		});
	}

	/** Writes the test network (version 3) at the app's network path and loads it. */
	public static WaterwayNetwork loadTestNetwork() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ChartTestSupport.resetSingletons();
		ChartTestSupport.initStorage(ctx);
		File file = new File(ActivationManager.getInstance().getNetworkPath(ctx, true));
		// The writer opens a FileOutputStream on this path, and that needs the folder to exist.
		file.getParentFile().mkdirs();
		NetworkTestFiles.write(file, 3);
		return load(file.getPath());
	}

	/** Stores an activation code of the inland Netherlands region. */
	public static void storeInlandCode() {
		// According to the assertion in the first test, this product and module pair resolves to
		// the INLAND_NETHERLANDS region flags.
		ActivationManager.ActivationCode stored = new ActivationManager.ActivationCode();
		stored.productId = 196675;
		stored.moduleId = 1;
		stored.code = "NETWORK";
		stored.enabled = true;
		ActivationManager.getInstance().saveActivationCode(stored);
	}

	@Test
	public void networkFileOfEachVersionLoadsFairwaysNodesAndStructures() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ChartTestSupport.resetSingletons();
		ChartTestSupport.initStorage(ctx);
		// The network is loaded only when a stored activation code covers a region.
		storeInlandCode();
		ActivationManager.ActivationCode code = new ActivationManager.ActivationCode();
		// Index 0 is read back to check that the stored code is the one that resolves to the
		// inland region.
		ActivationManager.getInstance().loadActivationCode(0, code);
		assertEquals(RegionFlags.INLAND_NETHERLANDS, RegionFlags.findFlags(code.productId, code.moduleId));

		File file = new File(ActivationManager.getInstance().getNetworkPath(ctx, true));
		file.getParentFile().mkdirs();
		// The same file is overwritten for each version and loaded anew, so every version must
		// give the same network.
		for (int version = 1; version <= 3; version++) {
			NetworkTestFiles.write(file, version);
			WaterwayNetwork network = load(file.getPath());
			String v = "version " + version;

			assertEquals(v, 5, network.junctionCount());
			assertEquals(v, 5, network.reachCount());
			assertEquals(v, 2, network.elementCount());
			// J1 is the end of R0 and the start of both R1 and R2.
			assertEquals(v, 3, network.getJunction(1).reachCount());

			Fairway r0 = network.getReach(0);
			assertEquals(v, "Noordkanaal", r0.getTitle());
			// R0 runs from J0 to J1, and getRegion and getZone return those same two junction
			// objects.
			assertSame(v, network.getJunction(0), r0.getRegion());
			assertSame(v, network.getJunction(1), r0.getZone());
			// R1 is the one reach written with region value 4; the others carry 3.
			assertEquals(v, RegionFlags.Region2.INLANDBELGIUMLUXEMBURG, network.getReach(1).getStyle());
			// the route holds the five reaches as fairways and its two records as regulations
			Route route = r0.getProfile();
			assertEquals(v, "Testvaarweg", route.getName());
			assertEquals(v, 5, route.objectCount());
			assertEquals(v, 2, route.sectionCount());

			// R0's section refers to the route's VHF sector and shipping class
			IntValue number = new IntValue();
			StringValue name = new StringValue();
			// 100 m lies inside R0's single section, which runs its whole length of about 687 m
			// and lists route records 0 and 1.
			assertTrue(v, r0.findVhfSector(100, number, name));
			assertEquals(v, 20, number.getValue());
			assertEquals(v, "Sector A", name.getValue());
			IntValue shippingClass = new IntValue();
			assertTrue(v, r0.findShippingClassAt(100, shippingClass));
			assertEquals(v, 1, shippingClass.getValue());
			assertEquals(v, NetworkTestFiles.SPEED, r0.speedAt(100), 0.0f);

			// the zero-length sections carry the structures
			Bridge bridge = (Bridge) network.getElement(0);
			// getSegment(1) is the zero-length middle section, which the writer gives element 0 on
			// R1 and element 1 on R4.
			assertSame(v, bridge, network.getReach(1).getSegment(1).getMark());
			assertEquals(v, "Lage brug", bridge.getDescription());
			assertEquals(v, 1, bridge.getOpeningCount());
			assertEquals(v, 8.0f, bridge.getOpening(0).getWidth(), 0.0f);
			// The upstream level of the single opening holds the 2 m clearance.
			assertEquals(v, NetworkTestFiles.BRIDGE_CLEARANCE, bridge.getOpening(0).getUpstream().height, 0.0f);
			Lock lock = (Lock) network.getElement(1);
			assertSame(v, lock, network.getReach(4).getSegment(1).getMark());
			assertEquals(v, "Sluis Zuid", lock.getDescription());
			assertEquals(v, "18", lock.getVhfRadioChannel());
			assertEquals(v, 1, lock.getChamberCount());
			assertEquals(v, 1, lock.getScheduleCount());
			// Version 3 writes the administrator in a block after the route, and versions 1 and 2
			// write it inside the location; both must give the same name and authority.
			assertEquals(v, "RWS Oost", lock.getFeatureName());
			assertEquals(v, NavigationMark.Authority.NL_RIJKSWATERSTAAT, lock.getFeatureAuthority());

			// Starting at -1 ensures that the 1 below was written by the lookup.
			IntValue index = new IntValue(-1);
			assertTrue(v, network.findElementIndex(lock.getUuid(), index));
			assertEquals(v, 1, index.getValue());
			WaterwayNetwork.NearestHit hit = network.findNearest(NetworkTestFiles.junction(3));
			// J3 is the shared end of R2 and R3, so either one may be reported as nearest.
			assertTrue(v, hit.reach == network.getReach(2) || hit.reach == network.getReach(3));
		}
	}

	@Test
	public void lockOpeningTimeOnAHolidayFollowsItsHolidayRule() throws Exception {
		WaterwayNetwork network = loadTestNetwork();
		Lock lock = (Lock) network.getElement(1);
		ParkingDecision decision = new ParkingDecision();
		DoubleValue wait = new DoubleValue();

		// Tuesday 2 April 2024, 08:00: the lock opens at 09:00 as on every day
		assertTrue(lock.findAllowedTime(decision, wait, time(2024, 4, 2, 8), 86400, false));
		// From 08:00 to the 09:00 opening is 3600 s; the limit argument of 86400 s is one day.
		assertEquals(3600, wait.getValue(), 0.0);
		// On an ordinary day the daily schedule decides, and no regulation is set.
		assertNull(decision.regulation);
		assertNotNull(decision.schedule);

		// Easter Monday 1 April 2024, 08:00: the holiday rule opens it only at 12:00
		assertTrue(lock.findAllowedTime(decision, wait, time(2024, 4, 1, 8), 86400, false));
		// From 08:00 to the holiday's 12:00 opening is 4 × 3600 s.
		assertEquals(4 * 3600, wait.getValue(), 0.0);
		// On the holiday the rule takes the schedule's place: regulation is set and schedule is
		// cleared, so the reused decision is rewritten on each call.
		assertNotNull(decision.regulation);
		assertNull(decision.schedule);

		// and after 14:00 it does not open again that day
		assertFalse(lock.findAllowedTime(decision, wait, time(2024, 4, 1, 15), 86400, false));

		// a limit of a few hours still finds the 09:00 opening of that day
		assertTrue(lock.findAllowedTime(decision, wait, time(2024, 4, 2, 8), 4 * 3600, false));
		// A 4-hour limit is 14400 s, so the 3600 s wait still fits.
		assertEquals(3600, wait.getValue(), 0.0);
	}

	@Test
	public void missingNetworkFileIsNotReportedAsLoaded() throws Exception {
		final List<Integer> done = new ArrayList<Integer>();
		Handler handler = recordingHandler(done);
		File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.dat");
		// A path in the cache folder that is never written.
		final WaterwayNetwork network = WaterwayNetwork.recreate(missing.getPath(), handler);
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !network.isLoading();
			}
		});
		// Loading may end before a message is queued, so the looper is drained before checking
		// that nothing came.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.isEmpty());
	}

	private static long time(int year, int month, int day, int hour) {
		// GregorianCalendar months start at 0, hence month - 1; the time is in the default time
		// zone.
		return new GregorianCalendar(year, month - 1, day, hour, 0).getTimeInMillis();
	}
}
