/*
 * Robolectric tests of the waypoint info screen and the waypoint manager. Each test creates
 * waypoints through the WaypointManager that WaypointTestFiles.start() returns, then opens an
 * activity with the waypoint's GUID in the "WptGUID" extra and checks views, menus or stored
 * values. Calling WaypointTestFiles.start() again gives a new manager that reads what was saved,
 * which is how a test checks that a change survives a restart. Positions go through the manager in
 * radians, so typed degree-minute text is compared against Math.toRadians of the same degrees.
 */
package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltefen.fragments.WptManagerFragment;
import com.seltefen.waypoint.Waypoint2;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.WaypointTestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WptsActivityTest {

    /**
     * A waypoint without a name is stored with an empty name (the column may not be null) and its
     * info screen shows the no-name text in its place.
     */
    @Test
    public void waypointWithoutNameIsStoredAndShownAsNoName() throws Exception {
        WaypointManager manager = WaypointTestFiles.start();
        Waypoint2 created = manager.createWaypoint(0.9076, 0.0873, false);
        // The name is cleared after creation and before the save, so the save itself has to turn
        // null into the empty string.
        created.setName(null);
        manager.saveWaypoint(created);

        // A second start() replaces this manager, so findWaypoint reads the saved record and not
        // the object still in memory.
        manager = WaypointTestFiles.start();
        Waypoint2 waypoint = manager.findWaypoint(created.getGuid());
        assertEquals("", waypoint.getName());

        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WptsActivity.class).putExtra("WptGUID", waypoint.getGuid().toString());
        // setup() takes the activity through create, start and resume, so the name view is filled
        // before it is read.
        WptsActivity activity = Robolectric.buildActivity(WptsActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.textViewWptName);
        assertEquals(app.getString(R.string.text_no_name), name.getText().toString());
    }

    /** The screen for a waypoint that is no longer stored opens, its menu with Edit off. */
    @Test
    public void screenForAMissingWaypointOpensWithEditOff() throws Exception {
        WaypointTestFiles.start();
        Context app = RuntimeEnvironment.getApplication();
        // A random GUID that no waypoint has, so the screen opens with nothing to show.
        Intent intent = new Intent(app, WptsActivity.class).putExtra("WptGUID", UUID.randomUUID().toString());
        WptsActivity activity = Robolectric.buildActivity(WptsActivity.class, intent).setup().get();
        Menu menu = new RoboMenu(activity);
        // Create comes before prepare, as the framework calls them: prepare can only switch items
        // that create has added to the menu.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_wpts_edit).isEnabled());
    }

    /**
     * A position typed on the waypoint's screen, and on the waypoint manager's info page, is
     * stored: after a restart each waypoint is at its typed position.
     */
    @Test
    public void editedPositionIsThereAfterARestart() throws Exception {
        WaypointManager manager = WaypointTestFiles.start();
        Waypoint2 first = manager.createWaypoint(0.9076, 0.0873, false);
        Waypoint2 second = manager.createWaypoint(0.9076, 0.0873, false);
        Context app = RuntimeEnvironment.getApplication();
        editPosition(Robolectric.buildActivity(WptsActivity.class, new Intent(app, WptsActivity.class)
                .putExtra("WptGUID", first.getGuid().toString())).setup().get(), "52°02.000'N", "4°05.000'E");
        // With ShowInfo the manager opens on the info page of the waypoint named in WptGUID, so
        // the same edit helper works on both screens.
        editPosition(Robolectric.buildActivity(WptManagerActivity.class, new Intent(app, WptManagerActivity.class)
                .putExtra("ShowInfo", true).putExtra("WptGUID", second.getGuid().toString())).setup().get(),
                "52°03.000'N", "4°06.000'E");

        manager = WaypointTestFiles.start();
        Waypoint2 waypoint = manager.findWaypoint(first.getGuid());
        // 52°02.000' is 52 + 2/60 = 52.0333... degrees; one minute is about 2.9e-4 radians, so the
        // 1e-9 tolerance allows rounding and nothing more.
        assertEquals(Math.toRadians(52 + 2 / 60.0), waypoint.getLatitude(), 1e-9);
        assertEquals(Math.toRadians(4 + 5 / 60.0), waypoint.getLongitude(), 1e-9);
        waypoint = manager.findWaypoint(second.getGuid());
        assertEquals(Math.toRadians(52 + 3 / 60.0), waypoint.getLatitude(), 1e-9);
        assertEquals(Math.toRadians(4 + 6 / 60.0), waypoint.getLongitude(), 1e-9);
    }

    /**
     * A waypoint removed while the waypoint manager has it selected: once the list reloads, nothing
     * is selected and the menu is prepared without it.
     */
    @Test
    public void removedSelectedWaypointLeavesNoSelection() throws Exception {
        WaypointManager manager = WaypointTestFiles.start();
        Waypoint2 removed = manager.createWaypoint(0.9076, 0.0873, false);
        Context app = RuntimeEnvironment.getApplication();
        WptManagerActivity screen = Robolectric.buildActivity(WptManagerActivity.class, new Intent(app, WptManagerActivity.class)
                .putExtra("WptGUID", removed.getGuid().toString())).setup().get();
        WptManagerFragment list = null;
        // The list fragment is found by its type among the activity's fragments; if there is none,
        // list stays null and the assertion below throws.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof WptManagerFragment)
                list = (WptManagerFragment) f;
        // Opening with the waypoint's GUID leaves exactly that one item checked in the list.
        assertEquals(1, list.getListView().getCheckedItemCount());

        // The waypoint is removed through the manager and not through the screen, so the list
        // learns of it only through reloadWpts.
        manager.removeWaypoint(removed.getGuid());
        list.reloadWpts();
        Menu menu = new RoboMenu(app);
        // The fragment's menu is inflated into a hand-built RoboMenu so that its
        // onPrepareOptionsMenu can be called directly.
        screen.getMenuInflater().inflate(R.menu.wpt_manager, menu);
        list.onPrepareOptionsMenu(menu);
        assertEquals(0, list.getListView().getCheckedItemCount());
        assertFalse(menu.findItem(R.id.menu_wptmanager_wptfind).isEnabled());
    }

    /** Edit from the menu, type the position, OK. */
    private static void editPosition(Activity screen, String lat, String lon) {
        // Edit is clicked through the activity's shadow so the options-item path runs; the OK
        // click then stores the typed text.
        shadowOf(screen).clickMenuItem(R.id.menu_wpts_edit);
        ((EditText) screen.findViewById(R.id.editTextWptValuePositionLat)).setText(lat);
        ((EditText) screen.findViewById(R.id.editTextWptValuePositionLong)).setText(lon);
        screen.findViewById(R.id.buttonWptInfoOK).performClick();
    }
}
