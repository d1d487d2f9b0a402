/*
 * Reads text from a connected Bluetooth socket on its own thread, one character at a time, and
 * passes each CRLF-terminated line to the Handler given to the constructor. The socket's streams
 * are fetched once in the constructor, and run() loops until a read throws.
 */
package com.seltefen.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectedThread extends Thread {
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private boolean running;
    private Message message;
    private Handler handler;

    public ConnectedThread(BluetoothSocket socket, Handler hnd) {
        this.socket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        this.handler = hnd;

        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {

        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    @Override
    public void run() {
        running = true;
        String line = "";
        char ch = 0;

        while (running) {
            try {
                ch = (char) inputStream.read();
                line = line + ch;

                // send every complete CRLF-terminated line to the handler
                if (line.endsWith("\r\n")) {
                    // The message has what 1, the line as obj and its length, terminator included,
                    // as arg1; for example "OK\r\n" gives arg1 4. Resetting line after sending
                    // keeps one line per message.
                    message = this.handler.obtainMessage(1, line.length(), -1, line);
                    message.setTarget(this.handler);
                    message.sendToTarget();
                    line = "";
                }
            } catch (IOException e) {
                // An IOException, such as the one thrown once the socket is closed, is the only
                // exit from the loop.
                break;
            }
        }
    }
}
