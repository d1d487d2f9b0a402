package com.seltefen.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.seltefen.chart.ChartManager;
import com.seltefen.chart.ChartStorage;
import com.seltefen.map.overlay.MeteoOverlay;
import com.seltefen.map.overlay.TileLoadingOverlay;
import com.seltefen.map.view.MapView;
import com.seltefen.tiles.ChartTileProvider;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Writes small GRIB1, GRIB2 and tide files for the tests. The GRIB grids are 3 x 2 points:
 * longitudes 3, 4, 5 and latitudes 54 (first row) and 53. Also puts the meteo overlay on a map.
 */
public class WeatherTestFiles {

    /**
     * As MainActivity joins them: a map view of w x h px at zoom 7 around 53.5N 4.2E with the
     * meteo overlay on it, its layers loaded from the given preferences.
     */
    public static MeteoOverlay overlayOnMap(Context ctx, SharedPreferences prefs, int w, int h) {
        ChartStorage.initialize(ctx);
        ChartTileProvider tileProvider = new ChartTileProvider(new SimpleRegisterReceiver(ctx), ctx, 16);
        MapView view = new MapView(ctx, tileProvider.getTileSource(), new DefaultResourceProxyImpl(ctx), tileProvider);
        TileLoadingOverlay chartLayer = new TileLoadingOverlay(tileProvider, ctx, ChartManager.getInstance());
        chartLayer.setDrawTilesEnabled(false);
        view.getOverlayManager().setBottomLayer(chartLayer);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        view.getController().setZoom(7);
        view.getController().setCenter(new GeoPoint(53.5, 4.2));
        MeteoOverlay overlay = MeteoOverlay.getInstance(view, new DefaultResourceProxyImpl(ctx), prefs);
        overlay.updateSettings(prefs);
        view.getOverlays().add(overlay);
        shadowOf(Looper.getMainLooper()).idle();
        return overlay;
    }

    public static final int NX = 3, NY = 2;

    public static Calendar utc(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return c;
    }

