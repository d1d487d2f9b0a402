package com.seltefen.map.overlay;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.GeodeticCalibration;
import com.seltefen.chart.Projection;
import com.seltefen.events.MapEventListener;
import com.seltefen.events.OrientationEvent;
import com.seltefen.events.ScrollEvent;
import com.seltefen.events.ZoomEvent;
import com.seltefen.map.view.MapView;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Edge;
import com.seltefen.util.GeometryUtils;
import com.seltefen.util.LatLong;
import com.seltefen.util.Resources2;
import com.seltefen.util.UnitConverter;
import com.seltefen.util.Vec2;
import com.seltefen.util.Vec2f;
import com.seltefen.util.Vec3;
import com.seltefen.doc.values.BooleanValue;
import com.seltefen.doc.values.FloatValue;
import com.seltefen.waterway.Fairway;
import com.seltefen.waterway.FairwaySection;
import com.seltefen.waterway.FixedStructure;
import com.seltefen.waterway.Junction;
import com.seltefen.waterway.NavigationMark;
import com.seltefen.waterway.Obstruction;
import com.seltefen.waterway.RegionFlags;
import com.seltefen.waterway.WaterwayNetwork;
import com.seltefen.waypoint.WaypointManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class for displaying the waterway sections in the map view.
 */
public class NetworkOverlay extends ProjectionLayer implements MapEventListener {


	private Context context;
	private final LabelManager labelCache;
	private float[] tmpCoords;
	private float maxStrokeWidth;
	private Handler handler;
	private org.osmdroid.views.safecanvas.SafePaint sectionPaint;

	private org.osmdroid.views.safecanvas.SafePaint pointPaint;
	private org.osmdroid.views.safecanvas.SafePaint outlinePaint;
	private org.osmdroid.views.safecanvas.SafePaint structurePaint;
	private org.osmdroid.views.safecanvas.SafePaint labelPaint;
	private org.osmdroid.views.safecanvas.SafePaint loadingPaint;
	private org.osmdroid.views.safecanvas.SafePaint labelBackgroundPaint;
	private WaypointOverlay listener;
	private HitResult selectedSection;
	private NavigationMark selectedStructure;
	private boolean drawKms;
	private boolean drawSections;
	private boolean drawStructures;
	private boolean highlightStructures;
	private UnitConverter.Unit speedUnit;
	private View anchorView;
	
	private int lastScrollX, lastScrollY;
	private int lastZoomLevel = 99;

	// update status flags
	private boolean needsUpdate = true;
	private boolean drawing;

	// bitmap-based rendering 
	private int margin;
	private Bitmap cachedBitmap = null;
	private Bitmap drawBitmap = null;
	private Rect cachedBounds = new Rect();
	private final Object bitmapLock = new Object();
	

	// states for a single section
	private class SectionTrace {
		float scale;
		Vec2f direction;
		boolean drawn = false;
		int pointCount = 0;
		double[] distances;
		Fairway section;
		org.osmdroid.util.GeoPoint[] geoPoints;
		Point[] screenPoints;
		ArrayList<StructureMarker> structures = null;
	}

	// states for a single structure, as they are drawn.
	private class StructureMarker {
		NavigationMark structure;
		Vec2f offset;
		public Point screenPoint = new Point();
		org.osmdroid.util.GeoPoint geoPoint = new org.osmdroid.util.GeoPoint(0, 0);
	}

	// states for a single node, as they are drawn
	private class NodeState {
		public Junction node;
		org.osmdroid.util.GeoPoint geoPoint = new org.osmdroid.util.GeoPoint(0, 0);
		public Point screenPoint = new Point();
	}

	private class SamplePoint {
		public double distance;
		org.osmdroid.util.GeoPoint geoPoint;
		int kind;
	}
	
	private ArrayList<NodeState> nodeStates;
	private ArrayList<SectionTrace> sectionStates;
	private ArrayList<SectionTrace> updatedSections;
	private List<SectionTrace> visibleSections;
	private ArrayList<Fairway> maskedWaterBodies;
	private float scaleFactor;
	private float metersPerPixel;
	private int updateCount;
	private int waterBodyMask;
	private org.osmdroid.util.BoundingBoxE6 lastBoundingBox = null;
	private ExecutorService executor;
	private GeodeticCalibration calibration;
	private MapView mapView;
	private boolean drawLabels;

	/**
	 * A result of a hit test.
	 */
	public class HitResult {
		/** The section that was hit, or null */
		public Fairway section = null;
		/** The position on the section that was hit */
		public double position = 0.0;
	}

	/**
	 * Creates a new, empty result object for use with findSection()
     */
	public HitResult newHitResult() {
		return new HitResult();
	}

	/**
	 * Constructs a network overlay.
	 * @param mapView The map view to get projection and coordinates from.
	 * @param mapContext The map context.
	 */
	public NetworkOverlay(MapView mapView, org.osmdroid.ResourceProxy mapContext, Context context, Handler handler) {
		super(mapContext);

		this.context = context;
		drawKms = true;
		drawStructures = true;
		highlightStructures = false;
		this.labelCache = LabelManager.getInstance();
		this.tmpCoords = new float[2];
		this.handler = handler;
		this.mapView = mapView;
		nodeStates = new ArrayList<NodeState>();
		sectionStates = new ArrayList<SectionTrace>();
		updatedSections = new ArrayList<SectionTrace>();
		// Read by touch handlers on the UI thread while passes replace its content. Iterations
		// lock on the list itself.
		visibleSections = Collections.synchronizedList(new ArrayList<SectionTrace>());
		maskedWaterBodies = new ArrayList<Fairway>();
		scaleFactor = 0.0f;
		metersPerPixel = mapContext.getDisplayMetricsDensity();
		waterBodyMask = RegionFlags.INLAND;
		listener = null;
		selectedSection = null;
		selectedStructure = null;
		maxStrokeWidth = DisplayUtils.dpToPx(3);
		speedUnit = UnitConverter.Unit.KMPH;

		// prepare drawing primitives
		sectionPaint = new org.osmdroid.views.safecanvas.SafePaint();
		sectionPaint.setColor(Color.argb(255, 126, 186, 229));
		sectionPaint.setStrokeWidth(maxStrokeWidth);
		sectionPaint.setAntiAlias(true);

		pointPaint = new org.osmdroid.views.safecanvas.SafePaint();
		pointPaint.setColor(Color.BLACK);

		outlinePaint = new org.osmdroid.views.safecanvas.SafePaint();
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
		outlinePaint.setStyle(Paint.Style.STROKE);

		structurePaint = new org.osmdroid.views.safecanvas.SafePaint();
		structurePaint.setColor(Color.RED);
		structurePaint.setStrokeCap(Paint.Cap.ROUND);

		labelPaint = new org.osmdroid.views.safecanvas.SafePaint();
		labelPaint.setColor(Color.BLACK);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(DisplayUtils.applyDimension(context, 2, 12.0f));

		loadingPaint = new org.osmdroid.views.safecanvas.SafePaint();
		loadingPaint.setColor(Color.BLACK);
		loadingPaint.setAntiAlias(true);
		loadingPaint.setTextSize(DisplayUtils.applyDimension(context, 2, 16.0f));
		loadingPaint.setTextAlign(Paint.Align.CENTER);

		labelBackgroundPaint = new org.osmdroid.views.safecanvas.SafePaint();
		labelBackgroundPaint.setColor(Color.argb(144, 255, 255, 255));
		labelBackgroundPaint.setAntiAlias(true);
		labelBackgroundPaint.setStyle(Paint.Style.FILL);

		drawing = false;
		// Pixels rendered beyond each screen edge so small scrolls show already drawn content.
		margin = 200;
		cachedBitmap = null;
		drawBitmap = null;
		cachedBounds = new Rect();
		// One background thread for all render passes.
		executor = Executors.newSingleThreadExecutor();
	}

	private org.osmdroid.util.GeoPoint tmpGeoPoint = new org.osmdroid.util.GeoPoint(0, 0);
	private BooleanValue nightMode = new BooleanValue(false);
	private final RectF firstLabelBounds = new RectF();
	private final RectF secondLabelBounds = new RectF();
	private final RectF labelsBounds = new RectF();
	private final Point scratchPoint = new Point();
	private final Rect mapBounds = new Rect();
	private Vec3 tmpVector = new Vec3();
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private final Rect hitRect = new Rect();

