/*
 * Describes how a waypoint is drawn: a Drawable with its intrinsic size, an anchor point, a shape,
 * colours, and bytes for line style and label position, plus enabled and selection state.
 * Waypoint2.setSymbol reads the anchor and size to place the drawable so the anchor lands on the
 * waypoint's position.
 */
package com.seltefen.waypoint;

import android.graphics.drawable.Drawable;

import java.util.Date;
import java.util.UUID;

public class WaypointSymbol {
    private UUID uuid;
    private String name;
    private Date created;
    private Date modified;
    private Drawable drawable;
    private float anchorX;
    private float anchorY;
    private int width;
    private int height;
    private byte shape;
    private int fillColor;
    private byte lineStyle;
    private int lineColor;
    private byte labelPosition;
    private int labelColor;
    private boolean enabled;

    private boolean ready;
    private boolean selected;
    private boolean visible;

    /**
     * Width and height are read from the drawable once here, so later changes to its intrinsic
     * size are not picked up; the symbol starts ready and selected.
     */
    public WaypointSymbol(UUID uuid, String name, Date created, Date modified, Drawable drawable, float anchorX, float anchorY, byte shape, int fillColor, byte lineStyle, int lineColor, byte labelPosition, int labelColor, boolean enabled) {
        visible = true;
        this.uuid = uuid;
        this.name = name;
        this.created = created;
        this.modified = modified;
        this.drawable = drawable;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.width = this.drawable.getIntrinsicWidth();
        this.height = this.drawable.getIntrinsicHeight();
        this.shape = shape;
        this.fillColor = fillColor;
        this.lineStyle = lineStyle;
        this.lineColor = lineColor;
        this.labelPosition = labelPosition;
        this.labelColor = labelColor;
        this.enabled = enabled;

        this.ready = true;
        this.selected = true;
    }

    public  boolean isVisible() {
        // Reports the enabled flag given to the constructor.
        return this.enabled;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public byte getShape() {
        return shape;
    }

    public byte getLabelPosition() {
        return labelPosition;
    }

    // The line and label style bytes hold the label text sizes (8 and 9 for the default type).
    public int getPrimaryTextSize() {
        return lineStyle;
    }

    public int getSecondaryTextSize() {
        // Same byte as getLabelPosition, widened to int.
        return labelPosition;
    }

    public UUID getId() {
        return uuid;
    }

    public int getHeight() {
        return height;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getWidth() {
        return width;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
