/*
 * Keeps the ordered list of connections and persists it to a private SharedPreferences file. After
 * construction the list holds a NoConnection at index 0 and the internal GPS entry at index 1.
 * openPreferences, the constructor's add and loadConnections must run in that order so that stored
 * entries land from index 2. Every add, replace or remove rewrites the whole store through
 * saveConnections, which keys each field by list index, so loading restores the same order.
 */
package com.seltefen.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.seltefen.util.Resources2;

import java.util.ArrayList;

public class ConnectionManager {
    private ArrayList<Connection> connections;

    private SharedPreferences preferences;

    private int emptyIcon = Resources2.Drawables.ic_connection_empty;
    private int bluetoothIcon = Resources2.Drawables.ic_connection_bt;
    private int tcpIcon = Resources2.Drawables.ic_connection_tcp;
    private int udpIcon = Resources2.Drawables.ic_connection_udp;
    private int gpsIcon = Resources2.Drawables.ic_connection_intgps;

    public ConnectionManager(Context context) {
        // Creates the list with the NoConnection placeholder, so it must come before the add
        // below.
        openPreferences(context);

        connections.add(new InternalGpsConnection(0,gpsIcon));

        loadConnections(context,preferences);

    }

    public static ConnectionManager create(Context context) {
        return new ConnectionManager(context);
    }

    public void addConnection(Connection connection)
    {
        {
            Log.d("CPREFS", "Adding connection to Prefs. Devices bound to connection: "+connection.getDevices().size());

            boolean handled = false;

            for (int i = 0; i < connections.size(); i++)
            {
                // Matching is by name only. The replacement keeps the old entry's list position
                // and takes over its device mask, which discards any devices set on the new
                // object.
                if (connections.get(i).getName().equals(connection.getName()))
                {
                    // Connection by this name already exists.
                    Log.d("CPREFS", "Connection already exists. Replacing current connection.");
                    connection.setDeviceMask(connections.get(i).getDeviceMask());
                    connections.set(i,connection);
                    handled = true;
                    break;
                }
            }
            if (!handled )
            {
                connections.add(connection);
            }

            saveConnections();
        }
    }

    /**
     * Type codes are 1 Bluetooth (address), 2 TCP (host, port), 4 UDP (port) and 5 serial
     * (devicePath). Arguments the chosen type does not use are ignored, and any other type adds
     * nothing.
     */
    public void addConnectionOfType(String name, String devicePath, String host, int port, String address, int type)
    {
        if (type == 1)
        {
            addConnection(new BluetoothConnection(name,bluetoothIcon,address));
        }
        else if (type == 2)
        {
            addConnection(new TcpConnection(name,tcpIcon,host,port));
        }
        else if (type == 4)
        {
            addConnection(new UdpConnection(name,udpIcon,port));
        }
        else if (type == 5)
        {
            addConnection(new SerialConnection(name,tcpIcon,devicePath));
        }
    }

    public void addBluetoothConnection(String name, String address)
    {
        addConnection(new BluetoothConnection(name,bluetoothIcon,address));
    }

    public void addTcpConnection(String name, String host, int port)
    {
        addConnection(new TcpConnection(name,tcpIcon,host,port));
    }
    public void addUdpConnection(String name, int port)
    {
        addConnection(new UdpConnection(name,udpIcon,port));
    }

    /**
     * Returns the live list, so changes made through it are not saved until the next add or
     * remove.
     */
    public ArrayList<Connection> getConnections()
    {
        return connections;
    }

    public Connection findConnection(String name)
    {
        for (Connection con : connections)
        {
            if (con.getName().equals(name)) return con;
        }
        return null;
    }

    private void openPreferences(Context context)
    {
        String preferencesfile = "Seltefen.DKW1800.Settings.Connections";

        preferences = context.getSharedPreferences(preferencesfile, Context.MODE_PRIVATE);

        connections = new ArrayList<>();
        connections.add(new NoConnection(emptyIcon));
    }

