/*
 * Holds the paints and display settings for one track: a line paint, a vector paint, visibility,
 * an alarm offset and prediction options. setHighlighted swaps the line paint's color between the
 * normal green and magenta. AisTarget reads the offset as the distance at or under which
 * isWithinAlarmRange reports true.
 */
package com.seltefen.stnmea;

import android.graphics.Color;
import android.graphics.Paint;

import com.seltefen.util.DisplayUtils;

public class TrackStyle
{
	private org.osmdroid.views.safecanvas.SafePaint linePaint;
	private org.osmdroid.views.safecanvas.SafePaint vectorPaint;
	private boolean visible = true;
	/**
	 * Alarm distance compared with getNearestRange; at 0 only a range of 0 or less raises the
	 * alarm.
	 */
	private float offset = 0;
	private int predictionSeconds = 600;
	private int normalColor = Color.argb(255, 0, 180, 0);
	private int alertColor = Color.MAGENTA;
	private GpsFix highlightOwner = null;
	private boolean highlighted = false;
	private boolean showPrediction = true;

	/**
	 * Keeps the given paint objects themselves, so highlighting changes their color wherever else
	 * they are used.
	 */
	public TrackStyle(org.osmdroid.views.safecanvas.SafePaint linePaint, org.osmdroid.views.safecanvas.SafePaint vectorPaint)
	{
		this.linePaint = linePaint;
		this.vectorPaint = vectorPaint;
	}
	
	public TrackStyle()
	{
		// Builds fresh paints, then styles them as one-dp, anti-aliased lines, the line paint as a
		// stroke.
		this(new org.osmdroid.views.safecanvas.SafePaint(), new org.osmdroid.views.safecanvas.SafePaint());
		
		linePaint.setColor(normalColor);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(DisplayUtils.dpToPx(1));
		linePaint.setAntiAlias(true);
		
		vectorPaint.setColor(Color.MAGENTA);
		vectorPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
		vectorPaint.setAntiAlias(true);
		
	}

	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
		if (this.highlighted)
		{
			linePaint.setColor(this.alertColor);
		}
		else
		{
			linePaint.setColor(this.normalColor);
		}
	}
	
	public boolean isVisible()
	{
		return visible;
	}

	public float getOffset()
	{
		return offset;
	}

	public org.osmdroid.views.safecanvas.SafePaint getLinePaint()
	{
		return linePaint;
	}

	public org.osmdroid.views.safecanvas.SafePaint getVectorPaint()
	{
		return vectorPaint;
	}
	
	public void setVisible(boolean visisble)
	{
		this.visible = visisble;
	}
	
	public void setOffset(float offset)
	{
		this.offset = offset;

	}
	
	public void setPredictionSeconds(int predictionSeconds)
	{
		this.predictionSeconds = predictionSeconds;
	}

	
	public void setShowPrediction(boolean showPrediction)
	{
		this.showPrediction = showPrediction;
	}

	
	public boolean isShowPrediction()
	{
		return showPrediction;
	}

	
}
