/*
 * Draws a map scale bar whose length is a round number of nautical miles or kilometres, or of
 * metres when less than one of those fits in the widest allowed bar. The map view must be set
 * before anything is drawn. onDraw reads the map centre and zoom on every redraw, and the unit
 * setters only change the preferred unit and request a redraw.
 */
package com.seltefen.map.view.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.seltefen.map.view.MapView;
import com.seltefen.util.UnitConverter;

import org.osmdroid.api.IGeoPoint;

import microsoft.mappoint.TileSystem;

/**
 * Scale bar for the map: a bar of a round length (1, 2 or 5 times a power of ten) in nautical
 * miles or kilometres, or in metres when less than one of those fits, measured at the map centre.
 */
public class ScaleBarView extends View {
	private MapView mapView;
	private UnitConverter.Unit largeUnit = UnitConverter.Unit.NMILE;
	private final Paint barPaint = new Paint();
	private final Paint textPaint = new Paint();
	/**
	 * The widest bar in pixels, 120 density-independent pixels. The measured width and the bar
	 * length drawn are both bounded by it.
	 */
	private final int maxBarLength;
	private final int margin;

	public ScaleBarView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		maxBarLength = Math.round(120 * density);
		margin = Math.round(4 * density);
		barPaint.setColor(Color.BLACK);
		barPaint.setStrokeWidth(2 * density);
		barPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public void setNautical() {
		largeUnit = UnitConverter.Unit.NMILE;
		invalidate();
	}

	public void setMetric() {
		largeUnit = UnitConverter.Unit.KM;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Room for the widest bar with a margin on each side, and for the label and bar stacked
		// with three margins.
		setMeasuredDimension(maxBarLength + 2 * margin, (int) (textPaint.getTextSize() * 1.5f) + 3 * margin);
	}

	/** Round length in metres, in the given unit, that is at most maxMetres; 0 if less than one unit fits. */
	static double roundLength(double maxMetres, UnitConverter.Unit unit) {
		double value = UnitConverter.convertValue(maxMetres, UnitConverter.Unit.M, unit);
		// Below one unit the power of ten would be negative. A 0 tells onDraw to fall back to
		// metres.
		if (value < 1) {
			return 0;
		}
		// Example: value 37.4 gives power 10 and first 3.74, so round is 2 × 10 = 20 units.
		double power = Math.pow(10, Math.floor(Math.log10(value)));
		double first = value / power;
		double round = (first >= 5 ? 5 : first >= 2 ? 2 : 1) * power;
		return UnitConverter.convertValue(round, unit, UnitConverter.Unit.M);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mapView == null || mapView.getWidth() == 0) {
			return;
		}
		IGeoPoint center = mapView.getMapCenter();
		// Ground resolution varies with latitude, so the bar is only exact at the map centre.
		double metresPerPixel = TileSystem.GroundResolution(center.getLatitude(), mapView.getZoomLevel());
		double maxMetres = metresPerPixel * maxBarLength;

		UnitConverter.Unit unit = largeUnit;
		double metres = roundLength(maxMetres, unit);
		if (metres == 0) {
			unit = UnitConverter.Unit.M;
			metres = roundLength(maxMetres, unit);
		}
		// Even one metre is wider than the bar at this zoom.
		if (metres == 0) {
			return;
		}
		double value = UnitConverter.convertValue(metres, UnitConverter.Unit.M, unit);
		String text = Math.round(value) + " " + UnitConverter.unitSymbol(unit);

		// This is at most maxBarLength, because metres never exceeds maxMetres.
		float length = (float) (metres / metresPerPixel);
		float left = margin;
		float bottom = getHeight() - margin;
		float tick = margin * 1.5f;
		canvas.drawLine(left, bottom, left + length, bottom, barPaint);
		canvas.drawLine(left, bottom, left, bottom - tick, barPaint);
		canvas.drawLine(left + length, bottom, left + length, bottom - tick, barPaint);
		canvas.drawText(text, left + margin, bottom - tick, textPaint);
	}
}
