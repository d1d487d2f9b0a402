/*
 * One connection class for TCP (type 2), UDP (type 4) and serial device (type 5) input, with the
 * type fixed by which constructor runs. open() connects a socket, binds a UDP port or opens the
 * device file, then returns a ReaderSession. The session holds wake, Wi-Fi and multicast locks
 * while lines are read from the shared reader or datagram socket. close() undoes open() for the
 * same type, and the session's release() must be called separately to drop the locks.
 */
package com.seltefen.connection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkConnection extends Connection {
    private int port = -1;
    private Socket socket;
    private DatagramSocket datagramSocket;
    /**
     * Used as the connect timeout in open() and as the read timeout in setTimeout(); at 0, the
     * default, the connect waits without limit.
     */
    private int timeout;

    private String host = "";
    private String statusText = "Status";

    private String deviceName = "";

    private boolean connected = false;
    private BufferedReader reader;
    private String lastLine = "";

    public NetworkConnection(String name, int icon, String host, int port) {
        super(2,icon);
        this.name = name;
        this.host = host;
        this.port = port;
        connected = false;
    }

    /**
     * Goes through the type-only constructor to fix type 4; host stays empty.
     */
    public NetworkConnection(String name, int icon, int port) {
        this(4,icon);
        this.name = name;
        this.port = port;
    }

    public NetworkConnection(String name, int icon, String devicePath) {
        super(5,icon);
        this.name = name;
        this.deviceName = devicePath;
        connected = false;
    }

    public NetworkConnection(int type, int icon) {
        super(type,icon);
        connected = false;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String getStatusText() {
        return statusText;
    }

    public int getPort() {
        return port;
    }

    public String getDevicePath() {
        return deviceName;
    }

    @Override
    public String getDetails() {
        return host + " : "+Integer.toString(port);
    }

    public LineSource open(Context context) throws IOException
    {
        if (this.type == 2)
        {
            // A closed socket cannot be reconnected, so a new one replaces it.
            if (socket == null || (socket != null && socket.isClosed()))
            {
                socket = new Socket();
            }

            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host),port);
            // A newly made socket has no read timeout until setTimeout is called after this.
            socket.connect(address,timeout);

            InputStreamReader input = new InputStreamReader( socket.getInputStream() );

            reader = new BufferedReader(input);

            connected = true;
        }
        else if (type == 4)
        {
            // Any earlier datagram socket is closed first, so its port is freed and a repeated
            // open() does not leave it open.
            if (datagramSocket != null) datagramSocket.close();

            InetSocketAddress address = new InetSocketAddress(port);

            // Created unbound so that reuse-address can be set before bind, which the option
            // requires.
            datagramSocket = new DatagramSocket(null);

            datagramSocket.setReuseAddress(true);
            datagramSocket.bind(address);

            connected = true;
        }
        else if (type == 5)
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(deviceName)));
            connected = true;
        }
        // A new session, and so a new set of locks, is made on every call.
        return new ReaderSession(context);
    }

    /**
     * Types 2, 4 and 5 require a prior open().
     */
    public void close() throws IOException
    {
        if (type == 2)
        {
            socket.close();
        }
        else if (type == 4)
        {
            datagramSocket.disconnect();
            datagramSocket.close();
        }
        else if (type == 5)
        {
            reader.close();
        }
        connected = false;
    }

    public void setTimeout(int newVal)
    {
        // Stored even when no socket exists yet, so a later open() uses it as the connect timeout.
        // Failures to set the socket options are ignored.
        timeout = newVal;

        try {
            if (socket != null)
            {
                socket.setSoTimeout(newVal);
            }
            if (datagramSocket != null)
                datagramSocket.setSoTimeout(newVal);
        }catch (Exception ex){
            // Not connected.
        }
    }

    /**
     * Inner class, so readLine uses the enclosing connection's type, reader and datagram socket.
     * The locks keep the CPU and Wi-Fi awake, and multicast packets delivered, until release().
     */
    public class ReaderSession implements LineSource{
        private PowerManager.WakeLock wakeLock = null;
        private WifiManager.WifiLock wifiLock = null;
        private WifiManager.MulticastLock multicastLock = null;

        public ReaderSession(Context context)
        {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WinGPS.Marine.wakelock.tag");
            wakeLock.acquire();

            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WinGPS.Marine.wakelock.tag");
            wifiLock.acquire();

            multicastLock = manager.createMulticastLock("WinGPS.Marine.wakelock.tag");
            multicastLock.acquire();
        }

        /**
         * TCP and serial return one text line, or null at end of stream. UDP returns one whole
         * datagram as text.
         */
        public String readLine() throws IOException
        {
            // Socket or serial device.
            if (type == 2 || type == 5)
                return reader.readLine();
            else
            {
                // A datagram longer than 256 bytes is cut to its first 256, and the text is
                // decoded with the platform default charset.
                byte[] buf = new byte[256];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                datagramSocket.receive(packet);
                lastLine = new String(packet.getData(),0, packet.getLength());
            }
            return lastLine;
        }

        public void release() {
            wakeLock.release();
            wifiLock.release();
            multicastLock.release();
        }
    }
}
