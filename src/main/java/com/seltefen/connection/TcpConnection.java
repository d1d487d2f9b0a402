/*
 * TCP client connection over NetworkConnection with type 2.
 */
package com.seltefen.connection;

public class TcpConnection extends NetworkConnection {

    public TcpConnection(String name, int icon, String host, int port) {
        super(name,icon,host,port);
    }
}