	/**
	 * Draws an obstruction barrier symbol.
	 * @param canvas Canvas to draw on.
	 * @param cp Barrier center point.
	 * @param direction Vessel direction.
	 * @param size Visible size in pixels.
	 */
	private void drawBarrier(Canvas canvas, Point cp, Vec2f direction, float size) {
		// Perpendicular to the direction. The centre stroke runs along the direction, 0.4 * size
		// long. The two side strokes are offset by size / 2, and the crossbar through cp is size
		// long. For example, size 20 gives 8 px strokes, 10 px off centre, and a 20 px crossbar.
		Vec2f vf = new Vec2f(direction.y, -direction.x);
		float packing = 0.2f;
		float bracket = 0.5f;

		float x0 = cp.x - size * packing * direction.x;
		float y0 = cp.y - size * packing * direction.y;
		float x1 = cp.x + size * packing * direction.x;
		float y1 = cp.y + size * packing * direction.y;

		float x2 = x0 + size * bracket * vf.x;
		float y2 = y0 + size * bracket * vf.y;
		float x3 = x1 + size * bracket * vf.x;
		float y3 = y1 + size * bracket * vf.y;

		float x4 = x0 - size * bracket * vf.x;
		float y4 = y0 - size * bracket * vf.y;
		float x5 = x1 - size * bracket * vf.x;
		float y5 = y1 - size * bracket * vf.y;

		float x6 = cp.x + size * bracket * direction.y;
		float y6 = cp.y - size * bracket * direction.x;
		float x7 = cp.x - size * bracket * direction.y;
		float y7 = cp.y + size * bracket * direction.x;

		// The stroke is a quarter of the symbol size less one, at least 1 px. Size 20 gives 4 px,
		// and size 4 gives 1 px.
		float lineWidth = Math.max(1.0f, 0.25f * size);

		structurePaint.setStrokeWidth(Math.max(1.0f, lineWidth - 1.0f));

		canvas.drawLine(x0, y0, x1, y1, structurePaint);
		canvas.drawLine(x2, y2, x3, y3, structurePaint);
		canvas.drawLine(x4, y4, x5, y5, structurePaint);
		canvas.drawLine(x6, y6, x7, y7, structurePaint);
	}

	// nodes forming a bridge
	private final static Vec2f[] verticalBridgeOffsets = {
			new Vec2f(-0.27f, -0.5f),
			new Vec2f(-0.15f, -0.3f),
			new Vec2f(-0.15f, 0.3f),
			new Vec2f(-0.27f, 0.5f),
			new Vec2f(+0.27f, -0.5f),
			new Vec2f(+0.15f, -0.3f),
			new Vec2f(+0.15f, 0.3f),
			new Vec2f(+0.27f, 0.5f) };

	// nodes forming a bridge
	private final static Vec2f[] horizontalBridgeOffsets = {
			new Vec2f(-0.5f, -0.27f),
			new Vec2f(-0.3f, -0.15f),
			new Vec2f(+0.3f, -0.15f),
			new Vec2f(+0.5f, -0.27f),
			new Vec2f(-0.5f, +0.27f),
			new Vec2f(-0.3f, +0.15f),
			new Vec2f(+0.3f, +0.15f),
			new Vec2f(+0.5f, +0.27f) };

	// scratch allocation
	private float[] sectionLineCoords;

	/**
	 * Draws a bridge symbol.
	 * @param canvas Canvas to draw on.
	 * @param cp Bridge center point.
	 * @param bearing Vessel bearing.
	 * @param size Visible size in pixels.
	 */
	private void drawBridge(Canvas canvas, Point cp, Vec2f bearing, float size, boolean transverse) {
		Vec2f vf = new Vec2f();

		float[] coordinates = new float[4 * 8];
		int k = 0;
		// From the third offset on, the previous endpoint is repeated so each pair forms a line
		// segment. The eight offsets fill 28 of the 32 floats.
		for (int i = 0; i < 8; i++) {
			// Aqueducts use the table turned by 90° relative to bridges. Both are scaled by size
			// and rotated to the bearing.
			vf.copyFrom((transverse) ? horizontalBridgeOffsets[i] : verticalBridgeOffsets[i]);
			vf.scale(size);

			GeometryUtils.rotate(vf, vf, bearing.y, bearing.x);

			if (i > 1) {
				coordinates[k] = coordinates[k - 2];
				k++;

				coordinates[k] = coordinates[k - 2];
				k++;
			}

			coordinates[k] = cp.x + vf.x;
			k++;

			coordinates[k] = cp.y + vf.y;
			k++;
		}

		float lineWidth = Math.max(1.0f, 0.25f * size);

		structurePaint.setStrokeWidth(Math.max(1.0f, lineWidth - 1.0f));

		// Floats 0..11 hold the first rail (three segments). Floats 12..15, the segment joining
		// the rails, are skipped. Floats 16..27 hold the second rail.
		canvas.drawLines(coordinates, 0, 3 * 4, structurePaint);
		canvas.drawLines(coordinates, 4 * 4, 3 * 4, structurePaint);
	}

	/**
	 * Draws a lock symbol.
	 * @param canvas Canvas to draw on.
	 * @param cp Lock center point.
	 * @param bearing Vessel bearing.
	 * @param size Visible size in pixels.
	 */
	private void drawLock(Canvas canvas, Point cp, Vec2f bearing, float size) {
		// The two arms start perpendicular to the bearing on opposite sides and are rotated by
		// opposite amounts, forming a V with its apex at cp. Each arm is size / 2 long.
		Vec2f vf = new Vec2f(bearing.y, -bearing.x);
		Vec2f vd = new Vec2f(-bearing.y, bearing.x);

		GeometryUtils.rotate(vf, vf, 0.5f, 0.8660254f);
		GeometryUtils.rotate(vd, vd, -0.5f, 0.8660254f);

		float[] coordinates = new float[8];
		coordinates[0] = cp.x + vf.x * size * 0.5f;
		coordinates[1] = cp.y + vf.y * size * 0.5f;
		coordinates[2] = coordinates[4] = cp.x;
		coordinates[3] = coordinates[5] = cp.y;
		coordinates[6] = cp.x + vd.x * size * 0.5f;
		coordinates[7] = cp.y + vd.y * size * 0.5f;

		float lineWidth = Math.max(1.0f, 0.25f * size);

		structurePaint.setStrokeWidth(Math.max(1.0f, lineWidth - 1.0f));

		canvas.drawLines(coordinates, structurePaint);
	}

	/**
	 * Draws two labels, centered on the given point.
	 */
	private void drawLabels(Canvas canvas, String s1, String s2, Point pt, boolean filled) {
		// Labels stack below the anchor. The first starts 14 dp down and the second follows 2.5 dp
		// after it.
		float y = pt.y + DisplayUtils.dpToPx(14);
		float bottom1 = y, bottom2 = y;
		boolean valid1 = false, valid2 = false;
		float h1 = 0.0f, h2 = 0.0f;
		labelsBounds.setEmpty();
		float lb = (float) DisplayUtils.dpToPx(8.0);

		if (s1 != null && s1.length() > 0) {
			h1 = labelPaint.getTextSize();
			// A label is laid out only when the text size exceeds 8 dp. Smaller text is not drawn
			// and adds no background.
			if (h1 > lb) {
				labelPaint.setTextSize(h1);
				float len = labelPaint.measureText(s1);
				firstLabelBounds.left = pt.x - len / 2.0f;
				firstLabelBounds.right = firstLabelBounds.left + len;
				firstLabelBounds.top = y;
				firstLabelBounds.bottom = firstLabelBounds.top + h1;
				valid1 = true;
				y += h1 + DisplayUtils.dpToPx(2.5);
				bottom1 = firstLabelBounds.bottom;
				labelsBounds.set(firstLabelBounds);
			}
		}

		if (s2 != null && s2.length() > 0) {
			h2 = labelPaint.getTextSize();
			if (h2 > lb) {
				labelPaint.setTextSize(h2);
				float len = labelPaint.measureText(s2);
				secondLabelBounds.left = pt.x - len / 2.0f;
				secondLabelBounds.top = y;
				secondLabelBounds.right = secondLabelBounds.left + len;
				secondLabelBounds.bottom = y + h2;
				bottom2 = secondLabelBounds.bottom;
				valid2 = true;
				if (s1 != null && s1.length() > 0 && h1 > 6.0f) {
					labelsBounds.union(secondLabelBounds);
				} else {
					labelsBounds.set(secondLabelBounds);
				}
			}
		}

		if (filled && !labelsBounds.isEmpty()) {
			// The background is padded by 5 px on each side, with 4 dp corners.
			labelsBounds.inset(-5.0f, -5.0f);
			float r = DisplayUtils.dpToPx(4.0f);

			canvas.drawRoundRect(labelsBounds, r, r, labelBackgroundPaint);
		}


		if (s1 != null && s1.length() > 0 && valid1) {
			labelPaint.setTextSize(h1);
			labelPaint.getFontMetrics(fontMetrics);
			// Baseline raised by the font's bottom extent so descenders stay inside the box.
			canvas.drawText(s1, firstLabelBounds.left, bottom1 - fontMetrics.bottom, labelPaint);
		}

		if (s2 != null && s2.length() > 0 && valid2) {
			labelPaint.setTextSize(h2);
			labelPaint.getFontMetrics(fontMetrics);
			canvas.drawText(s2, secondLabelBounds.left, bottom2 - fontMetrics.bottom, labelPaint);
		}
	}

