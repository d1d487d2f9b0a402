package com.seltefen.connection;

import static com.seltefen.services.ServiceTestSupport.await;
import static com.seltefen.services.ServiceTestSupport.nmea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.seltefen.services.ServiceTestSupport;
import com.seltefen.services.StService;
import com.seltefen.stwingpsmarinelibrary.ResourceIds.Ids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The TCP/UDP screen needs a paid tier in the connection list; the tests open it directly. */
@RunWith(RobolectricTestRunner.class)
public class AddTcpConnectionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StService service;

    @Before
    public void startService() {
        service = ServiceTestSupport.start();
    }

    @After
    public void stop() {
        service.onDestroy();
    }

    private AddTcpConnectionActivity connectWith(String name, String ip, String port) {
        AddTcpConnectionActivity activity = Robolectric.buildActivity(AddTcpConnectionActivity.class).setup().get();
        ((EditText) activity.findViewById(Ids.etTCPSettingsName)).setText(name);
        ((EditText) activity.findViewById(Ids.etSettingsIP)).setText(ip);
        ((EditText) activity.findViewById(Ids.etSettingsPort)).setText(port);
        activity.onButtonConnectClick(null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A connection set up on the screen connects and logs the peer's lines, and a restarted app
     * reads it back.
     */
    @Test
    public void addedConnectionLogsLinesAndSurvivesARestart() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(10000);
            String port = Integer.toString(peer.getLocalPort());
            AddTcpConnectionActivity activity = connectWith("Chart table", "127.0.0.1", port);
            try (Socket s = peer.accept()) {
                byte[] line = nmea("GPRMC,101500,A,5222.000,N,00454.000,E,0.0,0.0,150624,,,A").getBytes(StandardCharsets.US_ASCII);
                TextView log = activity.findViewById(Ids.textViewRaw);
                // The screen's log listener is attached on the task queue after the connection has
                // started reading, so a first line can come before it; the peer repeats its line,
                // as an instrument does.
                await(() -> {
                    try {
                        s.getOutputStream().write(line);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return log.getText().toString().startsWith("$GPRMC,101500");
                });
            }

            NetworkConnection restored = (NetworkConnection) ConnectionManager.create(app).findConnection("Chart table");
            assertEquals(2, restored.getType());
            assertEquals("127.0.0.1", restored.getHost());
            assertEquals(peer.getLocalPort(), restored.getPort());
        }
    }

    /** An empty name saves nothing, and the bound service is not handed a missing connection. */
    @Test
    public void emptyNameIsRefused() {
        AddTcpConnectionActivity activity = connectWith("", "127.0.0.1", "10110");

        assertEquals(2, ConnectionManager.create(app).getConnections().size());
        assertNull(ConnectionManager.create(app).findConnection(""));
        assertFalse(activity.isFinishing());
    }

    /** A serial connection reads the lines its device sends, here a file standing in for the port. */
    @Test
    public void serialConnectionReadsLinesFromItsDevice() throws Exception {
        File device = File.createTempFile("ttyS", null);
        device.deleteOnExit();
        String line = nmea("GPRMC,101500,A,5222.000,N,00454.000,E,0.0,0.0,150624,,,A");
        Files.write(device.toPath(), line.getBytes(StandardCharsets.US_ASCII));

        SerialConnection connection = new SerialConnection("Serial", 0, device.getPath());
        NetworkConnection.ReaderSession session = (NetworkConnection.ReaderSession) connection.open(app);
        try {
            assertEquals(line.trim(), session.readLine());
        } finally {
            session.release();
            connection.close();
        }
    }

    /** A serial connection saved from the form is read back, device path and all, by a restarted app. */
    @Test
    public void serialConnectionSurvivesARestart() {
        Intent intent = new Intent(app, AddTcpConnectionActivity.class)
                .putExtra("ConnectionEditMode", true)
                .putExtra("ConnectionEditName", "Serial GPS")
                .putExtra("ConnectionEditIp", "/dev/ttyUSB0")
                .putExtra("ConnectionEditType", 5);
        AddTcpConnectionActivity activity = Robolectric.buildActivity(AddTcpConnectionActivity.class, intent).setup().get();
        activity.onButtonConnectClick(null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        NetworkConnection restored = (NetworkConnection) ConnectionManager.create(app).findConnection("Serial GPS");
        assertEquals(5, restored.getType());
        assertEquals("/dev/ttyUSB0", restored.getDevicePath());
    }
}
