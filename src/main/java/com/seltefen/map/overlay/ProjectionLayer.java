package com.seltefen.map.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;

import com.seltefen.map.view.MapView;
import org.osmdroid.ResourceProxy;
import org.osmdroid.views.safecanvas.ISafeCanvas;
import org.osmdroid.views.safecanvas.SafeTranslatedCanvas;

/**
 * Layer that draws in map coordinates, translated and optionally rotated
 * along with the map view.
 */
public abstract class ProjectionLayer extends MapLayer {
	/**
	 * One buffer and one matrix serve all instances, so every draw overwrites them.
	 */
	private static final SafeTranslatedCanvas shiftBuffer = new SafeTranslatedCanvas();
	private static final Matrix tmpMatrix = new Matrix();
	
	private boolean useRotation = true;

	public ProjectionLayer(Context context) {
		super(context);
	}

	public ProjectionLayer(ResourceProxy proj) {
		super(proj);
	}
	
	@SuppressLint("NewApi")
	// getScaleX and getScaleY need android api 11; older versions use
	// setMatrix instead
	@Override
	protected void draw(Canvas c, MapView view, boolean shadow) {
		shiftBuffer.setCanvas(c);
		if (isUseRotation()) {
			// Retrieve the drawable region of the map
			Rect rect = view.getProjection().getScreenRect();
			// The offsets are the negated origin of the screen rect. With rotation off they are
			// zero.
			shiftBuffer.xOffset = -rect.left;
			shiftBuffer.yOffset = -rect.top;

			// Now rotate the canvas to the top of the map again, so that we can
			// use
			// regular pixel coordinates now.
			c.save();
			if (view.getMapOrientation() != 0.0f) {
				c.rotate(
						-view.getMapOrientation(),
						rect.exactCenterX(),
						rect.exactCenterY()
						);
			}

			// subpixel correction
			int cx = rect.left - (int) (float) rect.left;
			int cy = rect.top - (int) (float) rect.top;

			// From API 11 on, the translation is scaled by the view's scale. Older versions
			// pre-translate the current matrix unscaled.
			if (Build.VERSION.SDK_INT >= 11) {
				float scaleX = view.getScaleX();
				float scaleY = view.getScaleY();
				c.translate(rect.left * scaleX, rect.top * scaleY);
				c.translate(cx, cy);
			} else {
				c.getMatrix(tmpMatrix);
				tmpMatrix.preTranslate(rect.left, rect.top);
				tmpMatrix.preTranslate(cx, cy);

				c.setMatrix(tmpMatrix);
			}
			if (view.getMapOrientation() != 0.0f) {
				// The buffer is rotated by the positive orientation, where the canvas got the
				// negative.
				shiftBuffer.rotate(
						view.getMapOrientation(),
						(double) rect.exactCenterX(),
						(double) rect.exactCenterY()
						);
			}
		} else {
			shiftBuffer.xOffset = 0;
			shiftBuffer.yOffset = 0;
		}
		drawTiles(shiftBuffer, view, shadow);
		// Restore happens only when save was called above, which keeps save and restore balanced.
		if (isUseRotation()) {
			c.restore();
		}
	}

	public boolean isUseRotation() {
		return useRotation;
	}

	/**
	 * LayerList sets this from its active flag when the layer is added or replaced.
	 */
	public void setUseRotation(boolean useRotation) {
		this.useRotation = useRotation;
	}

	protected abstract void drawTiles(ISafeCanvas c, MapView view, boolean shadow);
}