	/**
	 * Draws an obstruction barrier segment symbol.
	 * @param canvas Canvas to draw on.
	 * @param cp Barrier center point.
	 * @param direction Vessel direction.
	 * @param size Visible size in pixels.
	 */
	private void drawSegment(Canvas canvas, Point cp, Vec2f direction, float size) {
		float x0 = cp.x + size * 0.5f * direction.y;
		float y0 = cp.y - size * 0.5f * direction.x;
		float x1 = cp.x - size * 0.5f * direction.y;
		float y1 = cp.y + size * 0.5f * direction.x;

		float lineWidth = Math.max(1.0f, 0.25f * size);

		structurePaint.setStrokeWidth(Math.max(1.0f, lineWidth - 1.0f));

		canvas.drawLine(x0, y0, x1, y1, structurePaint);
	}

	// draws the offscreen buffer, or a notice while the network is loading
	@Override
	protected void drawTiles(org.osmdroid.views.safecanvas.ISafeCanvas c, MapView mapView, boolean shadow) {
		WaterwayNetwork network = WaterwayNetwork.getInstance();
		if (shadow || network == null || !isVisible()) {
			return;
		}
		
		mapView.getScreenRect(mapBounds);

		// The bitmap is drawn at cachedBounds, which includes the margin offset, so it lines up
		// with the area it was rendered for.
		synchronized (bitmapLock) {
			if (!network.isLoading() && cachedBitmap != null && !drawing) {
				//draw the bitmap (contains all content)
				c.drawBitmap(cachedBitmap, cachedBounds.left, cachedBounds.top, null);
			}
		}

		if (network.isLoading()) {
			String loadingText = context.getResources().getString(Resources2.Strings.wwnetwork_loading);
			// 16 px of padding around the text. The box centre sits one sixth of the view height
			// above the bottom, shifted 8 px up.
			int w = (int)loadingPaint.measureText(loadingText) + 16;
			int h = (int)loadingPaint.getTextSize() + 16;
			int midY = mapBounds.bottom - mapBounds.height()/6;

			Rect loadingBounds = new Rect(mapBounds.centerX()-w/2, midY-h/2-8, mapBounds.centerX()+w/2, midY+h/2-8);
			c.save();
			// Rotates against the map orientation so the notice stays upright.
			c.rotate(-mapView.getMapOrientation(), (double) mapBounds.exactCenterX(), (double) midY);
			c.drawRect(loadingBounds, labelBackgroundPaint);
			c.drawText(loadingText, (double) mapBounds.exactCenterX(), (double) midY, loadingPaint);
			c.restore();
		}
	}

	/**
	 * Draws the two label lines for a given section hit result.
	 * @param mapCanvas The canvas to draw on.
	 * @param pt The label anchor point.
	 */
	private void drawSectionLabel(org.osmdroid.views.safecanvas.ISafeCanvas mapCanvas, Point pt, Rect origin) {
		String description = selectedSection.section.describeFully(selectedSection.position,
																   WaypointManager.getInstance().getDisplayConfig(),
																   UnitConverter.Unit.M, speedUnit, nightMode);
		// Only the first two lines of the description are shown. Missing lines become empty and
		// are skipped.
		String[] parts = description.split("\\n");
		String s1 = (parts.length > 0) ? parts[0] : "";
		String s2 = (parts.length > 1) ? parts[1] : "";
		// Outline circle 5 dp in radius around the selected point, drawn in map coordinates.
		mapCanvas.drawCircle(pt.x, pt.y, DisplayUtils.dpToPx(5), outlinePaint);


		// Red text by day and black at night. Reset afterwards because the paint is shared with
		// other labels.
		labelPaint.setColor((nightMode.getValue()) ? Color.BLACK : Color.RED);
		// Label coordinates are relative to mapBounds, which drawTiles last filled.
		scratchPoint.set(pt.x - origin.left, pt.y - origin.top);
		drawLabels(mapCanvas.getWrappedCanvas(), s1, s2, scratchPoint, true);
		labelPaint.setColor(Color.BLACK);
	}

	/**
	 * Draws the label currently selected, if any.
	 * @param mapCanvas The map canvas to draw on.
	 * @param projection The current map projection.
	 * @return True if there is a label in the current selection to draw.
	 */
	public boolean drawSelectedSection(org.osmdroid.views.safecanvas.ISafeCanvas mapCanvas, MapView.Projection projection) {
		if (selectedSection != null) {
			selectedSection.section.pointAt(tmpVector, selectedSection.position);
			GeodeticCalibration.ecefToGeoPoint(tmpVector, tmpGeoPoint);
			projection.toPixels(tmpGeoPoint, scratchPoint);

			mapCanvas.save();
			// Rotates around the anchor against the map orientation so the label stays upright.
			mapCanvas.rotate(-mapView.getMapOrientation(), scratchPoint.x, scratchPoint.y);

			drawSectionLabel(mapCanvas, scratchPoint, mapBounds);

			mapCanvas.restore();
			return true;
		}

		return false;
	}

	/**
	 * Draws the description of the currently selected structure
	 * @param mapCanvas The map canvas to draw on.
	 * @param projection The current projection.
	 * @return True if a structure is selected and was drawn.
	 */
	public boolean drawSelectedStructure(org.osmdroid.views.safecanvas.ISafeCanvas mapCanvas, MapView.Projection projection) {
		if (selectedStructure != null) {
			GeodeticCalibration.ecefToGeoPoint(selectedStructure.getGeometry(), tmpGeoPoint);
			projection.toPixels(tmpGeoPoint, scratchPoint);

			mapCanvas.save();
			mapCanvas.rotate(-mapView.getMapOrientation(), scratchPoint.x, scratchPoint.y);

			scratchPoint.offset(-mapBounds.left, -mapBounds.top);
			drawStructureLabel(mapCanvas, selectedStructure, scratchPoint, 1.0f, true);

			mapCanvas.restore();
			return true;
		}

		return false;
	}

	/**
	 * Draws an obstruction marker at a given position.
	 * @param canvas The canvas to draw on.
	 * @param marker The marker to draw.
	 * @param pt The position of the structure marker.
	 * @param size Visible size in pixels.
	 */
	private void drawStructure(Canvas canvas, StructureMarker marker, Point pt, float size) {
		switch (marker.structure.getType()) {
			case BRIDGE:
				drawBridge(canvas, pt, marker.offset, size, false);
				break;

			case LOCK:
				drawLock(canvas, pt, marker.offset, size);
				break;

			case BARRIER:
				drawBarrier(canvas, pt, marker.offset, size);
				break;

			// Types not listed and not fixed structures get no symbol.
			default:
				if (marker.structure.getType() == Obstruction.ObstructionType.FIXEDSTRUCTURE) {
					if (((FixedStructure)marker.structure).getKind() == FixedStructure.StructureKind.AQUEDUCT) {
						drawBridge(canvas, pt, marker.offset, size, true);
					} else if (((FixedStructure)marker.structure).getKind() == FixedStructure.StructureKind.POWERLINE) {
						// Power lines are drawn only when the greatest clearance over all openings
						// is neither 0 nor 1E37f.
						float height = 0.0f;
						for (int i = 0; i < ((FixedStructure)marker.structure).openingCount(); i++) {
							height = Math.max(height, ((FixedStructure)marker.structure).getOpening(i).getUpperPoint().height);
						}
						if (height != 0.0f && height != 1E37f) {
							drawSegment(canvas, pt, marker.offset, size);
						}
					} else {
						drawSegment(canvas, pt, marker.offset, size);
					}
				}
				break;
		}
	}

	/**
	 * Draws the label of the given obstruction.
	 * @param mapCanvas The canvas to draw on.
	 * @param structure The structure object to draw.
	 * @param pt The label anchor point.
	 * @param uiScale The current effective UI scale.
	 */
	private void drawStructureLabel(org.osmdroid.views.safecanvas.ISafeCanvas mapCanvas, NavigationMark structure, Point pt, float uiScale, boolean filled) {
		String description = structure.describe(uiScale, WaypointManager.getInstance().getDisplayConfig(), nightMode);
		String[] parts = description.split("\\n");
		String s1 = (parts.length > 0) ? parts[0] : "";
		String s2 = (parts.length > 1) ? parts[1] : "";

		labelPaint.setColor((nightMode.getValue()) ? Color.BLACK : Color.RED);
		drawLabels(mapCanvas.getWrappedCanvas(), s1, s2, pt, filled);
		labelPaint.setColor(Color.BLACK);
	}