    /**
     * One GRIB1 record, simple packing with 24 bits, decimal scale 1 and reference -1000, so
     * values from -100.0 in steps of 0.1. values are given north row first.
     */
    public static byte[] grib1(int parameter, Calendar reference, int forecastHours, double[] values) {
        ByteArrayOutputStream pds = new ByteArrayOutputStream();
        bytes(pds, 0, 0, 28, 3, 7, 0, 255, 0x80, parameter, 1, 0, 0,
                reference.get(Calendar.YEAR) % 100, reference.get(Calendar.MONTH) + 1, reference.get(Calendar.DAY_OF_MONTH),
                reference.get(Calendar.HOUR_OF_DAY), 0, 1, forecastHours, 0, 0, 0, 0, 0,
                reference.get(Calendar.YEAR) / 100 + 1, 0, 0, 1);
        ByteArrayOutputStream gds = new ByteArrayOutputStream();
        bytes(gds, 0, 0, 32, 0, 255, 0, 0, NX, 0, NY);
        int3(gds, 54000); int3(gds, 3000); bytes(gds, 0x80); int3(gds, 53000); int3(gds, 5000);
        bytes(gds, 0x03, 0xE8, 0x03, 0xE8, 0, 0, 0, 0, 0);
        ByteArrayOutputStream bds = new ByteArrayOutputStream();
        int bdsLength = 11 + values.length * 3 + values.length % 2;
        bytes(bds, bdsLength >> 16, bdsLength >> 8, bdsLength, 0, 0, 0);
        bytes(bds, 0xC3, 0x3E, 0x80, 0x00); // IBM float -1000
        bytes(bds, 24);
        for (double v : values) {
            int packed = (int) Math.round(v * 10) + 1000;
            bytes(bds, packed >> 16, packed >> 8, packed);
        }
        if (values.length % 2 == 1)
            bytes(bds, 0);
        int total = 8 + pds.size() + gds.size() + bds.size() + 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GRIB".getBytes(StandardCharsets.US_ASCII));
        bytes(out, total >> 16, total >> 8, total, 1);
        out.writeBytes(pds.toByteArray());
        out.writeBytes(gds.toByteArray());
        out.writeBytes(bds.toByteArray());
        out.writeBytes("7777".getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    /**
     * One GRIB2 message (discipline 0, 10 m level) holding one field per entry of categoryNumber
     * ({category, number} pairs) with the same forecast time. The grid is scanned south to north
     * (scan mode 0x40), so each field is written with its south row first; fields are given north
     * row first like grib1. Simple packing, 24 bits, reference -100, decimal scale 1.
     */
    public static byte[] grib2(Calendar reference, int forecastHours, int[][] categoryNumber, double[][] fields) {
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.BIG_ENDIAN);
        b.put("GRIB".getBytes(StandardCharsets.US_ASCII)).putShort((short) 0).put((byte) 0).put((byte) 2).putLong(0);
        b.putInt(21).put((byte) 1).putShort((short) 7).putShort((short) 0).put((byte) 2).put((byte) 0).put((byte) 1)
                .putShort((short) reference.get(Calendar.YEAR)).put((byte) (reference.get(Calendar.MONTH) + 1))
                .put((byte) reference.get(Calendar.DAY_OF_MONTH)).put((byte) reference.get(Calendar.HOUR_OF_DAY))
                .put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 1);
        b.putInt(72).put((byte) 3).put((byte) 0).putInt(NX * NY).put((byte) 0).put((byte) 0).putShort((short) 0)
                .put((byte) 6).put((byte) 0).putInt(0).put((byte) 0).putInt(0).put((byte) 0).putInt(0)
                .putInt(NX).putInt(NY).putInt(0).putInt(-1)
                .putInt(53000000).putInt(3000000).put((byte) 0x30).putInt(54000000).putInt(5000000)
                .putInt(1000000).putInt(1000000).put((byte) 0x40);
        for (int f = 0; f < fields.length; f++) {
            b.putInt(34).put((byte) 4).putShort((short) 0).putShort((short) 0)
                    .put((byte) categoryNumber[f][0]).put((byte) categoryNumber[f][1]).put((byte) 2).put((byte) 0).put((byte) 96)
                    .putShort((short) 0).put((byte) 0).put((byte) 1).putInt(forecastHours)
                    .put((byte) 103).put((byte) 0).putInt(10).put((byte) 255).put((byte) 0).putInt(0);
            b.putInt(21).put((byte) 5).putInt(NX * NY).putShort((short) 0).putFloat(-100f)
                    .putShort((short) 0).putShort((short) 1).put((byte) 24).put((byte) 0);
            b.putInt(6).put((byte) 6).put((byte) 255);
            b.putInt(5 + NX * NY * 3).put((byte) 7);
            for (int row = NY - 1; row >= 0; row--)
                for (int col = 0; col < NX; col++) {
                    int packed = (int) Math.round(fields[f][row * NX + col] * 10) + 100;
                    b.put((byte) (packed >> 16)).put((byte) (packed >> 8)).put((byte) packed);
                }
        }
        b.put("7777".getBytes(StandardCharsets.US_ASCII));
        b.putLong(8, b.position());
        byte[] message = new byte[b.position()];
        b.rewind();
        b.get(message);
        return message;
    }

    /**
     * A version-2 tide file: heights (m) every intervalSeconds from start, lat/lon in degrees.
     */
    public static void tideFile(File file, String name, String shortName, double lat, double lon, Calendar start,
                                int intervalSeconds, float[] heights) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(120 + name.length() + shortName.length() + heights.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("WinGPS_Tide_File".getBytes(StandardCharsets.US_ASCII));
        b.put(new byte[]{1, 0, 0, 1}).putInt(0);
        b.put(new byte[16]);
        b.putInt(name.length()).put(name.getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(shortName.length()).put(shortName.getBytes(StandardCharsets.ISO_8859_1));
        b.putDouble(Math.toRadians(lat)).putDouble(Math.toRadians(lon));
        double startDays = start.getTimeInMillis() / 86400000.0 + 25569;
        b.putDouble(startDays).putDouble(startDays + heights.length * (double) intervalSeconds / 86400);
        b.putInt(intervalSeconds);
        for (float h : heights)
            b.putFloat(h);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array(), 0, b.position());
        }
    }

    public static void write(File file, byte[]... parts) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts)
                out.write(part);
        }
    }

    private static void bytes(ByteArrayOutputStream out, int... values) {
        for (int v : values)
            out.write(v & 0xFF);
    }

    private static void int3(ByteArrayOutputStream out, int v) {
        int magnitude = Math.abs(v) | (v < 0 ? 0x800000 : 0);
        bytes(out, magnitude >> 16, magnitude >> 8, magnitude);
    }
}
