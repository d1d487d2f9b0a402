/*
 * Loads a test waterway network before each test, then starts the section-info and structure-info
 * activities under Robolectric. Each activity gets an intent whose extras name one reach or
 * element of that network by UUID, and the test checks the texts and visibility of the views it
 * fills. Three helpers read one TextView's text, test a view for GONE, and flatten every text
 * below a view into one "|"-separated string. That string lets a test search rows built at run
 * time with contains. The structure test reuses one intent and replaces its UUID extra to build a
 * second activity for another element.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltefen.util.UnitConverter;
import com.seltefen.waterway.WaterwayNetwork;
import com.seltefen.waterway.WaterwayNetworkTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DecimalFormatSymbols;

/**
 * The section and structure screens show what the loaded test network holds (see
 * NetworkTestFiles).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkInfoScreensTest {

	/**
	 * Set fresh in setUp for every test; the tests pick reaches and elements by index, so they
	 * depend on the order in which the test network stores them.
	 */
	private WaterwayNetwork network;

	@Before
	public void setUp() throws Exception {
		network = WaterwayNetworkTest.loadTestNetwork();
	}

	/**
	 * Casts the found view, so the id must name a TextView; an id not in the layout gives a
	 * NullPointerException rather than a failed assertion.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only GONE counts: a view that is INVISIBLE still takes space and returns false here.
	 */
	private static boolean gone(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.GONE;
	}

	/** All texts below a view, in layout order. */
	private static String texts(View v) {
		// A TextView ends the descent and contributes its text plus "|", so a group holding "Kolk
		// 1" and "12.00" yields "Kolk 1|12.00|". The trailing separator lets a test match a whole
		// text such as "Hele jaar|" rather than a prefix. Views that are neither TextView nor
		// ViewGroup add nothing.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	@Test
	public void sectionScreenShowsTheFairwayAtThePosition() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionInfoActivity.class);
		// Reach 0 of the test network, given by its UUID string, with a position along it in
		// metres.
		intent.putExtra("SectionInfoUUID", network.getReach(0).getUuid().toString());
		intent.putExtra("SectionInfoPos", 100.0);
		// Asks for speeds in metres per second, which the VMax assertion below formats with the
		// same unit symbol.
		intent.putExtra("SectionInfoUnitSpeed", UnitConverter.Unit.MPS.getCode());
		// setup() drives create, start and resume, so the views are filled before any assertion
		// reads them.
		Activity a = Robolectric.buildActivity(SectionInfoActivity.class, intent).setup().get();

		assertEquals("Noordkanaal", text(a, ResourceIds.Ids.SectionName));
		assertEquals("Testvaarweg", text(a, ResourceIds.Ids.FairwayName));
		// km 1.0 at the start node, 100 m further
		assertEquals("1" + new DecimalFormatSymbols().getDecimalSeparator() + "1 km", text(a, ResourceIds.Ids.SectionKm));
		// Built with the default-locale String.format, so the expected decimal separator matches
		// whatever the screen uses, e.g. "5.0" or "5,0".
		assertEquals(String.format("%.1f", 5.0f) + " " + UnitConverter.unitSymbol(UnitConverter.Unit.MPS),
				text(a, ResourceIds.Ids.SectionVMax));
		assertEquals(a.getString(ResourceIds.StringIds.sectioninfo_shippingrecreationonly),
				text(a, ResourceIds.Ids.SectionShippingClass));
		assertEquals("20", text(a, ResourceIds.Ids.SectionVHFSectorChannel));
		assertEquals("Sector A", text(a, ResourceIds.Ids.SectionVHFSectorCallsign));
		// For this reach the maximum-dimension and VHF-report containers must be hidden entirely,
		// not shown with empty values.
		assertTrue(gone(a, ResourceIds.Ids.ContainerSectionMaxDimensions));
		assertTrue(gone(a, ResourceIds.Ids.ContainerSectionVHFReport));
	}

	@Test
	public void structureScreenShowsLockAndBridge() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StructureInfoActivity.class);
		// Element 1 of the test network is the lock; element 0, used further down, is the bridge.
		intent.putExtra("StructureUUID", network.getElement(1).getUuid().toString());
		Activity a = Robolectric.buildActivity(StructureInfoActivity.class, intent).setup().get();

		assertEquals("Sluis Zuid", text(a, R.id.BridgeName));
		assertEquals(a.getString(R.string.structtype_lock), text(a, R.id.BridgeType));
		assertEquals(a.getString(R.string.mantype_nl_rijkswaterstaat), text(a, R.id.BridgeManType));
		assertEquals("RWS Oost", text(a, R.id.BridgeManName));
		assertEquals("18", text(a, R.id.BridgeVHFRadioChannel));
		String chamber = texts(a.findViewById(R.id.llStructurePassages));
		assertTrue(chamber, chamber.contains("Kolk 1"));
		// Two decimals in the default locale, e.g. "12.00" or "12,00", to match the chamber
		// dimension row.
		assertTrue(chamber, chamber.contains(String.format("%.2f", 12.0f)));
		String times = texts(a.findViewById(R.id.llStructureOperation));
		assertTrue(times, times.contains("Hele jaar|"));
		assertTrue(times, times.contains("09:00 - 18:00|"));
		// the screen scrolls to its last line
		View channel = a.findViewById(R.id.BridgeVHFRadioChannel);
		// The channel's parent is the column of lines and its parent must be the ScrollView, or
		// the cast throws. Scrolling by the column's full height is clamped to the bottom, and
		// getGlobalVisibleRect is true only if part of the channel view is then on screen.
		View lines = (View) channel.getParent();
		((ScrollView) lines.getParent()).scrollTo(0, lines.getHeight());
		assertTrue(channel.getGlobalVisibleRect(new Rect()));

		// putExtra replaces the UUID in the same intent, so the second activity shows element 0
		// instead of the lock.
		intent.putExtra("StructureUUID", network.getElement(0).getUuid().toString());
		a = Robolectric.buildActivity(StructureInfoActivity.class, intent).setup().get();
		assertEquals("Lage brug", text(a, R.id.BridgeName));
		assertEquals(a.getString(R.string.structtype_bridge), text(a, R.id.BridgeType));
		String passage = texts(a.findViewById(R.id.llStructurePassages));
		assertTrue(passage, passage.contains(a.getString(R.string.bridgetype_fixedspan) + "|"));
		assertTrue(passage, passage.contains("Smalle doorvaart|"));
		// The bridge has no VHF channel, so its whole container row must be GONE.
		assertTrue(gone(a, R.id.ContainerBridgeVHFRadioChannel));
	}
}