	/**
	 * Returns whether there is a reach at the specified screen coordinates.
	 * @param screenX Screen x coordinate
	 * @param screenY Screen y coordinate
	 * @param mask Waterway filter mask used for hit test
	 * @return True if there is a reach at these coordinates.
     */
	boolean hasSectionAt(float screenX, float screenY, int mask) {
		// while sections are hidden, don't return results, even if cached sections are available.
		if (mask == 0 || !drawSections) {
			return false;
		}

		if (!isVisible()) {
			return false;
		}

		Vec2f pt = new Vec2f(screenX - 0.5f, screenY - 0.5f);
		Vec2f p0 = new Vec2f();
		Vec2f p1 = new Vec2f();
		FloatValue tv = new FloatValue();

		// The hit tolerance is 16 times metersPerPixel, compared with pixel distances. Any segment
		// under it counts as a hit.
		float minDist = metersPerPixel * 16.0f;
		float d = minDist;

		synchronized (visibleSections) {
			for (SectionTrace section : visibleSections) {
				boolean selected = (RegionFlags.regionBit(section.section.getStyle()) & mask) != 0;

				if (selected) {
					for (int i = section.pointCount - 2; i >= 0; i--) {
						p0.x = section.screenPoints[i].x;
						p0.y = section.screenPoints[i].y;
						p1.x = section.screenPoints[i + 1].x;
						p1.y = section.screenPoints[i + 1].y;

						d = GeometryUtils.distanceToSegment(p0, p1, pt, tv);
						if (d < minDist) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns details the closest section to the specified screen coordinates, if there is one close enough.
	 * @param screenX Screen x coordinate.
	 * @param screenY Screen y coordinate.
	 * @param result Hit test result
	 * @return true if a section was found.
	 */
	public boolean findSection(float screenX, float screenY, HitResult result) {
		return findSectionIn(mapView, screenX, screenY, waterBodyMask, result);
	}

	// return the closest section to the given screen coordinate.
	boolean findSectionIn(MapView view, float screenX, float screenY, int mask, HitResult result) {
		result.section = null;
		result.position = 0.0;

		Rect screenOrigin = view.getProjection().getIntrinsicScreenRect();

		if (mask == 0 || !drawSections) {
			return false;
		}

		if (!isVisible()) {
			return false;
		}

		Vec2f pt = new Vec2f(screenX - 0.5f, screenY - 0.5f);
		Vec2f p0 = new Vec2f();
		Vec2f p1 = new Vec2f();
		FloatValue tv = new FloatValue();

		float minDist = metersPerPixel * 16.0f;
		float d = minDist;

		// Takes a copy under the list lock so the distance loop runs without blocking a render
		// pass.
		List<SectionTrace> traces = new ArrayList<>();
		synchronized (visibleSections) {
			traces = new ArrayList<SectionTrace>(visibleSections);
		}
				
		for (SectionTrace section : traces) {
			boolean selected = (mask & RegionFlags.regionBit(section.section.getStyle())) != 0;

			if (selected) {
				for (int i = section.pointCount - 2; i >= 0; i--) {
					p0.x = section.screenPoints[i].x - screenOrigin.left;
					p0.y = section.screenPoints[i].y - screenOrigin.top;
					p1.x = section.screenPoints[i + 1].x - screenOrigin.left;
					p1.y = section.screenPoints[i + 1].y - screenOrigin.top;

					d = GeometryUtils.distanceToSegment(p0, p1, pt, tv);
					// Strict comparison keeps the closest segment found. Its tolerance shrinks as
					// closer hits appear.
					if (d < minDist) {
						minDist = d;
						result.section = section.section;
						// Position along the section, interpolated between the two sample
						// distances. For example, 100 and 300 with t = 0.25 gives 150.
						result.position = GeometryUtils.lerp(section.distances[i], section.distances[i + 1], tv.getValue());
					}
				}
			}
		}

		return (result.section != null);
	}

	/**
	 * Returns the direction angle of the given fairway at the given position.
	 * @param fw Water body to get the direction from.
	 * @param origin Position on the water body.
     * @return The wrapped angle of the direction.
     */
	public float getBearing(Fairway fw, double origin) {
		// Angle of the current vector, wrapped by GeometryUtils.wrapAngle.
		Vec2f c = fw.getCurrentAt(origin, calibration);

		return GeometryUtils.wrapAngle((float)Math.atan2(c.y, c.x));
	}

	/**
	 * Returns structure close to the given screen coordinates, if there is one.
	 * @param x Screen x coordinate.
	 * @param y Screen y coordinate.
	 * @return The first structure found within range, or null.
     */
	public NavigationMark findStructureAt(MapView view, float x, float y) {
		// Structures can only be hit while their symbols are large enough to be labelled.
		if (!isVisible() || !drawLabels) {
			return null;
		}

		Rect screenOrigin = view.getProjection().getIntrinsicScreenRect();
		synchronized (visibleSections) {
			for (SectionTrace section : visibleSections) {
				if (section.structures != null) {
					for (StructureMarker marker : section.structures) {
						float dx = marker.screenPoint.x - screenOrigin.left - x;
						float dy = marker.screenPoint.y - screenOrigin.top - y;

						// The squared pixel distance is compared with 1600 times metersPerPixel.
						// At 1 m/px that is a 40 px radius. The first marker in range is returned,
						// not the nearest.
						if (dx * dx + dy * dy <= metersPerPixel * 1600.0f) {
							Log.d("NetworkOverlay", "HitTest struct: " + marker.structure.getDescription());
							return marker.structure;
						}
					}
				}
			}
		}

		return null;
	}

	public NavigationMark getSelectedStructure() {
		return selectedStructure;
	}

	/**
	 * Returns true if the visible sections of the last update task
	 * intersect the quad given by the coordinates.
	 * Returns false if there is no calibration or update task yet.
	 * @param coordinates Coordinates to intersect with the current sections
	 * @return True if the given coordinates intersect the visible sections.
     */
	boolean overlapsCalibration(Edge[] coordinates) {
		// False until a pass has succeeded and published its calibration.
		if (calibration != null && calibrationTask != null) {
			return calibrationTask.intersects(coordinates);
		} else {
			return false;
		}
	}


	// forces a redraw
	public void refresh() {
		// Marks every section for reprojection. An out-of-memory error during the update is
		// reported instead of propagating.
		for (int i = 0; i < sectionStates.size(); i++) {
			SectionTrace state = sectionStates.get(i);
			state.drawn = false;
		}

		try {
			requestUpdate(mapView, false, "invalidate");
		} catch (OutOfMemoryError e) {
			DisplayUtils.showOutOfMemory(context, e);
		}
	}
	
	// check if the map bounds have changed
	private boolean boundsUnchanged(MapView mapView) {
		// With no earlier box the bounds always count as changed. Otherwise all four edges must
		// match exactly.
		if (lastBoundingBox == null) {
			return false;
		}
		
		org.osmdroid.util.BoundingBoxE6 bounds = mapView.getBoundingBox();
		if (lastBoundingBox.getLatNorthE6() != bounds.getLatNorthE6()) {
			return false;
		} else if (lastBoundingBox.getLatSouthE6() != bounds.getLatSouthE6()) {
			return false;
		} else if (lastBoundingBox.getLonEastE6() != bounds.getLonEastE6()) {
			return false;
		} else if (lastBoundingBox.getLonWestE6() != bounds.getLonWestE6()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onOrientation(OrientationEvent event) {
		Log.d("NetworkOverlay", "onOrientation called");
		
		needsUpdate = true;
		
		requestUpdate(event.getSource(), true, "onOrientation");
		
		return false;
	}

	@Override
	public boolean onTouchDown(MotionEvent motionEvent, MapView mapView) {
		// Selection is disabled while tracking or while a route is active.
		if (WaypointManager.getInstance().isTracking() || WaypointManager.getInstance().findActiveRoute() != null) {
			return false;
		}

		// A tap the waypoint overlay has just taken is not also used here.
		if (listener != null && listener.isJustSelected()) {
			return false;
		}

		NavigationMark structure = findStructureAt(mapView, motionEvent.getX(), motionEvent.getY());

		HitResult result = newHitResult();

		// Tapping the already selected structure again falls through to the section hit test.
		if (structure != null && structure != selectedStructure) {
			selectedStructure = structure;
			selectedSection = null;
			if (listener != null) {
				listener.clearSelection();
			}
		} else if (findSectionIn(mapView, motionEvent.getX(), motionEvent.getY(), waterBodyMask, result)) {
			selectedSection = result;
			selectedStructure = null;
			if (listener != null) {
				listener.clearSelection();
			}
		} else {
			selectedSection = null;
			selectedStructure = null;
		}

		return false;
	}

	@Override
	public boolean onTouchMove(MotionEvent motionEvent, MapView mapView) {
		if (WaypointManager.getInstance().isTracking() || WaypointManager.getInstance().findActiveRoute() != null) {
			return false;
		}

		NavigationMark structure = findStructureAt(mapView, motionEvent.getX(), motionEvent.getY());

		// Without a handler nothing is reported and the move falls through to the section test and
		// then to the base class.
		if (structure != null && handler != null) {
			selectedStructure = structure;
			selectedSection = null;
			Message m = Message.obtain();
			m.what = 120;
			m.obj = structure.getUuid();
			handler.sendMessage(m);
			return true;
		}

		HitResult result = newHitResult();
		if (findSectionIn(mapView, motionEvent.getX(), motionEvent.getY(), waterBodyMask, result)) {
			if (handler != null) {
				selectedSection = result;
				selectedStructure = null;
				Message m = Message.obtain();
				m.what = 121;
				Bundle data = new Bundle();
				data.putDouble("SectionPos", result.position);
				m.obj = result.section.getUuid();
				m.setData(data);
				handler.sendMessage(m);
				return true;
			}
		}

		return super.onTouchMove(motionEvent, mapView);
	}

	@Override
	public boolean onScroll(ScrollEvent scrollEvent) {
		// Only moves of more than 20 px on either axis trigger an update. The reference point
		// moves only then, so small drifts add up until they cross it.
		if (Math.abs(scrollEvent.getX() - lastScrollX) > 20 || Math.abs(scrollEvent.getY() - lastScrollY) > 20) {
			needsUpdate = true;
			requestUpdate(scrollEvent.getSource(), true, "onScroll");
			lastScrollX = scrollEvent.getX();
			lastScrollY = scrollEvent.getY();
		}
		
		return false;
	}

	@Override
	public boolean onZoom(ZoomEvent zoomEvent) {
		Log.d("NetworkOverlay", "onZoom called");
		
		needsUpdate = true;

		// Labels are positioned for the old scale, so they are dropped. Every section is
		// reprojected and the bounds check is skipped.
		synchronized (labelCache) {
			labelCache.clear();
		}

		for (int i = 0; i < sectionStates.size(); i++) {
			SectionTrace state = sectionStates.get(i);
			state.drawn = false;
		}
		requestUpdate(zoomEvent.getSource(), false, "onZoom");
		
		return false;
	}

	/**
	 * Clears the selection of the currently selected section or structure
	 */
	public void clearSelection() {
		selectedSection = null;
		selectedStructure = null;
	}

	/**
	 * Sets whether to draw kilometer points along the selection.
	 * @param drawKms Whether to draw kilometer points along the selection.
	 */
	public void setDrawKms(boolean drawKms) {
		if (this.drawKms != drawKms) {
			this.drawKms = drawKms;
			for (int i = 0; i < sectionStates.size(); i++) {
				SectionTrace state = sectionStates.get(i);
				state.drawn = false;
			}
			requestUpdate(mapView, false, "setDrawKms");
		}
	}
	
	public void setDrawSections(boolean drawSections) {
		if (this.drawSections != drawSections) {
			this.drawSections = drawSections;
			for (int i = 0; i < sectionStates.size(); i++) {
				SectionTrace state = sectionStates.get(i);
				state.drawn = false;
			}
			requestUpdate(mapView, false, "setDrawSections");
		}
	}

    /**
	 * Sets whether to draw icons for navigation obstructions and whether to highlight them.
	 */
	public void setDrawStructures(boolean drawStructures, boolean highlightStructures) {
		if (this.drawStructures != drawStructures || this.highlightStructures != highlightStructures) {
			this.drawStructures = drawStructures;
			this.highlightStructures = highlightStructures;
			for (int i = 0; i < sectionStates.size(); i++) {
				SectionTrace state = sectionStates.get(i);
				state.drawn = false;
			}
			requestUpdate(mapView, false, "setDrawStructures");
		}		
	}
	
	public void setAnchorView(View view) {
		anchorView = view;
	}

	/**
	 * Without names a structure label shows only its second line.
	 */
	public void setShowStructureNames(boolean show) {
		LabelManager.getInstance().setSecondLineEnabled(show);
	}

	/**
	 * Sets waterway filter that selects the waterways to display.
	 * @param mask Mask specifying waterway features to display.
	 */
	public void setWaterBodyMask(int mask) {
		if (waterBodyMask != mask) {
			// Cancel any running calibration task
			if (calibrationTask != null && !calibrationTask.isCancelled() && calibrationTask.getStatus() != AsyncTask.Status.FINISHED) {
				// The pass still iterates the filtered list, so it is cancelled before that list
				// is replaced below.
				calibrationTask.cancel(true);
			}

			waterBodyMask = mask;
			maskedWaterBodies = new ArrayList<Fairway>();
			
			for (int i = 0; i < sectionStates.size(); i++) {
				SectionTrace state = sectionStates.get(i);
				state.drawn = false;
			}
			
			requestUpdate(mapView, false, "setWaterBodyMask");
		}
	}
	
	public void setListener(WaypointOverlay listener) {
		this.listener = listener;
	}

	private CalibrationTask calibrationTask;


	/**
	 * Starts a background task that draws all geometry within the current viewport
	 * offscreen; that bitmap is drawn on the canvas on the next map view update.
	 */
	@TargetApi(11)
	private void requestUpdate(MapView mapView, boolean savePassedTests, String sender) {
		WaterwayNetwork network = WaterwayNetwork.getInstance();
		if (network == null || !isVisible()) {
			return;
		}

		// nothing to update while the network is loading
		if (network.isLoading()) {
			return;
		}

		// Scroll and orientation requests pass true and are dropped when the bounding box has not
		// moved. The other callers always render.
		if (savePassedTests && boundsUnchanged(mapView)) {
			return;
		}
		
		final int reachCount = WaterwayNetwork.getInstance().reachCount();
		// States only grow. A network with more reaches than before gets new slots before any pass
		// can index them.
		if (reachCount > sectionStates.size()) {
			ensureStates();
		}

		// The filtered reach list is built only when empty. setWaterBodyMask clears it so the next
		// request rebuilds it for the new mask.
		if (maskedWaterBodies.size() == 0) {
			for (int i = 0; i < reachCount; i++) {
				Fairway section = network.getReach(i);
				boolean selected = (RegionFlags.regionBit(section.getStyle()) & waterBodyMask) != 0;
				if (selected) {
					maskedWaterBodies.add(section);
				}
			}
		}

		lastBoundingBox = mapView.getBoundingBox();
		
		// Only one pass is meaningful at a time. The running one is cancelled and stops at its
		// next isCancelled check.
		if (calibrationTask != null && !calibrationTask.isCancelled() && calibrationTask.getStatus() != AsyncTask.Status.FINISHED) {
			calibrationTask.cancel(true);
		}
		
		Log.d("NetworkOverlay", sender + " (" + updateCount + "): Starting new task");

		// lastZoomLevel starts at 99, so the first request records a zoom change unless the view
		// is at level 99. The flag is cleared only by a successful pass.
		if (lastZoomLevel != mapView.getZoomLevel()) {
			lastZoomLevel = mapView.getZoomLevel();
			zoomChanged = true;
		}
		
		calibrationTask = new CalibrationTask(mapView, zoomChanged, 0);
		// The executor is single-threaded, so passes run one after another and share the bitmaps
		// without overlap.
		calibrationTask.executeOnExecutor(executor, new Void[0]);
	}

	private boolean zoomChanged = false;

	/**
	 * Ensures that the caches can deal with the current number of sections and nodes.
     */
	private synchronized void ensureStates() {
		// synchronized so concurrent growth cannot add duplicate slots. The line buffer is
		// reallocated on every call.
		WaterwayNetwork network = WaterwayNetwork.getInstance();
		int nodeCount = 0;
		
		if (network != null) {
			for (int i = nodeStates.size(); i < network.junctionCount(); i++) {
				nodeStates.add(new NodeState());
			}

			for (int i = sectionStates.size(); i < network.reachCount(); i++) {
				sectionStates.add(new SectionTrace());
			}
			
			for (int i = 0; i < network.reachCount(); i++) {
				nodeCount = Math.max(network.getReach(i).getNodeCount() + 2, nodeCount);
			}
		}
		
		// Four floats per line segment, sized for the longest reach plus its two junction points.
		// Indices written in drawSections stay below 4 * (pointCount - 1).
		sectionLineCoords = new float[4 * nodeCount];
	}

	/**
	 * Sets the unit used for reporting speeds.
	 * @param unit The unit to use when reporting speeds.
	 */
	public void setSpeedUnit(UnitConverter.Unit unit) {
		this.speedUnit = unit;
	}
	/**
	 * Background task that updates the calibration for the current viewport
	 * and redraws the visible sections offscreen.
	 */
	private class CalibrationTask extends AsyncTask<Void, Void, Boolean> {
		private final Object lock = new Object();
		private Projection frame = new Projection();
		private org.osmdroid.util.BoundingBoxE6 boundingBox;
		private Vec3 origin;
		private Point topLeft = new Point(), topRight = new Point(), bottomRight = new Point(), bottomLeft = new Point();
		private GeodeticCalibration transform = new GeodeticCalibration();
		private int viewHeight, viewWidth;
		private Rect viewRect;
		private double distance;
		private MapView mapView;
		private boolean sectionsEnabled;
		private final ArrayList<Fairway> waterBodies;


		@Override
		protected Boolean doInBackground(Void... params) {
			return computeCalibration(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			finishCalibration(result);
		}

		/**
		 * Takes a snapshot of the view geometry on the calling thread. The unextended screen
		 * corners are kept for intersects before viewRect is grown.
		 */
		public CalibrationTask(MapView mapView, boolean sectionsEnabled, int mode) {
			boundingBox = mapView.getExtendedBoundingBox(margin);
			origin = new Vec3();
			viewHeight = mapView.getHeight();
			this.mapView = mapView;
            this.viewRect = mapView.getScreenRect((Rect) null);
			topLeft.set(viewRect.left,viewRect.top);
			topRight.set(viewRect.right,viewRect.top);
			bottomRight.set(viewRect.right,viewRect.bottom);
			bottomLeft.set(viewRect.left, viewRect.bottom);
			// Grows the render area by margin on every side. For example, a 1080x1920 view renders
			// into a 1480x2320 bitmap.
			viewRect.inset(-margin, -margin);
			viewWidth = mapView.getWidth();
			this.sectionsEnabled = sectionsEnabled;
			this.waterBodies = maskedWaterBodies;
		}

		/**
		 * Computes the geodetic calibration for the current viewport.
		 */
		protected Boolean computeCalibration(Void... params) {
			// A view that has not been laid out yet gives no pass.
			if (viewWidth == 0 || viewHeight == 0) {
				return false;
			}

			// The render target is reallocated only when the extended view size changes. The old
			// one is recycled first so two full-size bitmaps are not held at once.
			if (drawBitmap == null || drawBitmap.getWidth() != viewRect.width() || drawBitmap.getHeight() != viewRect.height()) {
				// release/allocate a new view for rendering
				if (drawBitmap != null) {
					drawBitmap.recycle();
				}

				try {
					drawBitmap = Bitmap.createBitmap(viewRect.width(), viewRect.height(), Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					DisplayUtils.showOutOfMemory(context, e);
					return false;
				}
			}

			// Three corners of the bitmap at pixel centres (hence the -0.5) are matched against
			// the projected top-left, top-right and bottom-right corners of the bounding box.
			Vec2 tl = Vec2.of(-0.5, -0.5);
			Vec2 tr = Vec2.of(viewRect.right - viewRect.left - 0.5, -0.5);
			Vec2 br = Vec2.of(viewRect.right - viewRect.left - 0.5, viewRect.bottom - viewRect.top - 0.5);

			// Bounding-box values are divided by 1,000,000 before the degree-to-radian conversion.
			double lambdaLeft = Math.toRadians(boundingBox.getLonWestE6() / 1000000.0);
			double lambdaRight = Math.toRadians(boundingBox.getLonEastE6() / 1000000.0);
			// Keeps the longitude span positive across the ±180° line. For example, left 179° and
			// right -179° makes right 181°.
			if (lambdaRight < lambdaLeft) {
				lambdaRight += 2.0 * Math.PI;
			}

			double phiTop = Math.toRadians(boundingBox.getLatNorthE6() / 1000000.0);
			double phiBottom = Math.toRadians(boundingBox.getLatSouthE6() / 1000000.0);
			LatLong left = LatLong.of(phiTop, lambdaLeft);
			LatLong m = LatLong.of(phiTop, lambdaRight);
			LatLong bottomRight = LatLong.of(phiBottom, lambdaRight);

			Vec2 topLeft = transform.projectLatLon(left, frame);
			Vec2 topMiddle = transform.projectLatLon(m, frame);
			Vec2 bottomMiddle = transform.projectLatLon(bottomRight, frame);

			// A viewport that cannot be calibrated ends the pass with false. The previous
			// calibration and bitmap stay in use.
			try {
				transform.calibrateThreePoint(tl, tr, br, topLeft, topMiddle, bottomMiddle, viewRect.right - viewRect.left,
						viewRect.bottom - viewRect.top, frame);
			} catch (Exception e) {
				// the viewport cannot be calibrated; skip this update
				return false;
			}

			Vec2 center = transform.centerPoint();
			double radius = transform.maxGeoSpan(center);
			distance = transform.sampleRadius(origin);

			if (isCancelled()) {
				return false;
			}

			// collect the maskedWaterBodies that are currently drawn.
			// Don't draw anything on the canvas yet.
			synchronized (lock) {
				// updatedSections and the swap into visibleSections happen under the task lock,
				// which drawSections also takes.
				updatedSections.clear();

				// Both thresholds are ten times the scaled metres per pixel. The first drops short
				// dead-end sections; the second limits node subdivision.
				float mpp = (float) (metersPerPixel * radius * 10);

				float targetMpp = (float) (metersPerPixel * radius * 10);

				ArrayList<SamplePoint> coordinates = new ArrayList<>();

                int size = waterBodies.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        return false;
                    }
                    Fairway section = waterBodies.get(i);
					// Only sections with one end having a single connection and the other end more
					// than two are candidates for the length cut.
					if ((section.getRegion().reachCount() == 1 && section.getZone().reachCount() > 2)
							|| (section.getZone().reachCount() == 1 && section.getRegion().reachCount() > 2)) {
						// skip short sections that will not be visible on screen in any case.
						if (section.getLength() <= mpp) {
							continue;
						}
					}

					// A section is in range when its reference position is within the view
					// distance plus its depth. Squared values avoid a square root.
					double lengthOffset = section.getDepth();
					double range = distance + lengthOffset;
					if (GeometryUtils.distanceSquared(origin, section.getPosition()) > GeometryUtils.square(range)) {
						// this section is out of range.
						// Don't draw it, but process the next one.
                        if (isCancelled()) {
						    return false;
                        }
						continue;
					}

					// create or update externally stored state data for current section.
					updateSection(section, coordinates, targetMpp, (float)radius);

                    if (isCancelled()) {
                        return false;
                    }
				}

				// visibleSections is replaced only after the loop finishes. A cancelled pass
				// returns earlier and leaves the previous set in place for hit tests.
				visibleSections.clear();
				visibleSections.addAll(updatedSections);
			}

			// sections have now been updated, so update the main thread variables

			scaleFactor = (float) radius;

			// draw sections on canvas
			drawSections(viewRect, (float)(radius * metersPerPixel), origin, distance);

			return true;
		}

		/**
		 * Returns true if a visible section crosses the viewport boundary and
		 * intersects the quad defined by the given coordinates.
		 * Uses cached screen point coordinates from previous/current render pass.
		 */
		boolean intersects(Edge[] coordinates) {
			if (calibration == null) {
				return false;
			}

			synchronized (visibleSections) {
				for (SectionTrace section : visibleSections) {
					// first test: see if the line crosses the rectangular view boundary.
					for (int i = section.pointCount - 2; i >= 0; i--) {
						// Only segments crossing the unextended view rectangle are tested against
						// the quad.
						if (GeometryUtils.crossesRect(topLeft, topRight, bottomRight, bottomLeft, section.screenPoints[i], section.screenPoints[i + 1])) {
							if (GeometryUtils.containsPoint(section.screenPoints[i], coordinates, 4) ||
									GeometryUtils.containsPoint(section.screenPoints[i + 1], coordinates, 4)) {
								return true;
							}

							// try if the current path segment intersects one of the segments
							// given as (closed) quad coordinates
							if (GeometryUtils.segmentsIntersect(section.screenPoints[i], section.screenPoints[i + 1], coordinates[0].start, coordinates[1].start) ||
									GeometryUtils.segmentsIntersect(section.screenPoints[i], section.screenPoints[i + 1], coordinates[1].start, coordinates[2].start) ||
									GeometryUtils.segmentsIntersect(section.screenPoints[i], section.screenPoints[i + 1], coordinates[2].start, coordinates[3].start) ||
									GeometryUtils.segmentsIntersect(section.screenPoints[i], section.screenPoints[i + 1], coordinates[3].start, coordinates[0].start)) {
								// The quad is treated as closed: edges 0-1, 1-2, 2-3 and 3-0.
								return true;
							}
						}
					}
				}
			}

			return false;
		}

		protected void finishCalibration(Boolean result) {
			// Runs on the UI thread. Only a successful pass publishes the new calibration and
			// clears the update flags.
			if (result) {
				Log.i("NetworkOverlay", "onPostExecute: Calibration update task finished succesfully.");
				needsUpdate = false;
				zoomChanged = false;
				calibration = transform;
				mapView.invalidate();
			} else {
				Log.i("NetworkOverlay", "onPostExecute: Calibration update task was cancelled.");
			}
		}

		/**
		 * Creates or updates externally stored variables describing the current section path to the
		 * current node states.
		 * @param section Section to process.
		 * @param coordinates Scratch list for the sample points of the section.
         */
		private void updateSection(Fairway section, ArrayList<SamplePoint> coordinates, float threshold, float scaleFactor) {
			// getRank indexes sectionStates directly, so ensureStates must have grown the list to
			// the reach count before any pass runs.
			SectionTrace visibleSection = sectionStates.get(section.getRank());
			// drawn is cleared by refresh, zoom and the setters. A cleared flag forces the section
			// to be reprojected.
			boolean upToDate = visibleSection.drawn;
			// a section seen for the first time gets its state allocated and must be projected
			if (visibleSection.section == null) {
				// Geo points are converted once per section and reused by every later pass.
				visibleSection.section = section;
				int nodeCount = section.getNodeCount();
				// Two extra slots beyond the node count: one for the start junction and one for
				// the end junction. addSectionPoints adds at most nodeCount - 2 inner points, so
				// pointCount never exceeds this length.
				visibleSection.screenPoints = new Point[nodeCount + 2];
				visibleSection.distances = new double[nodeCount + 2];
				visibleSection.geoPoints = new org.osmdroid.util.GeoPoint[nodeCount];
				for (int i = 0; i < nodeCount; i++) {
					org.osmdroid.util.GeoPoint geoPoint = new org.osmdroid.util.GeoPoint(0, 0);
					GeodeticCalibration.ecefToGeoPoint(section.getNode(i).getPosition(), geoPoint);
					visibleSection.geoPoints[i] = geoPoint;
					visibleSection.screenPoints[i] = new Point();
				}
				
				visibleSection.screenPoints[nodeCount] = new Point();
				visibleSection.screenPoints[nodeCount + 1] = new Point();
				upToDate = false;
			}

			// update the start node state
			NodeState nodeState = nodeStates.get(section.getRegion().getOrder());
			// Junction states are filled lazily, once, and are shared by every section ending at
			// that junction (indexed by getOrder).
			if (nodeState.node == null) {
				nodeState.node = section.getRegion();
				GeodeticCalibration.ecefToGeoPoint(section.getRegion().getPosition(), nodeState.geoPoint);
				upToDate = false;
			}

			// skip sections whose start node is outside of the chart's region.
			if (!ChartManager.getInstance().containsPoint(nodeState.geoPoint)) {
				// Returning before updatedSections.add means the section is neither drawn nor
				// hit-testable in this pass.
				return;
			}

			visibleSection.direction = Vec2f.fromVec2(transform.ecefToPixel(section.getPosition()));
			visibleSection.scale = (float) section.getDepth() / scaleFactor;

			// Screen points from the last projection are kept as they are. Only the direction and
			// scale are refreshed.
			if (upToDate) {
				// already projected; it will be drawn in the draw pass.
				updatedSections.add(visibleSection);
				return;
			}

			MapView.Projection projection = mapView.getProjection();
			visibleSection.pointCount = 0;
			projection.toPixels(nodeState.geoPoint, nodeState.screenPoint);
			visibleSection.distances[visibleSection.pointCount] = 0.0;
			visibleSection.screenPoints[visibleSection.pointCount].set(nodeState.screenPoint.x, nodeState.screenPoint.y);
			visibleSection.pointCount++;


			int nodeCount = section.getNodeCount();
			for (int i = 0; i < nodeCount; i++) {
				SamplePoint samplePoint;
				// The sample list is shared across sections and only grows. Entries beyond this
				// section's node count are stale, but addSectionPoints never reads past nodeCount
				// - 1.
				if (i == coordinates.size()) {
					samplePoint = new SamplePoint();
					coordinates.add(samplePoint);
				} else {
					samplePoint = coordinates.get(i);
				}

				samplePoint.distance = section.getNode(i).getDistance();
				samplePoint.kind = section.getNode(i).getIndex();
				samplePoint.geoPoint = visibleSection.geoPoints[i];
			}

			// Produces the inner points between the start junction, already at index 0, and the
			// end junction appended below.
			addSectionPoints(projection, threshold, coordinates, visibleSection, 0, nodeCount - 1);

			// End junction: projected on every reprojection, and its geo point is filled the first
			// time it is seen.
			nodeState = nodeStates.get(section.getZone().getOrder());
			if (nodeState.node == null) {
				nodeState.node = section.getZone();
				GeodeticCalibration.ecefToGeoPoint(section.getZone().getPosition(), nodeState.geoPoint);
				projection.toPixels(nodeState.geoPoint, nodeState.screenPoint);
			} else {
				projection.toPixels(nodeState.geoPoint, nodeState.screenPoint);
			}

			visibleSection.distances[visibleSection.pointCount] = section.getLength();
			visibleSection.screenPoints[visibleSection.pointCount].set(nodeState.screenPoint.x, nodeState.screenPoint.y);
			visibleSection.pointCount++;

			updatedSections.add(visibleSection);

			visibleSection.drawn = true;

			// Markers are collected once, and only after the network has finished loading. Later
			// passes only reproject them.
			if (visibleSection.structures == null && !WaterwayNetwork.getInstance().isLoading()) {
				visibleSection.structures = new ArrayList<>();
				for (int i = 0; i < section.getSegmentCount(); i++) {
					FairwaySection segment = section.getSegment(i);
					if (segment.getMark() != null) {
						StructureMarker marker = new StructureMarker();
						marker.structure = segment.getMark();
						GeodeticCalibration.ecefToGeoPoint(marker.structure.getGeometry(), marker.geoPoint);
						projection.toPixels(marker.geoPoint, marker.screenPoint);
						// The current direction at the mark's position becomes the bearing used to
						// orient its symbol.
						marker.offset = marker.structure.getObject().getCurrentAt(marker.structure.getLength(), transform);

						visibleSection.structures.add(marker);
					}
				}
			} else if (visibleSection.structures != null) {
				for (int i = 0; i < visibleSection.structures.size(); i++) {
					StructureMarker marker = visibleSection.structures.get(i);
					projection.toPixels(marker.geoPoint, marker.screenPoint);
				}
			}
		}

		// recursively adds the midpoints of node ranges that are longer than the threshold
		private void addSectionPoints(MapView.Projection projection, float threshold, ArrayList<SamplePoint> coordinates, SectionTrace trace, int leftKmIndex, int rightKmIndex) {
			// Recurses only while at least one node lies strictly between the two indices. The
			// recursion is in-order (left half, then the midpoint, then the right half), so points
			// are appended in increasing node order. For nodes 0..4 the points come out as 1, 2,
			// 3. The end indices are never appended here; the junction points added before and
			// after stand in for them.
			if (rightKmIndex - 1 > leftKmIndex) {
				// Ranges whose along-section distance is shorter than the threshold are not
				// subdivided further, which thins out nodes that would fall within a few pixels of
				// each other.
				if (coordinates.get(rightKmIndex).distance - coordinates.get(leftKmIndex).distance < threshold) {
					return;
				}

				int midKmIndex = (leftKmIndex + rightKmIndex) / 2;
				addSectionPoints(projection, threshold, coordinates, trace, leftKmIndex, midKmIndex);

				SamplePoint point = coordinates.get(midKmIndex);
				trace.distances[trace.pointCount] = point.distance;
				projection.toPixels(point.geoPoint, trace.screenPoints[trace.pointCount]);
				trace.pointCount++;

				addSectionPoints(projection, threshold, coordinates, trace, midKmIndex, rightKmIndex);
			}
		}


		// render section graphics to the offscreen bitmap
		private void drawSections(Rect origin, float metersPerPixel, Vec3 cartesianOrigin, double radius) {
			// Symbol size grows as the scale gets finer: min(15, 42.857143 / mpp + 1) up to 300
			// m/px, otherwise 1.
			float structureScale = drawStructures
					? ((metersPerPixel <= 300.0f) ? Math.min(15.0f, 42.857143f / metersPerPixel + 1.0f) : 1.0f)
					: 1.0f;
			if (drawStructures) {
				// After scaling, labels switch on at 7 or more. That needs mpp of about 24.1 or
				// less. At mpp 10 the size is (4.29 + 1) * 1.8 + 2 ≈ 11.5, and at mpp 300 it is
				// about 4.06.
				structureScale *= 1.8f;
				structureScale += 2.0f;
				if (structureScale >= 7.0f) {
					drawLabels = true;
				} else {
					drawLabels = false;
				}
			} else  {
				drawLabels = false;
			}

            if (isCancelled()) {
                return;
            }

			// Covers the case where the size check above left no bitmap. An existing bitmap is
			// cleared to transparent before reuse.
			if (drawBitmap == null) {
				try {
					drawBitmap = Bitmap.createBitmap(viewRect.width(), viewRect.height(), Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					DisplayUtils.showOutOfMemory(context, e);
					return;
				}
			} else {
				drawBitmap.eraseColor(Color.TRANSPARENT);
			}

			Canvas canvas = new Canvas(drawBitmap);


			float width = 1.0f;

			// Written as !(x > 150) so that a NaN scale also takes the scaled width. At 10 m/px
			// the width is min(maxStrokeWidth, 2.67).
			if (!(metersPerPixel > 150.0f)) {
				width = Math.min(maxStrokeWidth, 16.666666f / metersPerPixel + 1.0f);
			}

			sectionPaint.setStrokeWidth(width);
			// Half the stroke width, rounded up, used to size the hit rectangle around each
			// kilometre dot.
			int w2 = (int) Math.ceil(width / 2.0f);

			MapView.Projection projection = mapView.getProjection();

			float minSize = labelCache.getMinSizeDefault();

			Point pt = new Point();

			if (visibleSections.size() > 0 && (drawSections || drawLabels || drawKms)) {
				if (drawSections) {
					synchronized (lock) {
						for (int k = 0; k < visibleSections.size(); k++) {
							SectionTrace state = visibleSections.get(k);

							int f = 0;
							for (int i = 1, pointCount = state.pointCount; i < pointCount; i++) {
								// Drawing of a section stops at the first point outside the chart
								// region. Later segments of that section are not drawn.
								if (!ChartManager.getInstance().containsPoint(state.geoPoints[i - 1])) {
									break;
								}

								// Update lines
								sectionLineCoords[f] = state.screenPoints[i - 1].x - origin.left;
								sectionLineCoords[f + 1] = state.screenPoints[i - 1].y - origin.top;
								sectionLineCoords[f + 2] = state.screenPoints[i].x - origin.left;
								sectionLineCoords[f + 3] = state.screenPoints[i].y - origin.top;
								f += 4;
                                if (isCancelled()) {
                                    return;
                                }

								canvas.drawLines(sectionLineCoords, 0, f, sectionPaint);
							}
						}
					}
				}

				if (drawLabels || drawKms) {
					synchronized (labelCache) {
						for (int k = 0; k < visibleSections.size(); k++) {
							SectionTrace state = visibleSections.get(k);

							// draw structure markers
							if (drawLabels && state.structures != null) {
								for (int i = 0; i < state.structures.size(); i++) {
									StructureMarker structure = state.structures.get(i);
									if (ChartManager.getInstance().containsPoint(structure.geoPoint)) {
                                        if (isCancelled()) {
                                            return;
                                        }
										pt.set(structure.screenPoint.x - origin.left, structure.screenPoint.y - origin.top);
										drawStructure(canvas, structure, pt, structureScale);
										// Highlighted labels are added only for symbols above the
										// cache's minimum size, and never for the selected
										// structure, which has its own label.
										if (highlightStructures && structureScale > minSize && structure.structure != selectedStructure) {
											hitRect.set((int)(structure.screenPoint.x - structureScale / 2.0f),
													(int)(structure.screenPoint.y - structureScale / 2.0f),
													(int)(structure.screenPoint.x + structureScale / 2.0f),
													(int)(structure.screenPoint.y + structureScale / 2.0f));

											labelCache.updateFeatureLabel(structure.structure, hitRect);
										}
									}
								}
							}

							// Kilometre marks are drawn only at fine scales, below 11 metres per
							// pixel.
							if (drawKms && metersPerPixel < 11.0f) {

								double currentDepth = state.section.depthAt(state.distances[0]);
								double lengthOffset = 0.0;
								if (currentDepth == -1.0) {
									for (int i = 1; i < state.pointCount; i++) {
										currentDepth = state.section.depthAt(state.distances[i]);
										lengthOffset = state.distances[i];
										if (currentDepth >= 0.0) {
											break;
										}
									}
								}

								if (currentDepth < 0.0) {
									continue;
								}

								int k10 = 10 * 100;
								// Rounds the floored depth up to the next multiple of 1000. For
								// example, 2345.6 gives (2345 + 999) / 1000 * 1000 = 3000, and
								// 3000.0 stays 3000.
								int levelDepth = ((int) Math.floor(currentDepth) + k10 - 1) / k10 * k10;
								double lengthLimit = currentDepth + state.distances[state.pointCount - 1];
								// Distance along the section to the first whole-kilometre mark.
								// With depth 2345.6 and no offset this is 654.4.
								double km = lengthOffset + (levelDepth - currentDepth);

								int ikm;
								boolean increment;
								if (state.section.getProfile().isNavigable()) {
									increment = true;
									ikm = levelDepth;
								} else {
									// Descending profiles round down instead. For 2345.6, ikm is
									// 2000 and km is 345.6.
									ikm = (int) (1000.0 * Math.floor(currentDepth / 1000.0));
									km = currentDepth - ikm;
									increment = false;
								}

								// Sections whose depth plus projected length stays under 1000 get
								// no kilometre marks.
								if (lengthLimit < 1000) {
									continue;
								}

								int kmRange = 1000;

								while (km < state.section.getLength()) {
									// Marks at or below zero, or before the section start, are
									// stepped over without drawing.
									if (ikm < 1 || km < 0) {
										km += kmRange;
										ikm = (increment) ? (ikm + kmRange) : (ikm - kmRange);
										continue;
									}

									state.section.pointAt(tmpVector, km);
									GeodeticCalibration.ecefToGeoPoint(tmpVector, tmpGeoPoint);
									projection.toPixels(tmpGeoPoint, scratchPoint);
									hitRect.set(scratchPoint.x - w2, scratchPoint.y - w2, scratchPoint.x + w2, scratchPoint.y + w2);
									hitRect.inset(-3, -3);

									scratchPoint.offset(-origin.left, -origin.top);
									canvas.drawCircle(scratchPoint.x, scratchPoint.y, width, pointPaint);

									labelCache.updateRouteLabel(state.section, ikm, hitRect, 9.0f);

									km += kmRange;
									ikm = (increment) ? (ikm + kmRange) : (ikm - kmRange);

									double dd = state.section.depthAt(km);

									// allowing for some rounding error, resynchronize the kilometer value
									// with the depth at the new position, provided that km is not beyond the section.
									if (km < state.section.getLength() && Math.abs(ikm - dd) > 10) {
										// Snaps ikm down to the multiple of 1000 at or below the
										// actual depth and shifts km by the difference. For
										// example, dd = 3020 gives ikm = 3000 and km moves back by
										// 20.
										ikm = (int) (Math.floor(dd / kmRange) * kmRange);
										km += ikm - dd;
									}
								}

							}
						}
					}

				}
			}

			if (isCancelled()) {
                return;
            }

			// While the flag is set, drawTiles skips the cached bitmap so it never draws a bitmap
			// mid-swap.
			synchronized (bitmapLock) {
			drawing = true;

			// now that all rendering is done, switch views
			Bitmap oldBitmap = cachedBitmap;

			// Double buffering: the finished bitmap becomes the displayed one, and the previous
			// displayed bitmap is reused as the next render target after eraseColor. cachedBounds
			// records the margin-extended rect it covers.
			cachedBitmap = drawBitmap;
			cachedBounds.set(origin);
			drawBitmap = oldBitmap;
			
			drawing = false;
			}
        }
	}
}
