/*
 * Draws the labels held by the shared LabelManager over the map, then hands selection drawing to
 * the linked network and waypoint layers. On each non-shadow pass it checks every label. It skips
 * a label that lies outside a slightly enlarged screen rectangle or that is already shown as a
 * selection. Each remaining label is rotated against the map orientation and drawn with an
 * optional translucent box, a title and a subtitle. The whole pass runs while holding the
 * manager's monitor. The event callbacks do nothing.
 */
package com.seltefen.map.overlay;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;
import com.seltefen.map.view.MapView;

import java.util.Iterator;

public class LabelOverlay extends ProjectionLayer implements MapEventListener {
    /**
     * Reused for every text draw, so that reading font metrics allocates nothing per label.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private NetworkOverlay primaryLayer;
    private WaypointOverlay secondaryLayer;
    private org.osmdroid.views.safecanvas.SafePaint fillPaint;
    private org.osmdroid.views.safecanvas.SafePaint blackPaint;
    private org.osmdroid.views.safecanvas.SafePaint colorPaint;
    /**
     * The point and both rectangles are scratch objects that each draw pass overwrites.
     */
    private Point textPoint;
    private Rect boundsRect;
    private Rect clipRect;
    private final LabelManager labelManager;
    private boolean backgroundVisible;

    public LabelOverlay(org.osmdroid.ResourceProxy mapContext) {
        super(mapContext);
        this.textPoint = new Point();
        this.fillPaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        // Alpha 128 of 255 gives a half-transparent white box behind label text.
        this.fillPaint.setARGB(128, 255, 255, 255);
        this.blackPaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.blackPaint.setColor(Color.BLACK);
        this.blackPaint.setAntiAlias(true);
        this.colorPaint = new org.osmdroid.views.safecanvas.SafePaint();
        this.colorPaint.setColor(Color.BLACK);
        this.colorPaint.setAntiAlias(true);
        this.boundsRect = new Rect();
        this.clipRect = new Rect();
        // Its monitor guards both label iteration and selection drawing in drawTiles.
        this.labelManager = LabelManager.getInstance();
        this.backgroundVisible = true;
        this.primaryLayer = null;
        this.secondaryLayer = null;
    }

