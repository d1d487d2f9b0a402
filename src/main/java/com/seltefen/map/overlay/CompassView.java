/*
 * Draws a square compass widget, compassSizeDp (80 dp) on each side. It shows a rose rotated by
 * the map orientation and, over it, a needle bitmap rotated from a heading in radians. onDraw
 * draws nothing while the attached MapView reports that the compass is hidden. Otherwise a tap
 * resets the map orientation to 0. The constructor builds the paints, reads display metrics, and
 * overrides the dpi values for two specific device models.
 */
package com.seltefen.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.seltefen.map.view.MapView;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Resources2;

import java.lang.reflect.Field;

public class CompassView extends View {

	private Context context;

	/**
	 * Heading in radians, because onDraw converts it with Math.toDegrees.
	 */
	private float heading;

	private Paint strokePaint;
	private Paint textPaint;
	private Paint auxPaint;
	public int screenWidthPx;
	public int screenHeightPx;
	public float dpiX;
	public float dpiY;

	// Diameter of the compass icon in DP
	private static int compassSizeDp = 80;

	int strokeDp = 2;

	/**
	 * The constructor sets it together with the stroke paint's width. setLineWidth later changes
	 * only this field.
	 */
	int strokeWidthPx = 2;

	// Size of the view in px, calculated from compassSizeDp
	private int sizePx;

	final int textPadding = 12;

	private MapView mapView;
	private final Rect drawBounds = new Rect();

	public CompassView(Context context, float p_heading) {
		super(context);

		this.context = context;
		heading = p_heading;

		strokePaint = new Paint();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAlpha(255);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(strokeWidthPx = DisplayUtils.dpToPx(strokeDp));
		auxPaint = null;

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAlpha(255);
		textPaint.setTextSize(12);

		dpiX = this.context.getResources().getDisplayMetrics().xdpi;
		dpiY = this.context.getResources().getDisplayMetrics().ydpi;
		screenWidthPx = this.context.getResources().getDisplayMetrics().widthPixels;
		screenHeightPx = this.context.getResources().getDisplayMetrics().heightPixels;
		// special handling for proprietary hardware
		String manufacturer = null;
		// Reads Build.MANUFACTURER by reflection. Any failure leaves manufacturer null, so neither
		// device branch below matches.
		try {
			Field field = Build.class.getField("MANUFACTURER");
			manufacturer = (String) field.get(null);
		} catch (Exception ignored) { }

		if ("motorola".equals(manufacturer) && "DROIDX".equals(Build.MODEL)){
			// For the first model, dpi is the pixel count divided by fixed values. The values are
			// swapped when the display rotation is nonzero.
			if( ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation() > 0 )
			{
				dpiX = (float) (screenWidthPx / 3.750);
				dpiY = (float) (screenHeightPx / 2.100);
			}
			else {
				dpiX = (float) (screenWidthPx / 2.100);
				dpiY = (float) (screenHeightPx / 3.750);
			}
		}
		else if ("motorola".equals(manufacturer) && "Droid".equals(Build.MODEL)){
			dpiX = 264;
			dpiY = 264;
		}
		// Both the layout size and every drawing coordinate come from this pixel size.
		sizePx = DisplayUtils.dpToPx(compassSizeDp);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizePx, sizePx);
		setLayoutParams(layoutParams);
		strokeWidthPx = DisplayUtils.dpToPx(strokeDp);
	}

	public void setLineWidth(float w)
	{
		strokeWidthPx = (int)w;
	}

	public void setTextSize(float size)
	{
		textPaint.setTextSize(size);
	}

	public void setOrientation(float aHeading) {
		heading = aHeading;
	}

	public void setMapView(MapView m) {
		mapView = m;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mapView != null && mapView.getHideCompassView()) {
			return;
		}

		final int size = sizePx;
		drawBounds.set(0, 0, size, size);
		// Rotate the view the map orientation
		canvas.save();
		if (mapView != null) {
			float orientation = mapView.getMapOrientation();

			// Z-axis rotation
			canvas.rotate(orientation, size / 2, size / 2);
		}
		Drawable drawable;
		try {
			// The drawable is loaded on every draw. If it is null, the method returns after the
			// finally block restores the canvas, so no needle is drawn.
			drawable = ContextCompat.getDrawable(context, Resources2.Drawables.main_compass);
			if (drawable != null) {
				drawable.setBounds(drawBounds);
				drawable.draw(canvas);
			} else {
				return;
			}
		} catch(OutOfMemoryError e) {
			DisplayUtils.showOutOfMemory(context, e);
		} finally {
			canvas.restore();
		}


		try {
			Bitmap aRot = BitmapFactory.decodeResource(getResources(), Resources2.Drawables.main_compass_needle);
			// Keeps the needle's aspect ratio at full view width. Example: sizePx 200 and a 100x20
			// bitmap give a height of 40.
			int rotatedHeight = (int)(sizePx * ((double)aRot.getHeight() / aRot.getWidth()));
			if(sizePx <= 0 || rotatedHeight <= 0)
				return;
			aRot = Bitmap.createScaledBitmap(aRot, sizePx, rotatedHeight, true);

			Matrix aMatrix = new Matrix();
			// Moves the bitmap's center to the origin, rotates it by 90° minus the heading in
			// degrees, then moves it to the view center. A heading of π/2 gives no rotation and 0
			// gives 90°.
			aMatrix.postTranslate(-aRot.getWidth() / 2, -aRot.getHeight() / 2); // Translate to origin for rotation
			aMatrix.postRotate((float)(90f - Math.toDegrees(heading)));
			aMatrix.postTranslate(sizePx / 2, sizePx/ 2); // Translate center
			canvas.drawBitmap(aRot, aMatrix, null);
		} catch(OutOfMemoryError e) {
			DisplayUtils.showOutOfMemory(context, e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled while the compass is hidden
	    if (mapView != null && mapView.getHideCompassView()) {
	        return false;
	    }
		// Any tap while the compass is visible consumes the event, even with no MapView attached.
		if (mapView != null)
			mapView.setMapOrientation(0);
		return true;
	}
}
