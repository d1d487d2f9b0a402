/*
 * Robolectric test of the Bluetooth connection screen. It enables a shadowed adapter with one
 * bonded device, starts the service and stores a GPS instrument on the internal GPS. It then
 * clicks the device in the screen's list and checks both the stored connection and the position
 * parsed from a line fed into the device's socket.
 */
package com.seltefen.connection;

import static com.seltefen.services.ServiceTestSupport.await;
import static com.seltefen.services.ServiceTestSupport.nmea;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.ListView;

import com.seltefen.instruments.InstrumentStore;
import com.seltefen.services.ServiceTestSupport;
import com.seltefen.services.StService;
import com.seltefen.stnmea.sources.Type1Source;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AddBtConnectionActivity2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private StService service;

    @After
    public void stop() {
        // Null when the test failed before the service was started.
        if (service != null) service.onDestroy();
    }

    /**
     * Picking a paired device stores it as the GPS's connection with the GPS device bit before the
     * service restarts its connections; the lines then read from its socket show as position.
     */
    @Test
    public void pickedDeviceFeedsTheGpsPosition() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice gpsMouse = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(gpsMouse));
        service = ServiceTestSupport.start();
        // The GPS instrument as MainActivity sets it up on first start: on the internal GPS.
        Type1Source gps = new Type1Source("GPS", 0);
        // The instrument starts out on another connection, so the assertions can only pass once
        // the click has moved it to the Bluetooth one.
        gps.setConnection(ConnectionManager.create(app).findConnection("Internal GPS"));
        gps.setEnabled(true);
        InstrumentStore.open(app).save(gps);

        AddBtConnectionActivity2 activity = Robolectric.buildActivity(AddBtConnectionActivity2.class).setup().get();
        ListView list = activity.findViewById(Ids.btList);
        // The list fills after setup, so the test waits for the one bonded device before clicking
        // it.
        await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);

        Connection saved = ConnectionManager.create(app).findConnection("Bluetooth GPS");
        assertEquals(1, saved.getDeviceMask());
        // Robolectric hands every RFCOMM socket out as one shared socket.
        BluetoothSocket socket = gpsMouse.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Writing into the shared socket's input reaches whichever stream the service opened for
        // the saved connection.
        shadowOf(socket).getInputStreamFeeder().write(
                nmea("GPRMC,101500,A,5222.000,N,00454.000,E,0.0,0.0,150624,,,A").getBytes(StandardCharsets.US_ASCII));
        await(() -> service.getPosition() != null);
        // 5222.000 N is 52° 22', or 52.3667 degrees; the service reports latitude in radians.
        assertEquals(52.3667, Math.toDegrees(service.getPosition().getLatitude()), 1e-4);
    }
}
