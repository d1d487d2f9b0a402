package com.seltefen.stwingpsmarinelibrary;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.seltefen.waypoint.Waypoint2;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.WaypointTestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        created.setName(null);
        manager.isValidNavigation(created);

        manager = WaypointTestFiles.start();
        Waypoint2 waypoint = manager.findWaypoint(created.getGuid());
        assertEquals("", waypoint.getName());

        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WptsActivity.class).putExtra("WptGUID", waypoint.getGuid().toString());
        WptsActivity activity = Robolectric.buildActivity(WptsActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.textViewWptName);
        assertEquals(app.getString(R.string.text_no_name), name.getText().toString());
    }
}
