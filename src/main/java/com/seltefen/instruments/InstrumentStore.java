/*
 * Loads and saves the instrument list in its own preferences file, using indexed keys such as
 * instr0name, with instrumentCount giving how many indexes exist. The constructor rebuilds data
 * source objects for type 0 entries and attaches each to a stored connection or a fallback. As it
 * does so it updates the connection manager's device lists, so opening a store has side effects on
 * connections. Every save or removal rewrites the whole file from the in-memory list, and each
 * open call builds new instrument objects.
 */
package com.seltefen.instruments;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltefen.common.R;
import com.seltefen.connection.Connection;
import com.seltefen.connection.ConnectionManager;
import com.seltefen.connection.InternalGpsConnection;
import com.seltefen.connection.NoConnection;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.stnmea.sources.DataSource;
import com.seltefen.stnmea.sources.Type1Source;
import com.seltefen.stnmea.sources.Type2Source;
import com.seltefen.stnmea.sources.Type4Source;
import com.seltefen.stnmea.sources.Type8Source;
import com.seltefen.stnmea.sources.Type16Source;
import com.seltefen.stnmea.sources.Type32Source;
import com.seltefen.stnmea.sources.Type64Source;
import com.seltefen.stnmea.sources.Type128Source;

import java.util.ArrayList;

public class InstrumentStore {
    private android.content.SharedPreferences prefs;
    private ArrayList<Instrument> instruments;

    public InstrumentStore(Context context) {
        // A separate file from "Seltefen.DKW1800.Settings", which holds the per-capability
        // settings.
        prefs = context.getSharedPreferences("Seltefen.DKW1800.Settings.Instruments", 0);

        instruments = new ArrayList<Instrument>();

        // The stored activation value decides whether TCP connections are allowed; it is compared
        // below against four fixed values.
        int currentActivation = ActivationManager.getInstance().getStoredInt(context.getPackageName(), DeviceId.getDeviceId2(context), context.getResources().getInteger(R.integer.appid));

        ConnectionManager cm = new ConnectionManager(context);

        // With no count stored the loop does not run and the list stays empty.
        int n = prefs.getInt("instrumentCount", 0);

        // Load instruments
        for(int i=0; i<n; i++) {
            // Type -1 marks a missing entry. Only type 0 entries become objects, so any others are
            // skipped here and dropped on the next persist.
            int type = prefs.getInt("instr" + i + "type", -1);
            // A missing enabled flag defaults to true.
            boolean enabled = prefs.getBoolean("instr" + i + "enabled", true);
            String name = prefs.getString("instr" + i + "name", "");
            if(type == 0) {
                int capability = prefs.getInt("instr" + i + "nmeaType", -1);
                int connectionType = prefs.getInt("instr" + i + "connType", -1);
                String connectionName = prefs.getString("instr" + i + "connName", "");
                // The icon defaults to empty; connection type 1 gets ic_connection_bt, and type 2
                // gets the TCP icon only under the allowed activations.
                int icon = R.drawable.ic_connection_empty;
                if(connectionType == 1) {
                    icon = R.drawable.ic_connection_bt;
                } else
                // TCP connections are only available for these activations
                if(connectionType == 2 &&
                    (currentActivation == 69632 || currentActivation == 102402 || currentActivation == 69633 || currentActivation == 102403)) {
                    icon = R.drawable.ic_connection_tcp;
                }

                DataSource instr = null;

                // Capabilities are the single-bit values 1 to 128; any other stored value,
                // including -1, leaves instr null, and the entry is skipped.
                switch(capability) {
                    case 1:
                        instr = new Type1Source(name, icon);
                        break;
                    case 2:
                        instr = new Type2Source(name, icon);
                        break;
                    case 4:
                        instr = new Type4Source(name, icon);
                        break;
                    case 8:
                        instr = new Type8Source(name, icon);
                        break;
                    case 16:
                        instr = new Type16Source(name, icon);
                        break;
                    case 32:
                        instr = new Type32Source(name, icon);
                        break;
                    case 64:
                        instr = new Type64Source(name, icon);
                        break;
                    case 128:
                        instr = new Type128Source(name, icon);
                        break;
                }

                if(instr != null) {
                    // When findConnection returns null, the fallback below applies.
                    Connection c = cm.findConnection(connectionName);
                    if(c != null && connectionType == 2 &&
                            (currentActivation != 69632 && currentActivation != 102402 && currentActivation != 69633 && currentActivation != 102403)) {
                        // A TCP connection is not allowed for this activation, so it is removed.
                            cm.removeConnection(c);
                            c = null;
                    }
                    if(c != null) {
                        instr.setConnection(c);
                    } else {
                        // Without a usable stored connection, a source whose capability is 1 falls
                        // back to the internal GPS connection, and any other gets a NoConnection
                        // placeholder.
                        if(instr.getCapability() == 1) {
                            instr.setConnection(new InternalGpsConnection(0, R.drawable.ic_connection_intgps));
                        } else {
                            Connection con = new NoConnection(context.getResources().getString(R.string.no_connection), R.drawable.ic_connection_empty);

                            instr.setConnection(con);
                        }
                    }

                    // Remove the data source from all connections
                    for(Connection c2 : cm.getConnections()) {
                        // Casting to Integer makes a list remove the capability value rather than
                        // the element at that position: with capability 4 and devices [1, 4], the
                        // list becomes [1]. Each connection is then handed back through
                        // addConnection.
                        c2.getDevices().remove((Integer)instr.getCapability());
                        cm.addConnection(c2);
                    }

                    // The capability is then added only to this source's own connection, which may
                    // be a fallback object that the manager does not hold.
                    instr.getConnection().addDevice(instr.getCapability());

                    instr.setEnabled(enabled);
                    instruments.add(instr);
                }

            }

        }
    }

