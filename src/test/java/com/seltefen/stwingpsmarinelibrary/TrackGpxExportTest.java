/*
 * Records a two-fix track to the free tier's track file, selects it in the track manager and runs
 * the GPX export menu action. The exported file is then parsed with a namespace-aware parser and
 * checked for version, track name, point count, second point position and UTC time. The test also
 * checks the started intent: a chooser wrapping a multi-item send with one stream. It changes
 * JVM-wide state (default time zone, FileProvider's static cache, DisplayUtils' cached folder),
 * and an @After method restores the time zone.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.seltefen.stnmea.GpsFix;
import com.seltefen.track.NavTrack;
import com.seltefen.util.DisplayUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class TrackGpxExportTest {

	/**
	 * Elements are looked up with this namespace, so GPX written without it, or in another
	 * namespace, would not be found.
	 */
	private static final String GPX_NS = "http://www.topografix.com/GPX/1/1";
	/**
	 * Captured when the test object is built, before the test changes the default zone, and put
	 * back after each test.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/** A recorded track chosen in the track manager is exported as a GPX 1.1 file and shared. */
	@Test
	public void exportsSelectedTrackAsGpx() throws Exception {
		// A zone without daylight saving: the export must still give the fixes' UTC times.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Drops the folder cached by an earlier test so resolveExternalFilesDir resolves it anew
		// for this test's storage.
		DisplayUtils.externalFilesDir = null;
		File ext = DisplayUtils.resolveExternalFilesDir(ctx);
		// FileProvider keeps its roots in a static cache; an earlier test's storage folder is gone.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static field, reached by reflection; clearing it makes FileProvider
		// read its roots again.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();

		// Time in epoch milliseconds; the second fix is 60000 ms, one minute, later.
		long t0 = 1700000000000L;
		// The file the free tier records to (MainActivity), the one the track manager lists then.
		NavTrack track = new NavTrack("WinGPSMLTrackFile.trk");
		track.name = "Harbour run";
		// Latitude and longitude go in as radians; the export is expected to write degrees,
		// checked to 1e-6 below.
		track.addPoint(new GpsFix(0f, 2f, Math.toRadians(52.5), Math.toRadians(4.25), t0));
		track.addPoint(new GpsFix(0f, 2f, Math.toRadians(52.51), Math.toRadians(4.26), t0 + 60000));
		// save() returns an empty string on success, so any other text is an error message and
		// fails here.
		assertEquals("", track.save());

		TrackManagerActivity activity = Robolectric.buildActivity(TrackManagerActivity.class).setup().get();
		ListView list = activity.findViewById(ResourceIds.Ids.track_list);
		// getView builds a row for position 0, and clicking it selects the one recorded track
		// before the export runs.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(ResourceIds.Ids.menu_trackmanager_exportgpx)));

		// The export must land under the external files directory with the track file's base name
		// and a .gpx extension.
		File gpx = new File(ext, "seltefen/gpx/WinGPSMLTrackFile.gpx");
		assertTrue(gpx.getPath(), gpx.isFile());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(gpx);
		Element root = doc.getDocumentElement();
		assertEquals(GPX_NS, root.getNamespaceURI());
		assertEquals("gpx", root.getLocalName());
		assertEquals("1.1", root.getAttribute("version"));
		Element trk = (Element) root.getElementsByTagNameNS(GPX_NS, "trk").item(0);
		assertEquals("Harbour run", trk.getElementsByTagNameNS(GPX_NS, "name").item(0).getTextContent());
		NodeList pts = trk.getElementsByTagNameNS(GPX_NS, "trkpt");
		assertEquals(2, pts.getLength());
		Element p1 = (Element) pts.item(1);
		assertEquals(52.51, Double.parseDouble(p1.getAttribute("lat")), 1e-6);
		assertEquals(4.26, Double.parseDouble(p1.getAttribute("lon")), 1e-6);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The expected text is formatted in UTC. If the export used the GMT+02:00 default zone,
		// its hour would be two ahead and fail.
		assertEquals(utc.format(new Date(t0 + 60000)), p1.getElementsByTagNameNS(GPX_NS, "time").item(0).getTextContent());

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The exported file is shared through a chooser that wraps a multi-item send; exactly one
		// stream, the GPX file, is attached.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}
}
