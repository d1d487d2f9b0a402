/*
 * Placeholder entry with type 9 whose status and details both show "-"; the one-argument
 * constructor names it "No connection".
 */
package com.seltefen.connection;

public class NoConnection extends Connection {

    public NoConnection(String name, int type, int icon) {
        super(type,icon);
        this.name = name;
    }

    public NoConnection(int icon) {
        this("No connection",9,icon);
    }

    public NoConnection(String name, int icon) {
        this(name,9,icon);
    }

    @Override
    public String getStatusText() {
        return "-";
    }

    @Override
    public String getDetails() {
        return "-";
    }
}
