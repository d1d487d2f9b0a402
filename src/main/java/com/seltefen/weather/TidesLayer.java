/*
 * Draws tide stations in two passes over the loader's tide series, both filtered by stationStatus.
 * The first writes each visible station's name below its position. The second asks heightAt for
 * the height at host.timestamp; heightAt also fills modeRes[0]. That height draws a vertical bar
 * with a crossbar, a square at the station, an arrow-head for modes 1 and 2, and the value. Every
 * draw shares host.drawer.paint, so colour, style, stroke and alignment are set again before the
 * draws that need them.
 */
package com.seltefen.weather;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.util.DisplayUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * TidesLayer draws the name of each visible tide station and its height for the selected time as a vertical bar
 * with the value next to it. When the tide is rising or falling, an up/down arrow-head is drawn on top of the bar.
 */

public class TidesLayer extends MeteoLayer {

    private Calendar calendar = Calendar.getInstance();
    private int color = Color.RED;

    public TidesLayer(MeteoOverlay overlay, String cacheSubdir, MeteoTidesSource grid) {
        super(overlay, cacheSubdir, grid);
        color = settings.iconIndex;
    }

    @Override
    public boolean refresh() {

        double scaleRaw = 25f ;
        // An unset or unparsable preference leaves scaleRaw at 25, the settings screen's default.
        try { scaleRaw = Double.parseDouble(host.preferences.getString("tideScale", "25")) ;
        } catch (Exception e) {}
        // Scales widths and bar lengths by screen density a second time, on top of the dp
        // conversion.
        float tideScale = (float) (DisplayUtils.dpToPx(1.0f) * 0.8);

        // Pixels per unit of tide height. For example, if dpToPx gives 2 px per dp, tideScale is
        // 1.6, lineHeightPx is (int) (50 * 1.6) = 80, and a height of 1.5 draws a 120 px bar.
        int lineHeightPx = (int) (DisplayUtils.dpToPx(scaleRaw) * tideScale) ;
        calendar.setTimeInMillis(host.timestamp);

        int modeRes[] = new int[1] ;

        // set paint properties
        host.drawer.paint.setAntiAlias(true);
        float textSize = DisplayUtils.dpToPx(15);
        float lw = DisplayUtils.dpToPx(2) * tideScale;
        float tsw = DisplayUtils.dpToPx(20) * tideScale;
        float lsw = DisplayUtils.dpToPx(12) * tideScale;

        host.drawer.paint.setTextSize(textSize);
        host.drawer.paint.setTextAlign(Paint.Align.CENTER);
        host.drawer.paint.setStrokeJoin(Paint.Join.ROUND);
        host.drawer.paint.setStrokeCap(Paint.Cap.ROUND);
        host.drawer.paint.setStrokeWidth(lw * 2);
        for (TideFileLoader.TideSeries tide : ((NlTidesLoaderForecast)this.grid).tideLoader.tides) {
            // Stopping at the first station north of the view relies on the tides being listed by
            // ascending latitude; a '\1' station skips only itself.
            if (this.stationStatus(tide) == '\0') break;
            if (this.stationStatus(tide) == '\1') continue;
            Log.d("meteodev", "LayerNLTides: drawing station");

            Point p = host.drawer.toScreen(tide.location);
            float[] ofs = {0};
            // With ofs holding only 0, the name is drawn in a single pass; the white branch runs
            // only if lw is also 0.
            for (float n : ofs) {
                if (n == lw) {
                    host.drawer.paint.setColor(Color.WHITE);
                    host.drawer.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    host.drawer.paint.setColor(color);
                    host.drawer.paint.setStyle(Paint.Style.FILL);
                }
                host.drawer.paint.setAntiAlias(false);
                host.drawer.rotateCanvas(p.x, p.y);
                host.drawer.canvas.drawText(tide.name, p.x, p.y + 1.2f * textSize, host.drawer.paint);
                host.drawer.restoreCanvas();
                host.drawer.paint.setAntiAlias(true);
            }
        }

        for (TideFileLoader.TideSeries tide : ((NlTidesLoaderForecast)this.grid).tideLoader.tides) {
            if (this.stationStatus(tide) == '\0') break;
            if (this.stationStatus(tide) == '\1') continue;

            float th = tide.heightAt(calendar, modeRes);
            org.osmdroid.util.GeoPoint loc = tide.location;
            Point p = host.drawer.toScreen(loc);
            // One decimal place, so 1.46 prints "1.5" and -0.3 stays "-0.3".
            String msg = new DecimalFormat("########0.0").format(th);
            host.drawer.rotateCanvas(p.x, p.y);
            // Two passes: the first (f = lw) draws every shape in white with a wider stroke as an
            // outline, and the second (f = 0) draws the same shapes on top in the layer colour.
            // The value text is drawn only in the second pass.
            for (float f : new float[]{lw, 0}) {
                if (f == lw) {
                    host.drawer.paint.setColor(Color.WHITE);
                    host.drawer.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    host.drawer.paint.setColor(color);
                    host.drawer.paint.setStyle(Paint.Style.FILL);
                }
                // A negative height gives a negative lh, so the bar points down from the station.
                int lh = (int) (lineHeightPx * th);
                host.drawer.paint.setStrokeWidth((float) (DisplayUtils.dpToPx(1.5) + 2 * f));
                host.drawer.canvas.drawLine(p.x, p.y, p.x, p.y - lh, host.drawer.paint);
                host.drawer.canvas.drawLine(p.x - tsw / 2, p.y - lh, p.x + tsw / 2, p.y - lh, host.drawer.paint);
                // The wing ends sit half a crossbar width below the bar tip for mode 2 (k = 1),
                // giving an upward head, and above it for mode 1; other modes get no head.
                if (modeRes[0] == 2 || modeRes[0] == 1) {
                    float k = modeRes[0] == 2 ? 1 : -1;
                    host.drawer.canvas.drawLine(p.x - tsw / 2, p.y - lh + k * tsw / 2, p.x, p.y - lh, host.drawer.paint);
                    host.drawer.canvas.drawLine(p.x + tsw / 2, p.y - lh + k * tsw / 2, p.x, p.y - lh, host.drawer.paint);
                }
                host.drawer.paint.setStrokeWidth(2 * f);
                host.drawer.canvas.drawRect(p.x - lsw / 2, p.y - lsw / 2, p.x + lsw / 2, p.y + lsw / 2, host.drawer.paint);
                if (f == 0) {
                    host.drawer.paint.setTextAlign(Paint.Align.LEFT);
                    host.drawer.paint.setAntiAlias(false);
                    // Left-aligned text starts 10 px past the crossbar's right end, level with the
                    // bar's top.
                    host.drawer.canvas.drawText(msg, p.x + tsw / 2 + 10, p.y - lh + textSize / 2, host.drawer.paint);
                    host.drawer.paint.setAntiAlias(true);
                }
            }
            host.drawer.restoreCanvas();
        }
        return true ;
    }

    /**
     * Returns '\0' when the station lies north of the view (stations after it need not be checked),
     * '\1' when it lies outside the view otherwise and '\2' when it is visible.
     */
    private char stationStatus(TideFileLoader.TideSeries tide) {
        double lat = tide.location.getLatitude();
        // Latitude is checked first, so a station north of the view returns '\0' even if its
        // longitude is also out of range.
        if (lat < host.drawer.geoBounds.minLat)
            return '\1';
        else if (lat > host.drawer.geoBounds.maxLat)
            return '\0';

        double lon = tide.location.getLongitude();
        if (!DisplayUtils.isInRange(lon, host.drawer.geoBounds.minLon, host.drawer.geoBounds.maxLon))
            return '\1';

        return '\2';
    }

}
