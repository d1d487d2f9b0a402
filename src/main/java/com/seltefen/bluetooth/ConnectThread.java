package com.seltefen.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Client side of an RFCOMM serial link: opens a socket to one device and, once connected, hands it
 * to a ConnectedThread that reports to the given handler.
 */
public class ConnectThread extends Thread {
    private final BluetoothSocket socket;
    private final BluetoothDevice device;
    private BluetoothAdapter adapter;
    private ConnectedThread connectedThread;
    private Handler handler;

    // Serial Port Profile UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public ConnectThread(BluetoothDevice devicex, BluetoothAdapter adapterx, Handler hnd) {
        this.adapter = adapterx;
        this.device = devicex;
        this.handler = hnd;

        // Use a temporary object that is later assigned to socket,
        // because socket is final.
        BluetoothSocket tmp = null;

        try {
            // Get a BluetoothSocket to connect with the given BluetoothDevice.
            tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
        }
        // If socket creation threw, socket stays null and run() returns without connecting.
        socket = tmp;
    }

    @Override
    public void run() {
        // Null here means the constructor could not create the socket.
        if (socket == null) {
            return;
        }
        try {
            // Connect to the remote device through the socket. This call blocks
            // until it succeeds or throws an exception.
            socket.connect();
        } catch (IOException connectException) {
            // Unable to connect; close the socket and return.
            try {
                // Close errors are ignored because the thread ends right after.
                socket.close();
            } catch (IOException closeException) {
            }
            return;
        }

        // The connection attempt succeeded. Perform work associated with
        // the connection in a separate thread.
        manageConnectedSocket(socket);
    }

    private void manageConnectedSocket(BluetoothSocket socket) {
        Log.d("BT", "Starting ConnectedThread");
        // The connected socket now belongs to the new thread; this thread finishes once it has
        // started it.
        connectedThread = new ConnectedThread(socket, this.handler);
        connectedThread.start();
    }

    // Closes the client socket and causes the thread to finish.
    public void cancel() {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
