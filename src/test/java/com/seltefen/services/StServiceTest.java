package com.seltefen.services;

import static com.seltefen.services.ServiceTestSupport.await;
import static com.seltefen.services.ServiceTestSupport.nmea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.seltefen.connection.Connection;
import com.seltefen.connection.ConnectionManager;
import com.seltefen.connection.NetworkConnection;
import com.seltefen.instruments.InstrumentStore;
import com.seltefen.stnmea.sources.Type1Source;
import com.seltefen.waypoint.Route;
import com.seltefen.waypoint.WaypointManager;
import com.seltefen.waypoint.WaypointTestFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StService service;

    @After
    public void stop() {
        if (service != null) service.onDestroy();
    }

    /** A stored connection that carries the given device bits, as FullInstrumentActivity saves it. */
    private Connection withDevices(ConnectionManager cm, String name, int... bits) {
        Connection c = cm.findConnection(name);
        for (int bit : bits) c.addDevice(bit);
        cm.addConnection(c);
        return c;
    }

    /** The stored TCP connection "Boat" to the peer, carrying the given device bits. */
    private Connection tcpBoat(ServerSocket peer, int... bits) {
        ConnectionManager cm = ConnectionManager.create(app);
        cm.addTcpConnection("Boat", "127.0.0.1", peer.getLocalPort());
        return withDevices(cm, "Boat", bits);
    }

    /** The instrument "GPS" on the named connection, or on none. */
    private void gpsOn(Connection c) {
        InstrumentStore store = InstrumentStore.open(app);
        Type1Source gps = new Type1Source("GPS", 0);
        if (c != null) gps.setConnection(c);
        gps.setEnabled(true);
        store.save(gps);
    }

    /**
     * A TCP peer on this machine sends position, true heading, relative wind and depth. TCP is a
     * paid-tier input, so the test opens it with the service's own call past that gate. The HDT
     * flag and MWV's status/reference are read only once the checksum is cut off and the MWV
     * fields are taken from their own places; otherwise the declination is added to the true
     * heading and no wind is shown.
     */
    @Test
    public void tcpPeerSentencesShowAsPositionHeadingWindAndDepth() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(10000);
            Connection boat = tcpBoat(peer, 1, 4, 8, 32);
            service = ServiceTestSupport.start();
            service.registerTcpConnection((NetworkConnection) boat);

            try (Socket s = peer.accept()) {
                OutputStream out = s.getOutputStream();
                out.write((nmea("GPRMC,101500,A,5222.000,N,00454.000,E,0.0,0.0,150624,,,A")
                        + nmea("HEHDT,274.1,T")
                        + nmea("WIMWV,045.0,R,10.0,N,A")
                        + nmea("SDDBT,13.1,f,4.0,M,2.2,F")).getBytes(StandardCharsets.US_ASCII));
                out.flush();
                await(() -> service.getDepthWhole() != null);

                assertEquals(52.3667, Math.toDegrees(service.getPosition().getLatitude()), 1e-4);
                assertEquals(4.9, Math.toDegrees(service.getPosition().getLongitude()), 1e-4);
                assertEquals("274°", service.getHeadingDegreesText());
                assertEquals("45°", service.getBearingText());
                assertEquals("10.0", service.getSpeedText());
                assertEquals("4.0", service.getDepthWhole() + service.getDepthFraction());
            }
        }
    }

    /**
     * A UDP sender on this machine feeds the GPS instrument's connection (UDP is not gated). The
     * HDG variation is applied only once the checksum is cut off its E/W flag.
     */
    @Test
    public void udpSenderSentencesShowAsPositionHeadingAndDepth() throws Exception {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        service = ServiceTestSupport.start();
        ConnectionManager cm = ConnectionManager.create(app);
        cm.addUdpConnection("Masthead", port);
        gpsOn(withDevices(cm, "Masthead", 1, 4, 32));
        service.startConnections();

        byte[] data = (nmea("GPRMC,101500,A,0115.000,N,10350.000,E,0.0,0.0,150624,,,A")
                + nmea("HCHDG,10.0,,,3.0,E") + nmea("SDDPT,5.2,0.5,100.0")).getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket sender = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            await(() -> {
                try {
                    sender.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return service.getDepthWhole() != null;
            });
        }
        assertEquals(103.8333, Math.toDegrees(service.getPosition().getLongitude()), 1e-4);
        assertEquals("13°", service.getHeadingDegreesText());
        assertEquals("5.2", service.getDepthWhole() + service.getDepthFraction());
    }

    /**
     * A GPS instrument without a stored connection falls back to the internal GPS, whose NMEA
     * the service then reads.
     */
    @Test
    public void gpsWithoutConnectionReadsTheInternalGps() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        service = ServiceTestSupport.start();
        gpsOn(null);
        service.startConnections();

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateNmeaMessage(nmea("GPRMC,101500,A,5222.000,N,00454.000,E,0.0,0.0,150624,,,A"), 0);
        await(() -> service.getPosition() != null);
        assertEquals(52.3667, Math.toDegrees(service.getPosition().getLatitude()), 1e-4);
    }

    /** Wind is shown only from valid ("A") readings relative to the boat ("R"). */
    @Test
    public void windOnlyFromValidRelativeReadings() {
        ConnectionManager cm = ConnectionManager.create(app);
        cm.addUdpConnection("Wind", 10111);
        Connection wind = withDevices(cm, "Wind", 1, 8);
        service = ServiceTestSupport.start();
        service.parseNmeaSentence(wind, 0, nmea("GPRMC,101500,A,5222.000,N,00454.000,E,0.0,0.0,150624,,,A"));
        service.parseNmeaSentence(wind, 0, nmea("WIMWV,200.0,T,8.0,N,A"));
        service.parseNmeaSentence(wind, 0, nmea("WIMWV,045.0,R,10.0,N,V"));
        assertNull(service.getBearingText());
        service.parseNmeaSentence(wind, 0, nmea("WIMWV,045.0,R,10.0,N,A"));
        assertEquals("45°", service.getBearingText());
    }

    /** On each position update the navigator's next point is checked against the arrival alarm. */
    @Test
    public void navigatorPointWithinAlarmDistanceRaisesTheAlarm() throws Exception {
        app.getSharedPreferences("Seltefen.DKW1800.Settings", 0).edit()
                .putBoolean("navigationWaypointAlarmOn", true).putInt("navigationWaypointAlarmDistanceM", 200)
                .putBoolean("navigationWaypointAlarmSound", false).commit();
        WaypointManager manager = WaypointTestFiles.start();
        Route route = manager.createRoute();
        route.addWaypoint(Math.toRadians(52.00), Math.toRadians(5.0), "A");
        route.addWaypoint(Math.toRadians(52.01), Math.toRadians(5.0), "B");
        ConnectionManager cm = ConnectionManager.create(app);
        cm.addUdpConnection("Nav", 10113);
        Connection nav = withDevices(cm, "Nav", 1);
        service = ServiceTestSupport.start();
        service.parseNmeaSentence(nav, 0, nmea("GPRMC,101500,A,5200.000,N,00500.000,E,5.0,0.0,150624,,,A"));
        manager.setGpsFix(service.getPosition());
        manager.startNavigation(route.getWaypoint(1), System.currentTimeMillis());
        service.setNavigator(manager.getNavigation());
        assertEquals(0, service.getAlarmMessages().size());

        // 0.55' north of A: about 93 m before B
        service.parseNmeaSentence(nav, 0, nmea("GPRMC,101700,A,5200.550,N,00500.000,E,5.0,0.0,150624,,,A"));
        service.setNavigator(manager.getNavigation());
        assertEquals(1, service.getAlarmMessages().size());
    }

    /** A TCP peer that closes the stream is connected to again by the service. */
    @Test
    public void closedTcpPeerIsConnectedToAgain() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(15000);
            Connection boat = tcpBoat(peer, 1);
            service = ServiceTestSupport.start();
            service.startConnections();
            service.registerTcpConnection((NetworkConnection) boat);

            peer.accept().close();
            peer.accept().close();
        }
    }
}
