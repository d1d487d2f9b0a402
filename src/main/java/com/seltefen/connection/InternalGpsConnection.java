/*
 * A fixed connection entry named "Internal GPS", whose details text is that name and whose status
 * text stays "Status".
 */
package com.seltefen.connection;

public class InternalGpsConnection extends Connection {

    private String statusText = "Status";

    public InternalGpsConnection(int type, int icon) {
        super(type, icon);
        this.name = "Internal GPS";
    }

    @Override
    public String getStatusText() {
        return statusText;
    }

    @Override
    public String getDetails() {
        return "Internal GPS";
    }
}