    @Override
    protected void drawTiles(final org.osmdroid.views.safecanvas.ISafeCanvas canvas, final MapView mapView, final boolean shadow) {
        // Labels are drawn only on the normal pass, never on the shadow pass.
        if (shadow || !this.isVisible()) {
            return;
        }
        final MapView.Projection projection = mapView.getProjection();
        mapView.getScreenRect(this.clipRect);
        // A negative inset grows the rectangle by 20 px on each side, so a screen of 0,0,480,800
        // becomes -20,-20,500,820. A label is still drawn when it extends up to 20 px past the
        // edge, but it must fit wholly inside this rectangle.
        this.clipRect.inset(-20, -20);
        synchronized (labelManager) {
            final Iterator<Label> iterator = labelManager.labelIterator();
            while (iterator.hasNext()) {
                final Label labelEntry = iterator.next();
                // Skip labels off screen, labels of the items currently selected in a layer, and inactive labels
                if (!this.clipRect.contains(labelEntry.bounds) ||
                                (labelEntry.type == 0 && this.primaryLayer != null && labelEntry.feature == this.primaryLayer.getSelectedStructure()) ||
                                (labelEntry.type == 1 && this.secondaryLayer != null && labelEntry.segment == this.secondaryLayer.getSelectedWaypoint()) ||
                                labelEntry.state == 0) {
                    continue;
                }
                // The save here and the restore after both texts keep each label's rotation from
                // carrying over to the next label.
                canvas.save();
                // Rotating by the negative map orientation around the label centre keeps the text
                // upright while the map turns.
                canvas.rotate(-mapView.getMapOrientation(), labelEntry.bounds.centerX(), labelEntry.bounds.centerY());
                // The backing box is drawn only when collision handling is on and the background
                // has not been switched off.
                if (labelManager.isCollisionEnabled() && this.backgroundVisible) {
                    this.boundsRect.set(labelEntry.bounds);
                    // The box shrinks 5 px horizontally and 7 px vertically per side, so a 100 by
                    // 40 label box becomes 90 by 26.
                    this.boundsRect.inset(5, 7);
                    canvas.drawRect(this.boundsRect, this.fillPaint);
                }
                final String title = labelEntry.text;
                final String subtitle = labelEntry.secondText;
                if (title.length() > 0) {
                    this.textPoint.x = labelEntry.textBounds.left;
                    this.textPoint.y = labelEntry.textBounds.bottom;
                    // Types 0 and 2 draw the title in black; any other type reads its colour from
                    // the segment's symbol, so segment must then be non-null.
                    if (labelEntry.type == 0 || labelEntry.type == 2) {
                        this.blackPaint.setTextSize(labelEntry.primaryTextSize);
                        this.blackPaint.getFontMetrics(this.fontMetrics);
                        // FontMetrics.bottom is a positive distance below the baseline, so
                        // subtracting it lifts the baseline until descenders end at
                        // textBounds.bottom. For example, a bottom of 100 with metrics bottom 4
                        // puts the baseline at 96.
                        canvas.drawText(title, this.textPoint.x, this.textPoint.y - this.fontMetrics.bottom, this.blackPaint);
                    }
                    else {
                        // The colour is set again for each label because colorPaint is shared by
                        // all labels and by the subtitle.
                        this.colorPaint.setColor(labelEntry.segment.getSymbol().getLabelColor());
                        this.colorPaint.setTextSize(labelEntry.primaryTextSize);
                        this.colorPaint.getFontMetrics(this.fontMetrics);
                        canvas.drawText(title, this.textPoint.x, this.textPoint.y - this.fontMetrics.bottom, this.colorPaint);
                    }
                }
                if (subtitle.length() > 0) {
                    this.textPoint.x = labelEntry.secondTextBounds.left;
                    this.textPoint.y = labelEntry.secondTextBounds.bottom;
                    // Only type 0 draws the subtitle in black, so type 2 labels with a subtitle
                    // also need a segment.
                    if (labelEntry.type != 0) {
                        this.colorPaint.setColor(labelEntry.segment.getSymbol().getLabelColor());
                        this.colorPaint.setTextSize(labelEntry.secondaryTextSize);
                        this.colorPaint.getFontMetrics(this.fontMetrics);
                        canvas.drawText(subtitle, this.textPoint.x, this.textPoint.y - this.fontMetrics.bottom, this.colorPaint);
                    }
                    else {
                        this.blackPaint.setTextSize(labelEntry.secondaryTextSize);
                        this.blackPaint.getFontMetrics(this.fontMetrics);
                        canvas.drawText(subtitle, this.textPoint.x, this.textPoint.y - this.fontMetrics.bottom, this.blackPaint);
                    }
                }
                canvas.restore();

            }
            // Selection drawing stops at the first layer call that returns true: the structure
            // first, then the waypoint, and the section only when neither of those was drawn.
            boolean selectionDrawn = false;
            if (this.primaryLayer != null) {
                selectionDrawn = this.primaryLayer.drawSelectedStructure(canvas, projection);
            }
            if (!selectionDrawn) {
                if (this.secondaryLayer != null) {
                    selectionDrawn = this.secondaryLayer.drawSelectedWaypoint(canvas);
                }
            }
            if (!selectionDrawn && this.primaryLayer != null) {
                this.primaryLayer.drawSelectedSection(canvas, projection);
            }
        }
    }

    public void setBackgroundVisible(final boolean backgroundVisible) {
        this.backgroundVisible = backgroundVisible;
    }

    /**
     * Either layer may be null. A null layer is not used to skip labels and does not take part in
     * selection drawing.
     */
    public void setLayers(final NetworkOverlay primaryLayer, final WaypointOverlay secondaryLayer) {
        this.primaryLayer = primaryLayer;
        this.secondaryLayer = secondaryLayer;
    }

    @Override
    public boolean onOrientation(final OrientationEvent orientationEvent) {
        // Orientation, scroll and zoom events are ignored and return false. Label placement is
        // read fresh from the manager on each draw.
        return false;
    }

    @Override
    public boolean onScroll(final ScrollEvent e) {
        return false;
    }

    @Override
    public boolean onZoom(final ZoomEvent e) {
        return false;
    }
}