    private void loadConnections(Context context, SharedPreferences prefs)
    {
        // connectionCount includes the two fixed entries. A count of 4 loads only con2 and con3,
        // and a count of 2 or less, or a missing key, loads nothing.
        int count = prefs.getInt("connectionCount",0);

        // The first two entries are the fixed "no connection" and internal GPS entries.
        for (int c = 2; c < count; c++)
        {
            // Missing keys fall back to defaults: type -1 (skipped), enabled true, an empty name
            // and a zero device mask.
            int type = prefs.getInt("con"+c+"type",-1);

            boolean enabled = prefs.getBoolean("con"+c+"enabled",true);

            String name = prefs.getString("con"+c+"name","");

            int deviceMask = prefs.getInt("con"+c+"dev",0);

            // Only types 1, 2, 4 and 5 are rebuilt. Any other stored type is skipped.
            if (type == 1)
            {
                // Bluetooth.
                String address = prefs.getString("con"+c+"mac","");

                BluetoothConnection connection = new BluetoothConnection(name, bluetoothIcon, address);
                connection.setEnabled(enabled);
                connection.setDeviceMask(deviceMask);
                connections.add(connection);
            }
            else if (type == 2)
            {
                // TCP.
                String host = prefs.getString("con"+c+"ip","");

                int port = prefs.getInt("con"+c+"port",0);

                TcpConnection connection = new TcpConnection(name, tcpIcon, host,port);
                connection.setEnabled(enabled);
                connection.setDeviceMask(deviceMask);
                connections.add(connection);
            }
            else if (type == 4)
            {
                // UDP.
                int port = prefs.getInt("con"+c+"port",0);

                UdpConnection connection = new UdpConnection(name, udpIcon, port);
                connection.setEnabled(enabled);
                connection.setDeviceMask(deviceMask);
                connections.add(connection);
            }
            else if (type == 5)
            {
                // Serial.
                String devicePath = prefs.getString("con"+c+"path","");

                // Serial entries are rebuilt with the TCP icon, as addConnectionOfType also does.
                SerialConnection connection = new SerialConnection(name, tcpIcon, devicePath);
                connection.setEnabled(enabled);
                connection.setDeviceMask(deviceMask);
                connections.add(connection);
            }
        }
    }

    private void saveConnections()
    {
        SharedPreferences.Editor editor = preferences.edit();

        // Clearing first removes keys of entries that no longer exist. For example, con5 keys are
        // dropped after the list shrinks from 6 to 5, since only indices below the new size are
        // rewritten.
        editor.clear();

        // The count covers the two fixed entries, which are not written themselves;
        // loadConnections re-creates them and starts reading at index 2.
        editor.putInt("connectionCount", connections.size());
        for (int c = 2; c < connections.size(); c++)
        {
            // Null strings are stored as empty strings, here and for the address, host and path
            // below.
            editor.putString("con"+c+"name",connections.get(c).getName() != null ? connections.get(c).getName() : "");

            int type = connections.get(c).getType();
            editor.putInt("con"+c+"type",type);

            editor.putBoolean("con"+c+"enabled",connections.get(c).getEnabled());
            editor.putInt("con"+c+"dev",connections.get(c).getDeviceMask());

            // Type-specific fields go under their own keys, matching the keys loadConnections
            // reads back.
            if (type == 1)
            {
                BluetoothConnection btc = (BluetoothConnection)connections.get(c);
                editor.putString("con"+c+"mac",btc.getDeviceAddress() != null ? btc.getDeviceAddress() : "");
            }
            else if (type == 2)
            {
                TcpConnection tcpc = (TcpConnection)connections.get(c);
                editor.putString("con"+c+"ip",tcpc.getHost() != null ? tcpc.getHost() : "");
                editor.putInt("con"+c+"port",tcpc.getPort());
            }
            else if (type == 4) {
                UdpConnection udpc = (UdpConnection)connections.get(c);
                editor.putInt("con"+c+"port",udpc.getPort());
            }
            else if (type == 5) {
                SerialConnection serialc = (SerialConnection)connections.get(c);
                editor.putString("con"+c+"path",serialc.getDevicePath() != null ? serialc.getDevicePath() : "");
            }
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    public void removeConnection(Connection con)
    {
        // Removal matches by equals. Later entries shift down one place, and saveConnections
        // stores them under the new, lower indices.
        connections.remove(con);
        saveConnections();
    }
}
