/*
 * Holds a named data source that can be switched on or off and bound to one Connection, and
 * reports that connection's details, type and a status line. The constructor passes 0 and the icon
 * id to Instrument and fixes a capability value for the object's life. setConnection is the only
 * place that fills status and connection, so until it is called getStatus returns null and the
 * connection getters return their fallbacks.
 */
package com.seltefen.stnmea.sources;

import com.seltefen.connection.Connection;
import com.seltefen.instruments.Instrument;

/**
 * Represents a data source, which can be fed by a Connection.
 */
public class DataSource extends Instrument {

    protected boolean sourceEnabled;
    protected String status; // Connection status
    /**
     * Stays null until setConnection, and both connection getters below test it before use.
     */
    protected Connection connection = null;
    private String statusLabel = "Status";
    protected String sourceName;
    protected int iconId;

    /**
     * Set once at construction; each TypeNSource subclass passes a single bit, from 1 up to 1<<7.
     */
    protected final int capability;

    public DataSource(String sourceName, int iconId, int capability) {
        super(0, iconId);
        this.sourceName = sourceName;
        // The icon id starts out as given. Selecting a connection replaces it with that
        // connection's icon.
        this.iconId = iconId;
        this.capability = capability;
    }

    public int getCapability() {
        return capability;
    }

    public void setConnection(Connection conn) {

        connection = conn;
        // conn must not be null, because this line dereferences it.
        status = "Selected connection: " + conn.getName();
        iconId = conn.getIcon();
    }

    @Override
    public void setEnabled(boolean flag) {
        sourceEnabled = flag;
    }

    @Override
    public String getName() {
        return sourceName;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public boolean isEnabled() {
        return sourceEnabled;
    }

    public String getStatus() {
        return status;
    }

    public String getConnectionName() {
        if (connection != null) {
            return connection.getDetails();
        } else {
            return "No connection selected.";
        }
    }

    /**
     * Returns -1 when no connection is bound, so callers can tell that case apart from a real
     * type.
     */
    public int getConnectionId() {
        if (connection != null) {
            return connection.getType();
        } else {
            return -1;
        }
    }
}
