package com.seltefen.stwingpsmarinelibrary;

import static com.seltefen.services.ServiceTestSupport.await;
import static com.seltefen.services.ServiceTestSupport.nmea;

import android.widget.TextView;

import com.seltefen.connection.Connection;
import com.seltefen.connection.ConnectionManager;
import com.seltefen.services.ServiceTestSupport;
import com.seltefen.services.StService;
import com.seltefen.waypoint.WaypointTestFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InstrumentsFragmentActivityTest {

    private StService service;

    @After
    public void stop() {
        if (service != null) service.onDestroy();
    }

    /** The position monitor shows the service's course, also after the screen was in the background. */
    @Test
    public void monitorShowsCourseAgainAfterBackground() throws Exception {
        service = ServiceTestSupport.start();
        // MainActivity has set up the waypoint manager before this screen can open.
        WaypointTestFiles.start();
        ConnectionManager cm = ConnectionManager.create(RuntimeEnvironment.getApplication());
        cm.addUdpConnection("GPS", 10114);
        Connection gps = cm.findConnection("GPS");
        gps.addDevice(1);
        service.parseNmeaSentence(gps, 0, nmea("GPRMC,101500,A,5222.000,N,00454.000,E,5.0,90.0,150624,,,A"));

        ActivityController<InstrumentsFragmentActivity> screen = Robolectric.buildActivity(InstrumentsFragmentActivity.class).setup();
        TextView cog = screen.get().findViewById(ResourceIds.Ids.InfoValueCog);
        await(() -> "90°".equals(cog.getText().toString()));

        screen.pause().stop();
        service.parseNmeaSentence(gps, 0, nmea("GPRMC,101600,A,5222.000,N,00454.000,E,5.0,180.0,150624,,,A"));
        screen.start().resume();
        await(() -> "180°".equals(cog.getText().toString()));
    }
}
