/*
 * Checks that the scale bar's drawn length matches the map's ground resolution for a round
 * distance. A 400×300 map at zoom 12 near 52.05 N is attached to the bar. The bar is measured at
 * its own size, drawn onto a white bitmap and its dark pixels counted along one row. The expected
 * lengths are 1852 m and 2000 m divided by the metres per pixel at the centre, within 2 pixels.
 */
package com.seltefen.map.view.overlay;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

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

import microsoft.mappoint.TileSystem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleBarViewTest {

	/** Length of the bar: the dark pixels on the row where the bar is drawn. */
	private static int barLength(ScaleBarView bar) {
		// UNSPECIFIED is passed as the spec itself, so the bar chooses its own size.
		bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		// A white background means only pixels the bar draws have a red value below 128.
		b.eraseColor(Color.WHITE);
		bar.draw(new Canvas(b));
		// The row 4 px above the bottom must cross the bar; the count relies on this row.
		int y = bar.getHeight() - 4;
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			if (Color.red(b.getPixel(x, y)) < 128) {
				n++;
			}
		}
		return n;
	}

	/** The bar shows one nautical mile or two kilometres at the map centre's scale. */
	@Test
	public void barHasARoundLengthAtTheMapScale() throws Exception {
		ChartTestSupport.resetSingletons();
		Context ctx = RuntimeEnvironment.getApplication();
		ChartTileProvider tiles = new ChartTileProvider(new SimpleRegisterReceiver(ctx), ctx, 16);
		MapView map = new MapView(ctx, tiles.getTileSource(), new DefaultResourceProxyImpl(ctx), tiles);
		map.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 400, 300);
		map.getController().setZoom(12);
		map.getController().setCenter(new GeoPoint(52.05, 4.1));
		// Ground resolution at the centre's latitude and zoom, which is the scale the bar should
		// use.
		double metresPerPixel = TileSystem.GroundResolution(52.05, 12);

		ScaleBarView bar = new ScaleBarView(ctx);
		bar.setMapView(map);
		// 120 px of bar at about 23.5 m/px is 1.5 NM or 2.8 km
		bar.setNautical();
		// 1852 / 23.5 ≈ 79 px for one nautical mile.
		assertEquals(1852 / metresPerPixel, barLength(bar), 2.0);
		bar.setMetric();
		// 2000 / 23.5 ≈ 85 px for two kilometres.
		assertEquals(2000 / metresPerPixel, barLength(bar), 2.0);
	}
}
