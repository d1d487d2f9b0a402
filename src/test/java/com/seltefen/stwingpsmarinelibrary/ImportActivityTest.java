/*
 * Exports a waypoint, a route and a track from their manager screens, then brings them back
 * through ImportActivity, all under Robolectric. The test stores the three items and exports each
 * one. It reads the shared files through ImportActivity.readGpx to check their points. It then
 * deletes the originals, feeds each file to ImportActivity as a send intent, and reloads storage
 * to compare what returns with what was saved. The helpers find a screen's fragment, take the uri
 * from the chooser a screen started, and start an import.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gpxlib.writer.model.GpxDocument;
import com.seltefen.fragments.RteManagerFragment;
import com.seltefen.fragments.WptManagerFragment;
import com.seltefen.services.StService;
import com.seltefen.stnmea.GpsFix;
import com.seltefen.track.NavTrack;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.Waypoint2;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.WaypointTestFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    /** FileProvider keeps its share roots for the process, while each test has its own storage. */
    @Before
    @After
    public void forgetShareRoots() throws Exception {
        // The private static field is reached by reflection; if FileProvider has no field by this
        // name, getDeclaredField throws and every test fails before it runs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The manager, route and fix calls take radians, while the GPX documents read back hold
     * degrees, so the assertions below mix both units.
     */
    private static double rad(double degrees) {
        return Math.toRadians(degrees);
    }

    /**
     * Returns the first attached fragment of the type, or null if there is none. Callers
     * dereference the result at once, so a missing fragment fails with a NullPointerException.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        return null;
    }

    /** The file a screen shared: the chooser wraps a send intent with the shared file's uri. */
    private static Uri sharedFile(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each screen's
        // share is read once, straight after its export. If nothing was started, the next line
        // fails on null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the first stream is used; each export here shares a single file.
        return files.get(0);
    }

    private static void importShared(Uri file) {
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, file);
        // Only onCreate runs, so the import must be stored by the end of creation for the later
        // assertions to see it.
        Robolectric.buildActivity(ImportActivity.class, intent).create();
    }

    private static GpxDocument read(Uri file) throws Exception {
        // The application's resolver opens the FileProvider uri the screen shared, the same path
        // an importing app would use.
        return ImportActivity.readGpx(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(file));
    }

    /**
     * A waypoint, a route and a track are exported from their manager screens, removed, and the
     * shared files imported again: the GPX files hold their points, and the import brings back the
     * same waypoint, route and track (positions to the float precision of the export).
     */
    @Test
    public void exportedGpxImportsBackToTheSameWaypointRouteAndTrack() throws Exception {
        // Marks external storage as mounted, so code that checks the state before writing files
        // finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's id, which the track manager reads for the licence tier
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The same call runs again further down to read the manager back from storage after the
        // import.
        WaypointManager manager = WaypointTestFiles.start();
        Waypoint2 harbour = manager.createWaypoint(rad(52.1), rad(5.1), false);
        harbour.setName("Harbour");
        harbour.setSubname("Entrance");
        manager.saveWaypoint(harbour);
        Route route = manager.createRoute();
        route.setName("Trip");
        route.addWaypoint(rad(52.0), rad(5.0), "A");
        route.addWaypoint(rad(52.01), rad(5.0), "B");
        route.addWaypoint(rad(52.01), rad(5.02), "C");
        // The routes are written to storage before the route manager screen opens.
        manager.saveRoutes();
        // the free tier records into its one fixed track file, which is what its track manager lists
        NavTrack track = new NavTrack("WinGPSMLTrackFile.trk");
        track.name = "Morning";
        // The points step 0.001 degrees north and 60000 ms apart, for example i = 2 gives latitude
        // 52.002 at 1700000120000, the values checked after export and reload.
        for (int i = 0; i < 3; i++)
            track.addPoint(new GpsFix(0f, 5f, rad(52.0 + 0.001 * i), rad(5.0), 1700000000000L + 60000L * i));
        assertEquals("", track.save());

        WptManagerActivity wptScreen = Robolectric.buildActivity(WptManagerActivity.class).setup().get();
        WptManagerFragment wptManager = fragment(wptScreen, WptManagerFragment.class);
        ListView list = wptManager.getListView();
        // The list holds only Harbour, so checking row 0 exports just that waypoint.
        list.setItemChecked(0, true);
        wptManager.onOptionsItemSelected(new RoboMenuItem(ResourceIds.Ids.menu_wptmanager_export_gpx));
        Uri wptFile = sharedFile(wptScreen);

        // the route manager binds to the service (and does not use it)
        StService service = Robolectric.buildService(StService.class).get();
        // bindService gets this service's local binder, so the route manager's bind succeeds
        // without a running service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), StService.class), service.new LocalBinder());
        RteManagerActivity rteScreen = Robolectric.buildActivity(RteManagerActivity.class).setup().get();
        RteManagerFragment rteManager = fragment(rteScreen, RteManagerFragment.class);
        // Selects the route at position 0, the only stored route, before the export menu item acts
        // on it.
        rteManager.onListItemClick(rteManager.getListView(), null, 0, 0);
        rteManager.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rtemanager_export_gpx));
        Uri rteFile = sharedFile(rteScreen);

        TrackManagerActivity trackScreen = Robolectric.buildActivity(TrackManagerActivity.class).setup().get();
        ListView tracks = trackScreen.findViewById(ResourceIds.Ids.track_list);
        // A click on row 0 selects the one listed track for export.
        tracks.performItemClick(null, 0, 0);
        trackScreen.onOptionsItemSelected(new RoboMenuItem(ResourceIds.Ids.menu_trackmanager_exportgpx));
        Uri trackFile = sharedFile(trackScreen);

        GpxDocument wptGpx = read(wptFile);
        assertEquals(1, wptGpx.getWaypoints().size());
        assertEquals("Harbour", wptGpx.getWaypoints().get(0).getName());
        assertEquals(52.1, wptGpx.getWaypoints().get(0).getLatitude(), 1e-5);
        GpxDocument rteGpx = read(rteFile);
        assertEquals(3, rteGpx.getRoutes().get(0).getPoints().size());
        assertEquals(5.02, rteGpx.getRoutes().get(0).getPoints().get(2).getLongitude(), 1e-5);
        GpxDocument trackGpx = read(trackFile);
        assertEquals(3, trackGpx.getTracks().get(0).getPoints().size());
        assertEquals(52.002, trackGpx.getTracks().get(0).getPoints().get(2).getLatitude(), 1e-5);

        // With the originals gone, anything found afterwards must come from the import.
        manager.removeWaypoint(harbour.getGuid());
        manager.removeRoute(route.getUuid());
        NavTrack.deleteFile(track.getFileName());
        importShared(wptFile);
        importShared(rteFile);
        importShared(trackFile);

        // Reloads from storage, so the checks see what the import persisted, not what stays in
        // memory.
        manager = WaypointTestFiles.start();
        // The old guid is not found, so the waypoint comes back under a new identity and is looked
        // up through the user group instead.
        assertNull(manager.findWaypoint(harbour.getGuid()));
        Waypoint2 waypoint = manager.getUserGroup().getGeocaches().get(0);
        assertEquals("Harbour", waypoint.getName());
        assertEquals("Entrance", waypoint.getSubname());
        assertEquals(rad(52.1), waypoint.getLatitude(), 1e-7);
        assertEquals(rad(5.1), waypoint.getLongitude(), 1e-7);

        assertEquals(1, manager.getRoutes().size());
        Route imported = manager.getRoutes().get(0);
        assertEquals("Trip", imported.getName());
        assertEquals(3, imported.getWaypointCount());
        for (int i = 0; i < 3; i++) {
            // Labels and positions are compared per index, so the import must keep the waypoint
            // order A, B, C.
            assertEquals(route.getWaypoint(i).getLabel(false), imported.getWaypoint(i).getLabel(false));
            assertEquals(route.getWaypoint(i).getPosition().latitude, imported.getWaypoint(i).getPosition().latitude, 1e-7);
            assertEquals(route.getWaypoint(i).getPosition().longitude, imported.getWaypoint(i).getPosition().longitude, 1e-7);
        }

        // an imported track is saved under its own name
        NavTrack loaded = NavTrack.load("Morning.trk");
        assertNotNull(loaded);
        assertEquals("Morning", loaded.name);
        assertEquals(3, loaded.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(track.pointAt(i).getLatitude(), loaded.pointAt(i).getLatitude(), 1e-7);
            // A tolerance of 1000 ms allows the time to lose sub-second precision on the round
            // trip.
            assertEquals(track.pointAt(i).getTime(), loaded.pointAt(i).getTime(), 1000);
        }
    }
}
