package com.seltefen.waypoint;

import android.content.Context;

import com.seltefen.chart.ChartStorage;
import com.seltefen.util.DisplayUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Starts the waypoint manager as a fresh app process does, on the test's own storage. Calling it
 * again within a test is a restart: the singleton is dropped and rebuilt from the stored files.
 */
public class WaypointTestFiles {

    public static WaypointManager start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DisplayUtils.externalFilesDir = null;
        DisplayUtils.resolveExternalFilesDir(app);
        // The start-up status check creates the data folder that holds the routes file.
        new File(DisplayUtils.getExternalFilesDir(), "seltefen").mkdirs();
        ChartStorage.initialize(app);
        Field instance = WaypointManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return WaypointManager.initialize(app, null, null);
    }
}
