/*
 * Draws saved navigation tracks with name labels over the map, as one shared overlay. getInstance
 * builds it once: the constructor sets up paints, loads the track files named in shared
 * preferences into a static list and requests a redraw. Later calls rebind it to the given MapView
 * and add it to that view's overlays unless a TrackOverlay is already there. On each non-shadow
 * draw it keeps the canvas in a field and, for every track, lets CompassOverlay draw the line and
 * report the screen point where the name bubble goes.
 */
package com.seltefen.map.overlay;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.seltefen.map.view.MapView;
import com.seltefen.stwingpsmarinelibrary.TrackManagerActivity;
import com.seltefen.track.NavTrack;
import com.seltefen.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackOverlay extends ProjectionLayer {
	private float density = 1;
	private MapView mapView;

	/**
	 * Single shared overlay; getInstance creates it on first use.
	 */
	private static TrackOverlay instance = null;
	private final double baseDensity = 3;

	/**
	 * Static, so the loaded tracks outlive any one MapView and setTrackList replaces the list for
	 * every caller.
	 */
	private static ArrayList<NavTrack> trackList = new ArrayList<NavTrack>();

	private boolean labelsVisible;
	private final int labelMargin;
	private org.osmdroid.views.safecanvas.SafePaint trackPaint;
	private org.osmdroid.views.safecanvas.SafePaint linePaint;
	private org.osmdroid.views.safecanvas.SafePaint fillPaint;
	private org.osmdroid.views.safecanvas.SafePaint outlinePaint;
	private org.osmdroid.views.safecanvas.SafePaint textPaint;
	private Rect viewRect;

	protected org.osmdroid.views.safecanvas.ISafeCanvas canvas = null;
	/**
	 * Set to false to hide all tracks without emptying the list.
	 */
	public boolean visible = true;

	private TrackOverlay(MapView mapView, org.osmdroid.ResourceProxy mContext) {
		super(mContext);
		
		this.mapView = mapView;
		Log.d("mapdev", "StTrackOverlay constructor");
		
		labelsVisible = true;
		trackPaint = CompassOverlay.createMarkerPaint();
		
		linePaint = new org.osmdroid.views.safecanvas.SafePaint();
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(new org.osmdroid.views.safecanvas.SafeDashPathEffect(new float[]{DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(4)}, 0, linePaint.getStrokeWidth()));

		fillPaint = new org.osmdroid.views.safecanvas.SafePaint();
		fillPaint.setColor(0xa0a0ffa0);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
		fillPaint.setAntiAlias(true);

		outlinePaint = new org.osmdroid.views.safecanvas.SafePaint();
		outlinePaint.setStrokeWidth(DisplayUtils.dpToPx(1));
		outlinePaint.setColor(0xa0000000);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setAntiAlias(true);

		textPaint = new org.osmdroid.views.safecanvas.SafePaint();
		textPaint.setColor(0xa0000000);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);

		labelMargin = (int) Math.round(DisplayUtils.dpToPx((double) 3));

		SharedPreferences settings = this.mapView.getContext().getSharedPreferences("Seltefen.tracksVisible", 0);
		// The preference holds semicolon-separated file names; an empty value splits into one
		// empty string, which the loop below skips.
		List<String> trackList = Arrays.asList(settings.getString("trackFilesCSV", "").trim().split(";"));
		// The activity's static mirror gets its own ArrayList copy, so it can grow or shrink,
		// unlike the fixed-size list from Arrays.asList.
		TrackManagerActivity.checkedNamesMirror = new ArrayList<String>(trackList);

		for (String fileName : TrackManagerActivity.checkedNamesMirror) {
			if (fileName.length() > 0) {
				NavTrack track = NavTrack.load(fileName);
				if (track != null) {
					// this.trackList is the static list here, because the local of the same name
					// shadows it; files whose load returns null are left out.
					this.trackList.add(track);
				}
			}
		}

		redraw();
	}

	/**
	 * The first call only constructs the overlay, which does not add it to the overlays; later
	 * calls store the new MapView and add the overlay through setMapView.
	 */
	public static TrackOverlay getInstance(MapView mapView, org.osmdroid.ResourceProxy mContext) {
		if (instance == null)
			instance = new TrackOverlay(mapView, mContext);
		else
			instance.setMapView(mapView);

		return instance;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		density = mapView.getResources().getDisplayMetrics().density;
		addToMap();
	}

	/**
	 * Adds this overlay at most once: any TrackOverlay already in the list stops it, which avoids
	 * duplicates when views change.
	 */
	public void addToMap() {
		// already added?
		for (MapLayer m : this.mapView.getOverlays()) {
			if (m instanceof TrackOverlay)
				return;
		}

		// nope, so add
		this.mapView.getOverlays().add(this);
	}

	public void redraw() {
		mapView.invalidate();
	}

	@Override
	protected void drawTiles(org.osmdroid.views.safecanvas.ISafeCanvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;

		if (!this.visible) return;

		if (trackList.size() == 0) return;

		// get the boundaries of the current view
		viewRect = mapView.getProjection().getScreenRect();

		// drawTrackLabel draws on this stored canvas, so it must be set before the loop.
		this.canvas = canvas;

		for (int i=0; i<trackList.size(); i++) drawTrackLabel(trackList.get(i));
	}

	private void drawTrackLabel(NavTrack track) {
		Point screenPoint = new Point();

		// drawTrack fills screenPoint with the label anchor that the bubble below uses.
		CompassOverlay.drawTrack(canvas, mapView, track, trackPaint, screenPoint);

		if (labelsVisible) {
			String trackName = track.name;

			textPaint.setTextSize(DisplayUtils.dpToPx(15));
			Rect textRect = new Rect();
			textPaint.getTextBounds(trackName, 0, trackName.length(), textRect);
			int margin = DisplayUtils.dpToPx(2);
			int margin2 = margin*2;

			// The bubble's top-left is the anchor and it adds the margin on each side of the text.
			// Example: text 60 by 14 px with margin 4 px gives a 68 by 22 px bubble, with the text
			// baseline 18 px below the anchor.
			Rect bubble = new Rect(screenPoint.x     , screenPoint.y                 , screenPoint.x + textRect.width() + margin2, screenPoint.y + textRect.height() + margin2);

			canvas.save();
			// Rotating by the negative map orientation around the anchor keeps labels upright when
			// the map is turned; save and restore confine the rotation to this label.
			if (mapView.getMapOrientation() != 0) canvas.rotate(-mapView.getMapOrientation(), screenPoint.x, screenPoint.y);
			
			canvas.drawRoundRect(bubble, margin, margin, fillPaint);
			canvas.drawRoundRect(bubble, margin, margin, outlinePaint);
			canvas.drawText(trackName, screenPoint.x + margin, screenPoint.y + margin + textRect.height(), textPaint);

			canvas.restore();
		}
	}

	/**
	 * Replaces the shared list; the new tracks appear on the next draw, for example after
	 * redraw().
	 */
	public void setTrackList(ArrayList<NavTrack> trackList) {
		this.trackList = trackList;
	}

	public ArrayList<NavTrack> getTrackList() {
		return this.trackList;
	}

	/**
	 * Redraws only when the setting actually changes.
	 */
	public void setLabelsVisible(boolean labelsVisible) {
		if (this.labelsVisible != labelsVisible) {
			this.labelsVisible  = labelsVisible;
			redraw();
		}
	}
}
