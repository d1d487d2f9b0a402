package com.seltefen.instruments;

import android.graphics.Bitmap;

/**
 * An instrument with a name, a type and an enabled state.
 */
public abstract class Instrument {
    /** The name of this instrument*/
    protected String name = "";
    /**
     * An instrument starts disabled until setEnabled is called.
     */
    protected boolean enabled = false;
    /**
     * Type 0 marks NMEA data sources, which are cast to DataSource elsewhere.
     */
    private final int type;
    private Bitmap icon;
    private int code;

    public Instrument(int type, int code) {
        this.type = type;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