    /**
     * Each call reads the preferences and rebuilds everything, including the connection side
     * effects of the constructor.
     */
    public static InstrumentStore open(Context context) {
        return new InstrumentStore(context);
    }

    /**
     * Matches by name: replaces the first entry with that name or else appends, and either way the
     * file is rewritten at once.
     */
    public void save(Instrument instr) {
        for(int i=0; i<instruments.size(); i++) {
            if(instruments.get(i).getName().equals(instr.getName())) {
                instruments.set(i, instr);
                persist();
                return;
            }
        }

        // If we are here, it means that the instrument was not found in the list.
        instruments.add(instr);
        persist();
    }

    public ArrayList<Instrument> getInstruments() {
        return instruments;
    }

    /**
     * Removes only the first entry with the name; with no match, nothing is written.
     */
    public void removeByName(String name) {
        for(int i=0; i<instruments.size(); i++) {

            Instrument ins = instruments.get(i);

            if(ins.getName().equals(name)) {
                instruments.remove(i);
                persist();
                return;
            }
        }
    }

    /**
     * Clearing first matters because entries are keyed by position: after one of three entries is
     * removed, the old instr2 keys would otherwise linger beyond the new count of 2.
     */
    private void persist() {
        SharedPreferences.Editor e = prefs.edit();
        e.clear();

        e.putInt("instrumentCount", instruments.size());

        for(int j=0; j<instruments.size(); j++) {
            e.putString("instr" + j + "name", instruments.get(j).getName());

            int type = instruments.get(j).getType();

            e.putInt("instr" + j + "type", type);
            e.putBoolean("instr" + j + "enabled", instruments.get(j).isEnabled());

            if(type == 0) {
                DataSource instrument = (DataSource) instruments.get(j);
                e.putInt("instr" + j + "nmeaType", instrument.getCapability());

                // A connection id above -1 saves the live connection's type and name, and -1 saves
                // type -1, which reloads as no stored connection; ids below -1 write neither key,
                // so loading falls back to the defaults.
                if (instrument.getConnectionId() > -1) {
                    e.putInt("instr" + j + "connType", instrument.getConnection().getType());
                    e.putString("instr" + j + "connName", instrument.getConnection().getName());
                } else
                if (instrument.getConnectionId() == -1) {
                    e.putInt("instr" + j + "connType", -1);
                    e.putString("instr" + j + "connName", "Not connected");
                }
            }

        }

        // commit writes synchronously before returning.
        e.commit();
    }

    /**
     * Linear search by exact name that returns the first match, or null.
     */
    public Instrument findByName(String instrumentName) {
        for(Instrument i: instruments) {
            if(i.getName().equals(instrumentName)) {
                return i;
            }
        }
        return null;
    }
}
