/*
 * Keeps the single shared list of map labels for waymarks, waypoint segments and route distances,
 * sorted by state and then by text. Each update method finds the existing label for the same
 * object or creates one, runs layoutLabel, drops the label if no line is large enough, and
 * otherwise adds it. When collision handling is on, placeLabel then steps the label through
 * alternative anchors until it avoids calibration areas and other visible labels, and the list is
 * re-sorted. A label with a higher state pushes overlapping lower labels aside through
 * displaceLabel, which can recurse. setMapView must run before any layout, since layoutLabel reads
 * the view's context and orientation. setMapState supplies the zoom value that gates the
 * calibration test.
 */
package com.seltefen.map.overlay;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.map.view.MapView;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Vec2;
import com.seltefen.doc.values.BooleanValue;
import com.seltefen.doc.values.IntValue;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.NavigationMark;
import com.seltefen.waypoint.Waypoint2;
import com.seltefen.waypoint.WaypointManager;

import org.osmdroid.views.safecanvas.SafePaint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LabelManager {

    /**
     * Reused on each measurement in layoutLabel to read ascent and descent; the line height is
     * descent minus ascent.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Holds the anchor being tried in placeLabel; displaceLabel uses the second one, so a nested
     * displacement does not overwrite the caller's trial.
     */
    private IntValue placementScratch = new IntValue();
    private IntValue placementScratch2 = new IntValue();
    private Vec2 scratchPoint = new Vec2();
    /**
     * Scratch rectangles for the first and second text line, rebuilt by layoutLabel on each call
     * and then copied into the label.
     */
    private Rect labelTextRect = new Rect();
    private Rect secondLabelRect = new Rect();
    /**
     * placeLabel's snapshot of the label's rectangles, used to restore them when the label ends up
     * hidden. savedTextRect holds hitBounds, savedSecondRect holds textBounds and savedHitRect
     * holds secondTextBounds; restoring uses the same pairing.
     */
    private Rect savedTextRect = new Rect();
    private Rect savedSecondRect = new Rect();
    private Rect savedHitRect = new Rect();
    private float[] tmpCoords = new float[2];
    private BooleanValue textOptions = new BooleanValue(false);
    private GeodeticCalibration mapState = null;
    private RectF mapBounds = new RectF();
    private int haloColor = 0x50FFFFFF;
    private int textColor = -1;
    /**
     * Gap between the labelled object's bounds and the text, added both sideways and, for above
     * and below slots, vertically.
     */
    private int labelPadding = DisplayUtils.dpToPx(4);
    /**
     * Multiplies only the vertical gap for the above and below slots in layoutLabel.
     */
    private float paddingScale = 1.0f;
    private LabelComparator comparator = new LabelComparator();

    /**
     * Orders labels by ascending state, then by first text, then by second text. For example, a
     * state 0 label sorts before any state 1 label, and two state 1 labels both named "A" are
     * ordered by their second lines.
     */
    private class LabelComparator implements Comparator {

        @Override
        public int compare(Object o, Object o2) {
            return compareLabels((Label) o, (Label) o2);
        }

        public int compareLabels(Label first, Label second) {
            if (first.state < second.state) {
                return -1;
            }
            else if (first.state > second.state) {
                return 1;
            }
            else {
                if (first.text.compareTo(second.text) == 0) {
                    return first.secondText.compareTo(second.secondText);
                }
                else {
                    return first.text.compareTo(second.text);
                }
            }
        }

    }

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still share
     * one instance.
     */
    private static LabelManager instance;
    /**
     * Wrapped as a synchronized list; placeLabel also locks on it explicitly while scanning, so
     * the scan holds the lock across several get calls.
     */
    private List<Label> labels = Collections.synchronizedList(new ArrayList<Label>());
    private MapView mapView = null;
    private float minSizeWaterway = (float) DisplayUtils.spToPx((float) 7.0);
    private float minSizeDefault = (float) DisplayUtils.spToPx((float) 8.0);
    private SafePaint waterwayPaint = new SafePaint();
    private SafePaint labelPaint = new SafePaint();
    /**
     * Set by setMapState from the maximum geographic span at the map centre; calibration overlap
     * is tested only while this is below 2.5.
     */
    private double zoom = 0.0;
    private NetworkOverlay filter;
    private boolean collisionEnabled = true;
    private boolean secondLineEnabled = true;
    private boolean showNetworkLabels = true;

    private LabelManager() {

    }

	/**
	 * An existing label keeps its text and only has its bounds, anchor and state reset before
	 * layout, so an earlier displacement or hiding does not persist. New route labels start in
	 * slot 3, centred above the bounds.
	 */
	void updateRouteLabel(Fairway route, int km, Rect bounds, float zoom) {
        if (!showNetworkLabels) return;

        Label label;
        Label l = findRouteLabel(route, km);
        if (l == null) {
            label = new Label(3, route, km, zoom, bounds);
        }
        else {
            label = l;
            label.bounds.set(bounds);
            label.anchor = label.defaultAnchor;
            label.state = 1;
        }

        // A failed layout means both lines are at or below the minimum size; the label is not
        // added, or an existing one is removed, and placement and sorting are skipped.
        if (layoutLabel(label)) {
            if (l == null) labels.add(label);
        }
        else {
            if (l != null) labels.remove(l);
            return;
        }

        if (collisionEnabled) placeLabel(label);

        Collections.sort(labels, comparator);

    }

	/**
	 * Reads the mark's description and splits it on line breaks: the first line becomes the main
	 * text and the second the second line, and any further lines are ignored.
	 */
	void updateFeatureLabel(NavigationMark feature, Rect bounds) {
        if (!showNetworkLabels) return;

        String label = feature.describe(1.0f, WaypointManager.getInstance().getDisplayConfig(), textOptions);
        String[] lines = label.split("\\n");

        String labelText = lines.length > 0 ? lines[0] : "";
        String secondText = lines.length > 1 ? lines[1] : "";

        // With the second line turned off, the description's second line is kept as the only text
        // and the first line is discarded; a one-line description therefore leaves no text and the
        // label is skipped.
        if (!secondLineEnabled) {
            labelText = secondText;
            secondText = "";
        }

        if (labelText.length() == 0 && secondText.length() == 0) return;

        Label l = findFeatureLabel(feature);
        Label f;
        if (l == null) {
            // New mark labels start in slot 7, right of the bounds and vertically centred.
            f = new Label(7, labelText, secondText, 12, bounds, feature);
        }
        else {
            f = l;
            f.bounds.set(bounds);
            f.anchor = f.defaultAnchor;
            f.state = 1;
        }

        if (layoutLabel(f)) {
            if (l == null) labels.add(f);
        }
        else {
            if (l != null) labels.remove(l);
            return;
        }

        if (collisionEnabled) placeLabel(f);

        Collections.sort(labels, comparator);

    }

    /**
     * Unlike the other update methods, this one does not check showNetworkLabels. The initial
     * anchor comes from segment.getStyle().
     */
    void updateSegmentLabel(Waypoint2 segment, Rect bounds, String primaryLabel, String secondaryLabel,
                            float primaryLabelZoom, float secondaryLabelZoom) {

        // Skipped unless at least one line has text and a nonzero zoom; layoutLabel later also
        // ignores a line whose zoom is 0 or below.
        if (!((primaryLabel.length() != 0 && primaryLabelZoom != 0) ||
            (secondaryLabel.length() != 0 && secondaryLabelZoom != 0))) {
            return;
        }

        Label s;
        Label l = findSegmentLabel(segment);
        if (l == null) {
            s = new Label(segment.getStyle(), primaryLabel, secondaryLabel, primaryLabelZoom, secondaryLabelZoom, bounds, segment);
        }
        else {
            s = l;
            s.bounds.set(bounds);
            s.anchor = s.defaultAnchor;
            // The state is recomputed from the current rotation using the same rule as the
            // constructor.
            s.state = segment.getRotation() >= 10 ? 2 : 1;
        }

        if (layoutLabel(s)) {
            if (l == null) labels.add(s);
        }
        else {
            if (l != null) labels.remove(l);
            return;
        }

        if (collisionEnabled) placeLabel(s);

        Collections.sort(labels, comparator);

    }

    public void clear() {
        labels.clear();
    }

    public void removeSegmentLabels() {
        // The index advances only when nothing is removed, because a removal shifts the next label
        // into the current slot.
        for (int i=0; i<labels.size(); ) {
            Label label = labels.get(i);
            if (label.type == 1) labels.remove(i);
            else i++;
        }
    }

    public void clearWaterwayLabels() {
        Log.d("LabelManager", "Clearing waterway network labels...");
        for (int i=0; i<labels.size(); ) {
            Label label = labels.get(i);
            // Removes mark labels (type 0) and route-distance labels (type 2), leaving segment
            // labels in place.
            if (label.type == 0 || label.type == 2) labels.remove(i);
            else i++;
        }
    }

    /**
     * The three finders compare owners by reference, matching Label.equals, and return the first
     * match or null.
     */
    private Label findRouteLabel(Fairway route, int km) {
        for (Label label: labels) {
            if (label.type == 2 && label.route == route && label.distanceMeters == km) return label;
        }
        return null;
    }

    private Label findFeatureLabel(NavigationMark feature) {
        for (Label label: labels) {
            if (label.type == 0 && label.feature == feature) return label;
        }
        return null;
    }

    private Label findSegmentLabel(Waypoint2 segment) {
        try {
            for (Label label: labels) {
                if (label.type == 1 && label.segment == segment) return label;
            }
        }
        catch (NullPointerException e) {
            Log.e("Popke", e.toString());
        }
        return null;
    }

	public Iterator<Label> labelIterator() {
		return labels.iterator();
	}

    public static synchronized LabelManager getInstance() {

        if (instance == null) instance = new LabelManager();
        return instance;

    }

    public float getMinSizeDefault() {
        return minSizeDefault;
    }

    /**
     * Advances anchor to the next slot to try and returns false when none are left. The slots map
     * as follows: 0 to 2 are left of the bounds, 3 to 5 centred and 6 to 8 right; 0, 3 and 6 are
     * above, 1, 4 and 7 middle, and 2, 5 and 8 below.
     */
    private boolean rotateCandidate(int type, int defaultAnchor, IntValue anchor) {
        boolean success = true;
        // Mark labels follow a fixed chain 7, 1, 5, 3, 6, 2, 8, 0 and fail once at 0 or at any
        // value outside the chain, such as 4, regardless of their default slot.
        if (type == 0) {
            switch (anchor.getValue()) {
                case 7: anchor.setValue(1); break;
                case 1: anchor.setValue(5); break;
                case 5: anchor.setValue(3); break;
                case 3: anchor.setValue(6); break;
                case 6: anchor.setValue(2); break;
                case 2: anchor.setValue(8); break;
                case 8: anchor.setValue(0); break;
                default: success = false;
            }
        }
        else {
            // Other labels follow the cycle 0, 5, 3, 7, 1, 6, 2, 8, and 4 enters it at 5. The walk
            // stops on returning to the default, or at 0 when the default is 4. For example,
            // default 3 tries 7, 1, 6, 2, 8, 0 and 5, then fails when 3 comes back, so every walk
            // ends.
            switch (anchor.getValue()) {
                case 0: if (defaultAnchor == 4) success = false; else anchor.setValue(5); break;
                case 1: anchor.setValue(6); break;
                case 2: anchor.setValue(8); break;
                case 3: anchor.setValue(7); break;
                case 4: anchor.setValue(5); break;
                case 5: anchor.setValue(3); break;
                case 6: anchor.setValue(2); break;
                case 7: anchor.setValue(1); break;
                case 8: anchor.setValue(0); break;
                default: success = false;
            }

            if (success && anchor.getValue() == defaultAnchor) {
                success = false;
            }

        }

        return success;

    }

    public boolean isCollisionEnabled() {
        return collisionEnabled;
    }

    /**
     * Each failed test advances the anchor one step, and a fully rejected label is hidden. On
     * hiding, state is set to 0, anchor returns to its default, and the rectangles are restored
     * from the snapshot taken here.
     */
    private void placeLabel(Label label) {

        savedTextRect.set(label.hitBounds);
        savedSecondRect.set(label.textBounds);
        savedHitRect.set(label.secondTextBounds);

        // Check if there are any labels in the manager to avoid, if there are none, just try to
        // come up with a valid placement for this label.
        if (labels.size() == 0) {
            // Only the calibration area is checked here: the label is moved slot by slot until it
            // is clear or no slot remains.
            while (zoom < 2.5 && filter != null && filter.overlapsCalibration(label.outline.getCorners())) {
                placementScratch.setValue(label.anchor);
                // Try to displace label to avoid calibration
                if (!rotateCandidate(label.type, label.defaultAnchor, placementScratch)) {
                    label.state = 0;
                    label.anchor = label.defaultAnchor;
                    label.hitBounds.set(savedTextRect);
                    label.textBounds.set(savedSecondRect);
                    label.secondTextBounds.set(savedHitRect);
                    return;
                }
                // Store new anchor
                label.anchor = placementScratch.getValue();
                // Re-layout label
                layoutLabel(label);
            }
            return;
        }

        // Test all labels against the current one, if none overlap, exit the loop, otherwise rotate
        // the text
        outer:
        while (true) {

            // Test if the label overlaps with a calibration first ...
            while (zoom < 2.5 && filter != null && filter.overlapsCalibration(label.outline.getCorners())) {
                placementScratch.setValue(label.anchor);
                // Try to displace label to avoid calibration
                if (!rotateCandidate(label.type, label.defaultAnchor, placementScratch)) {
                    label.state = 0;
                    label.anchor = label.defaultAnchor;
                    label.hitBounds.set(savedTextRect);
                    label.textBounds.set(savedSecondRect);
                    label.secondTextBounds.set(savedHitRect);
                    break outer;
                }
                // Store new anchor
                label.anchor = placementScratch.getValue();
                // Re-layout label
                layoutLabel(label);
            }

            // ... then test for any overlapping labels.
            int i = 0;
            boolean restart = false;
            // The whole scan holds the list's lock; displaceLabel is called inside it, so its
            // recursive scans run under the same lock.
            synchronized (labels) {
                for (; i < labels.size(); i++) {
                    Label l = labels.get(i);
                    // Skip labels that are hidden
                    if (l.state == 0 || label == l) {
                        continue;
                    }

                    // If this label's state is higher, it stays and the other label is moved, and
                    // the scan continues with the next label. Otherwise this label moves to its
                    // next slot and the outer loop starts over from the calibration test.
                    if (label.outline.overlaps(l.outline)) {
                        // If the candidate label has a higher state than the other label, displace the other one
                        if (label.state > l.state) {
                            displaceLabel(l, label);
                            continue;
                        }
                        // If the candidate label has lower or equal priority compared to the basic label,
                        // rotate it and reset the loop.
                        placementScratch.setValue(label.anchor);
                        if (!rotateCandidate(label.type, label.defaultAnchor, placementScratch)) {
                            label.state = 0;
                            label.anchor = label.defaultAnchor;
                            label.hitBounds.set(savedTextRect);
                            label.textBounds.set(savedSecondRect);
                            label.secondTextBounds.set(savedHitRect);
                            break outer;
                        }
                        // Store new anchor
                        label.anchor = placementScratch.getValue();
                        // Re-layout label
                        layoutLabel(label);
                        // Start over with the calibration test and the first label
                        restart = true;
                        break;
                    }
                }
            }

            if (!restart) {
                break;
            }

        }

    }

    /**
     * Moves label, which overlaps the higher-state candidate, to a slot that avoids calibration
     * areas, the candidate and all other visible labels, or hides it. The rectangle snapshot is
     * held in locals rather than fields, because recursive calls for further labels would
     * otherwise overwrite the caller's copy.
     */
    private boolean displaceLabel(Label label, Label candidate) {

        Log.d("LabelManager", "Placing lower label: " + label + ", because of higher label: " + candidate);
        Rect savedTextRect2 = new Rect(label.hitBounds);
        Rect savedSecondRect2 = new Rect(label.textBounds);
        Rect savedHitRect2 = new Rect(label.secondTextBounds);

        // Try to rotate the label once, then check for intersections with other labels.
        // Repeat this until we either find a non-overlapping position or until we can't
        // rotate any more.
        boolean needToRotate = true;
        // needToRotate starts true because the label overlaps the candidate at its current slot.
        // After a rotation, the next pass rechecks the calibration and the candidate before
        // scanning the rest.
        for (int i=0; ;) {

            // Try to rotate the label first
            if (needToRotate) {
                placementScratch2.setValue(label.anchor);
                if (!rotateCandidate(label.type, label.defaultAnchor, placementScratch2)) {
                    label.state = 0;
                    label.anchor = label.defaultAnchor;
                    label.hitBounds.set(savedTextRect2);
                    label.textBounds.set(savedSecondRect2);
                    label.secondTextBounds.set(savedHitRect2);
                    return true;
                }
                // Store new anchor
                label.anchor = placementScratch2.getValue();
                // Re-layout label
                layoutLabel(label);
                needToRotate = false;
            }

            // Check if the label overlaps with a calibration
            boolean overlaps = zoom < 2.5
                            && filter != null
                            && filter.overlapsCalibration(label.outline.getCorners());
            // Check if the label still intersects with candidate
            overlaps = overlaps || label.outline.overlaps(candidate.outline);

            // If the label no longer intersects with the candidate above, test for intersections
            // with all other displayed labels.
            if (!overlaps) {

                boolean fits = true;
                for (i = 0; i < labels.size(); i++) {
                    Label l = labels.get(i);
                    // Skip labels that are hidden
                    if (l.state == 0 || l == label) {
                        continue;
                    }

                    if (label.outline.overlaps(l.outline)) {
                        // If the candidate label has a higher state than the other label, displace the other one
                        if (label.state > l.state) {
                            if (!displaceLabel(l, label)) {
                                // Test the same label again
                                i--;
                            }
                            continue;
                        }
                        // If the candidate label has lower or equal priority compared to the basic label,
                        // rotate it and reset the loop.
                        placementScratch2.setValue(label.anchor);
                        if (!rotateCandidate(label.type, label.defaultAnchor, placementScratch2)) {
                            label.state = 0;
                            label.anchor = label.defaultAnchor;
                            label.hitBounds.set(savedTextRect2);
                            label.textBounds.set(savedSecondRect2);
                            label.secondTextBounds.set(savedHitRect2);
                            return true;
                        }
                        // Store new anchor
                        label.anchor = placementScratch2.getValue();
                        // Re-layout label
                        layoutLabel(label);
                        // Start loop over from first label
                        i = 0;
                        needToRotate = false;
                        fits = false;
                        break;
                    }

                }

                if (fits) return true;

            } else {
                needToRotate = true;
            }

        }

    }

    /**
     * Returns without changes while the calibration is not ready, so the last ready state and zoom
     * stay in use.
     */
    public void setMapState(GeodeticCalibration state) {

		if (!state.isReady()) return;

		mapState = state;

        mapBounds.left = -0.5f;
        mapBounds.top = -0.5f;
        mapBounds.right = mapState.getWidth();
        mapBounds.bottom = mapState.getHeight();
        mapState.fillCenter(scratchPoint);
        zoom = mapState.maxGeoSpan(scratchPoint);

    }

    /**
     * Measures both lines, stacks them at the chosen anchor around the centre of bounds, and fills
     * textBounds, secondTextBounds, hitBounds and the rotated outline. It returns false, before
     * writing any rectangle, when neither line's size exceeds the type's minimum.
     */
    private boolean layoutLabel(Label label) {

        boolean hasText = false;
        label.primaryTextSize = 0;
        label.secondaryTextSize = 0;
        String primaryText = label.text;
        String secondaryText = label.secondText;

        Point center = new Point(label.bounds.left + label.bounds.width() / 2, label.bounds.top + label.bounds.height() / 2);

        float min = 0;

        switch (label.type) {

            case 0:
            case 2:

                // Mark and route labels use labelPaint's size for both lines, as set in
                // setMapView, against the 8sp minimum; a missing second line leaves its rectangle
                // empty, so it adds no height.
                min = minSizeDefault;
                label.primaryTextSize = labelPaint.getTextSize();
                label.secondaryTextSize = labelPaint.getTextSize();
                labelPaint.getFontMetrics(fontMetrics);
                float advance = labelPaint.measureText(primaryText);
                float height = (fontMetrics.descent - fontMetrics.ascent);
                labelTextRect.set(0, 0, (int) Math.ceil(advance), (int) Math.ceil(height));
                if (secondaryText.length() > 0) {
                    advance = labelPaint.measureText(secondaryText);
                    secondLabelRect.set(0, 0, (int) Math.ceil(advance), (int) Math.ceil(height));
                }
                else {
                    secondLabelRect.setEmpty();
                }
                break;

            case 1:
                // Segment sizes come from the symbol's text size times the segment scale times
                // 1.7, truncated to int and capped at 18 before conversion. For example, 8 × 1.0 ×
                // 1.7 = 13.6 gives 13, and 12 × 1.5 × 1.7 = 30.6 is capped to 18.
                min = minSizeWaterway;
                if (label.minZoom > 0) {
                    label.primaryTextSize = DisplayUtils.applyDimension(mapView.getContext(), 2, Math.min((int)(label.segment.getSymbol().getPrimaryTextSize() * label.segment.getScale() * 1.7f), 18));
                    waterwayPaint.setTextSize(label.primaryTextSize);
                    waterwayPaint.getFontMetrics(fontMetrics);
                    advance = waterwayPaint.measureText(primaryText);
                    height = (fontMetrics.descent - fontMetrics.ascent);
                    labelTextRect.set(0, 0, (int) Math.ceil(advance), (int) Math.ceil(height));
                }
                secondLabelRect.setEmpty();
                if (label.maxZoom > 0) {
                    label.secondaryTextSize = DisplayUtils.applyDimension(mapView.getContext(), 2, Math.min((int)(label.segment.getSymbol().getSecondaryTextSize() * label.segment.getScale() * 1.7f), 18));
                    waterwayPaint.setTextSize(label.secondaryTextSize);
                    if (secondaryText.length() > 0) {
                        waterwayPaint.getFontMetrics(fontMetrics);
                        advance = waterwayPaint.measureText(secondaryText);
                        height = (fontMetrics.descent - fontMetrics.ascent);
                        secondLabelRect.set(0, 0, (int) Math.ceil(advance), (int) Math.ceil(height));
                    }
                }
                break;

        }

        if (label.primaryTextSize <= min && label.secondaryTextSize <= min) return false;

        // Both rectangles start with their top-left corner at the bounds centre, and the anchor
        // offsets then move them into place.
        labelTextRect.offsetTo(center.x, center.y);
        secondLabelRect.offsetTo(center.x, center.y);

        int theoreticalTextHeight = 0;
        int hw = Math.round(label.bounds.width() / 2);
        int hh = Math.round(label.bounds.height() / 2);

        switch (label.anchor) {

            case 0:
                theoreticalTextHeight = Math.round(-labelTextRect.height() - secondLabelRect.height() - (hh + labelPadding) * paddingScale);
                labelTextRect.offset(-labelTextRect.width() - hw - labelPadding, theoreticalTextHeight);
                secondLabelRect.offset(-secondLabelRect.width() - hw - labelPadding, theoreticalTextHeight + labelTextRect.height());
                break;

            case 1:
                theoreticalTextHeight = -(labelTextRect.height() + secondLabelRect.height()) / 2;
                labelTextRect.offset(-labelTextRect.width() - hw - labelPadding, theoreticalTextHeight);
                secondLabelRect.offset(-secondLabelRect.width() - hw - labelPadding, theoreticalTextHeight + labelTextRect.height());
                break;

            case 2:
                theoreticalTextHeight = Math.round((hh + labelPadding) * paddingScale);
                labelTextRect.offset(-labelTextRect.width() - hw - labelPadding, theoreticalTextHeight);
                secondLabelRect.offset(-secondLabelRect.width() - hw - labelPadding, theoreticalTextHeight + labelTextRect.height());
                break;

            case 3:
                theoreticalTextHeight = Math.round(-labelTextRect.height() - secondLabelRect.height() - (hh + labelPadding) * paddingScale);
                labelTextRect.offset(-labelTextRect.width() / 2, theoreticalTextHeight);
                secondLabelRect.offset(-secondLabelRect.width() / 2, theoreticalTextHeight + labelTextRect.height());
                break;

            case 4:
                theoreticalTextHeight = -(labelTextRect.height() + secondLabelRect.height()) / 2;
                labelTextRect.offset(-labelTextRect.width() / 2, theoreticalTextHeight);
                secondLabelRect.offset(-secondLabelRect.width() / 2, theoreticalTextHeight + labelTextRect.height());
                break;

            case 5:
                theoreticalTextHeight = Math.round((hh + labelPadding) * paddingScale);
                labelTextRect.offset(-labelTextRect.width() / 2, theoreticalTextHeight);
                secondLabelRect.offset(-secondLabelRect.width() / 2, theoreticalTextHeight + labelTextRect.height());
                break;

            case 6:
                theoreticalTextHeight = Math.round(-labelTextRect.height() - secondLabelRect.height() - (hh + labelPadding) * paddingScale);
                labelTextRect.offset(hw + labelPadding, theoreticalTextHeight);
                secondLabelRect.offset(hw + labelPadding, theoreticalTextHeight + labelTextRect.height());
                break;

            case 7:
                theoreticalTextHeight = -(labelTextRect.height() + secondLabelRect.height()) / 2;
                labelTextRect.offset(hw + labelPadding, theoreticalTextHeight);
                secondLabelRect.offset(hw + labelPadding, theoreticalTextHeight + labelTextRect.height());
                break;

            case 8:
                theoreticalTextHeight = Math.round((hh + labelPadding) * paddingScale);
                labelTextRect.offset(hw + labelPadding, theoreticalTextHeight);
                secondLabelRect.offset(hw + labelPadding, theoreticalTextHeight + labelTextRect.height());
                break;

        }

        // A line counts only if it has text and its size exceeds the minimum. When only the second
        // line qualifies, hitBounds is that line alone and textBounds keeps its previous value.
        if (primaryText.length() > 0 && label.primaryTextSize > min) {
            hasText = true;
            label.textBounds.set(labelTextRect);
            label.hitBounds.set(labelTextRect);
        }

        if (secondaryText.length() > 0 && label.secondaryTextSize > min) {
            label.secondTextBounds.set(secondLabelRect);
            if (hasText) {
                label.hitBounds.union(secondLabelRect);
            }
            else {
                label.hitBounds.set(secondLabelRect);
            }
        }

        // A negative inset grows the box by 5 px on each side; the example above becomes
        // (109,79)-(159,121).
        label.hitBounds.inset(-5, -5);

        // The outline turns by the negated map orientation about the bounds centre, so overlap
        // tests see the rotated box.
        label.updateOutline(-mapView.getMapOrientation(), center);

        return true;

    }

    /**
     * Also sets the text size for mark and route labels from 12 through
     * DisplayUtils.applyDimension; labels laid out before this call would use the paint's earlier
     * size.
     */
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
        labelPaint.setTextSize(DisplayUtils.applyDimension(this.mapView.getContext(), 2, 12f));
    }

    public void setFilter(NetworkOverlay filter) {
        this.filter = filter;
    }

    /**
     * Affects only later updates: labels already placed keep their slots and states.
     */
    public void setCollisionEnabled(boolean collisionEnabled) {
        if (collisionEnabled != this.collisionEnabled) {
            this.collisionEnabled = collisionEnabled;
        }
    }

    /**
     * Off drops the waterway labels (features and route distances) and makes no new ones.
     */
    public void setShowNetworkLabels(boolean show) {
        showNetworkLabels = show;
        if (!show) clearWaterwayLabels();
    }

    /**
     * Read only when a mark label is created or updated; existing labels keep their text, since
     * updates do not replace it.
     */
    public void setSecondLineEnabled(boolean secondLineEnabled) {
        if (secondLineEnabled != this.secondLineEnabled) {
            this.secondLineEnabled = secondLineEnabled;
        }
    }
}
