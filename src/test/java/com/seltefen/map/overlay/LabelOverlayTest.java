/*
 * Draws a map view into a 400 x 300 bitmap with a route distance label placed through the
 * LabelManager singleton, then counts dark pixels in the 30 rows just above the labelled item and
 * in the 30 rows just below it. The label must appear above its item and never below it.
 */
package com.seltefen.map.overlay;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartTestSupport;
import com.seltefen.map.view.MapView;
import com.seltefen.tiles.ChartTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelOverlayTest {

	/** A placed label is drawn by the label layer on top of the map, centred above its item. */
	@Test
	public void placedLabelIsDrawnAboveItsItem() throws Exception {
		ChartTestSupport.resetSingletons();
		Context ctx = RuntimeEnvironment.getApplication();
		ChartTestSupport.initStorage(ctx);
		ChartTileProvider tiles = new ChartTileProvider(new SimpleRegisterReceiver(ctx), ctx, 16);
		TileLoadingOverlay chartLayer = new TileLoadingOverlay(tiles, ctx, ChartManager.getInstance());
		// Background tiles are turned off, so away from the label the bitmap stays the gray fill,
		// whose red value of 136 is above the dark threshold.
		chartLayer.setDrawTilesEnabled(false);
		MapView view = new MapView(ctx, tiles.getTileSource(), new DefaultResourceProxyImpl(ctx), tiles);
		view.getOverlayManager().setBottomLayer(chartLayer);
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 300);
		view.getController().setZoom(12);
		view.getController().setCenter(new GeoPoint(52.05, 4.1));

		LabelManager labels = LabelManager.getInstance();
		// LabelManager is a singleton; clearing it before and after the draw keeps labels from
		// other tests out of this frame and keeps this label out of theirs.
		labels.clear();
		labels.setMapView(view);
		// a route distance label for an item 100 px right of the centre
		Point item = new Point(view.getScrollX() + 100, view.getScrollY());
		labels.updateRouteLabel(null, 12000, new Rect(item.x - 5, item.y - 5, item.x + 5, item.y + 5), 9.0f);

		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.GRAY);
		// The view draws in scrolled coordinates; the translation lets the map centre come out at
		// the bitmap centre (200, 150), so the item 100 px to the right lands at x 300.
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		labels.clear();

		// "km 12" in black in the 30 px above the item, and nothing below it
		int above = 0, below = 0;
		// With the item at (300, 150) and its box running from 145 to 155, rows 116 to 145 lie
		// above it and rows 155 to 184 below it; columns 280 to 329 span 50 px around x 300.
		for (int y = 0; y < 30; y++) {
			for (int x = 280; x < 330; x++) {
				if (Color.red(b.getPixel(x, 145 - y)) < 40) above++;
				if (Color.red(b.getPixel(x, 155 + y)) < 40) below++;
			}
		}
		assertTrue("label pixels " + above, above > 20);
		assertTrue(below == 0);
	}
}
