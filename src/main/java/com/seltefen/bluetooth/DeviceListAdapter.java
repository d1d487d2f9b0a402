/*
 * Supplies a ListView with one row per Bluetooth device in the list it was given, showing the
 * device name and, for the device whose address equals the one last passed to setConnectedAddress,
 * a localized connected label. getConnectedPosition searches the same list for that address, so
 * the label and the returned position always agree. The adapter keeps a reference to the caller's
 * list, so changes to that list show up in count and rows.
 */
package com.seltefen.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltefen.util.Resources2;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<BluetoothDevice> devices;
    /**
     * Per instance, obtained from this adapter's activity.
     */
    private LayoutInflater inflater = null;
    private String connectedAddress = "";

    public DeviceListAdapter(Activity act, ArrayList<BluetoothDevice> d) {
        activity = act;
        devices = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setConnectedAddress(String address) {
        connectedAddress = address;
    }

    /**
     * Linear scan that returns the index of the first device whose address equals
     * connectedAddress, or -1 when no device matches.
     */
    public int getConnectedPosition() {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAddress().equals(connectedAddress)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Rows are recycled, and a new layout is inflated only when no convertView is passed in.
        if (convertView == null)
            vi = inflater.inflate(Resources2.Layouts.bluetoothlistitem, null);

        TextView text = (TextView) vi.findViewById(Resources2.Ids.btListTxt);
        TextView connectedText = (TextView) vi.findViewById(Resources2.Ids.btListConnected);
        BluetoothDevice currentDevice = devices.get(position);

        String name = "not found";
        String strConnected = "";

        // name starts as "not found" and strConnected as empty; if getName or the address check
        // throws, whatever was assigned before the exception is shown.
        try {
            name = currentDevice.getName();
            if (currentDevice.getAddress().equals(connectedAddress)) {
                strConnected = activity.getResources().getString(Resources2.Strings.tv_connected);
            }
        } catch (Exception E) {

        }

        text.setText(name);
        connectedText.setText(strConnected);

        return vi;
    }
}
