package com.seltefen.stwingpsmarinelibrary;

import static com.seltefen.services.ServiceTestSupport.await;
import static com.seltefen.services.ServiceTestSupport.nmea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.seltefen.dkwnew_zealand.StartApp;
import com.seltefen.connection.Connection;
import com.seltefen.connection.ConnectionManager;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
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
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstrumentsFragmentActivityTest {

    private StService service;
    private ActivityController<InstrumentsFragmentActivity> screen;

    /** The screen stops (unbinding, so its refresh timer posts no more) before the service ends. */
    @After
    public void stop() {
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.onDestroy();
    }

    /** The view is laid out with a size and some of it lies on the screen. */
    private static void assertOnScreen(View view) {
        assertTrue(view.isShown());
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(view.getGlobalVisibleRect(new Rect()));
    }

    /**
     * The service runs with a fix (course 90) from a GPS connection, which it returns. MainActivity
     * has set up the waypoint manager before this screen can open.
     */
    private Connection startWithFix() throws Exception {
        service = ServiceTestSupport.start();
        WaypointTestFiles.start();
        ConnectionManager cm = ConnectionManager.create(RuntimeEnvironment.getApplication());
        cm.addUdpConnection("GPS", 10114);
        Connection gps = cm.findConnection("GPS");
        gps.addDevice(1);
        service.parseNmeaSentence(gps, 0, nmea("GPRMC,101500,A,5222.000,N,00454.000,E,5.0,90.0,150624,,,A"));
        return gps;
    }

    /** With the tier of two pages, each page shows its values on the screen. */
    @Test
    public void bothPagesShowTheirValues() throws Exception {
        startWithFix();
        ActivationManager.getInstance().init(RuntimeEnvironment.getApplication());
        ActivationManager.getInstance().saveEntry(RuntimeEnvironment.getApplication().getPackageName(),
                new DeviceId(RuntimeEnvironment.getApplication()).toFormattedId(), "1", 69633);

        screen = Robolectric.buildActivity(InstrumentsFragmentActivity.class).setup();
        TextView cog = screen.get().findViewById(ResourceIds.Ids.InfoValueCog);
        TextView lat = screen.get().findViewById(ResourceIds.Ids.InfoValueLat);
        await(() -> "90°".equals(cog.getText().toString()) && lat.getText().length() > 0);
        assertOnScreen(cog);
        assertOnScreen(lat);
        // the fix's time and date each in their own field
        String time = ((TextView) screen.get().findViewById(ResourceIds.Ids.InfoValueTime)).getText().toString();
        String date = ((TextView) screen.get().findViewById(ResourceIds.Ids.InfoValueDate)).getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(date, date.matches("\\d\\d-\\d\\d-2024"));
        StartApp.png(screen.get().getWindow().getDecorView(), "instruments-page1");

        ViewPager pager = screen.get().findViewById(ResourceIds.Ids.pagerInstrumentMonitor);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        TextView sog2 = screen.get().findViewById(ResourceIds.Ids.InfoValueSog2);
        await(() -> "5".equals(sog2.getText().toString()));
        assertOnScreen(sog2);
        StartApp.png(screen.get().getWindow().getDecorView(), "instruments-page2");
    }

    /** The position monitor shows the service's course, also after the screen was in the background. */
    @Test
    public void monitorShowsCourseAgainAfterBackground() throws Exception {
        Connection gps = startWithFix();

        screen = Robolectric.buildActivity(InstrumentsFragmentActivity.class).setup();
        TextView cog = screen.get().findViewById(ResourceIds.Ids.InfoValueCog);
        await(() -> "90°".equals(cog.getText().toString()));

        screen.pause().stop();
        service.parseNmeaSentence(gps, 0, nmea("GPRMC,101600,A,5222.000,N,00454.000,E,5.0,180.0,150624,,,A"));
        screen.start().resume();
        await(() -> "180°".equals(cog.getText().toString()));
    }
}
