/*
 * Base type for a data connection, holding a fixed type code, icon, name, enabled flag and bound
 * devices. Devices are kept twice, as a list of single-bit values and as an OR-ed mask: addDevice
 * and removeDevice change both, and setDeviceMask rebuilds the list from a mask.
 */
package com.seltefen.connection;

import java.util.ArrayList;
import java.util.Collections;

public abstract class Connection {
    protected final int type;
    protected boolean enabled = true;
    protected String name = "";
    private int icon = 0;
    private int deviceMask;

    public Connection(int type, int icon ){
        this.type = type;
        this.icon = icon;
    }

    public int getType(){
        return type;
    }

    public boolean getEnabled(){
        return enabled;
    }

    public void setEnabled(boolean newValue) {
        enabled = newValue;
    }

    public String getName() {
        return name;
    }

    public int getIcon() { return icon; }

    protected ArrayList<Integer> devices = new ArrayList<>();

    /**
     * Adding a bit twice puts it in the list twice, while the mask is unchanged by the repeat.
     */
    public void addDevice(int deviceBit)
    {
        devices.add(deviceBit);
        deviceMask |= deviceBit;
    }

    public void removeDevice(int deviceBit)
    {
        devices.removeAll(Collections.singleton(deviceBit));
        deviceMask &= ~deviceBit;
    }

    public ArrayList<Integer> getDevices()
    {
        return devices;
    }

    public abstract String getStatusText();

    public abstract String getDetails();

    @Override
    public String toString() {
        return getName();
    }

    public void setDeviceMask(int newValue)
    {
        deviceMask = newValue;
        int compare = 1;
        int tempdeviceMask = 0;

        // Rebuild the device list from the bits set in the mask.
        devices.clear();
        // Stops once the tested bits sum past the mask: mask 5 adds 1, skips 2, adds 4, then 7 > 5
        // ends the loop.
        while (deviceMask > tempdeviceMask )
        {
            if ((deviceMask & compare) == compare)
            {
                devices.add(compare);
            }
            tempdeviceMask += compare;
            compare*=2;
        }
    }

    public int getDeviceMask()
    {
        return deviceMask;
    }
}
