package com.seltefen.services;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageButton;

import com.seltefen.stwingpsmarinelibrary.MainActivity;
import com.seltefen.util.UnitConverter.Unit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts StService as MainActivity does, and builds the NMEA and AIS lines that instruments send.
 */
public class ServiceTestSupport {

    /** Started, bindable, and given the units, handler and LED of MainActivity.onServiceConnected. */
    public static StService start() {
        Application app = RuntimeEnvironment.getApplication();
        // The tier check reads the device id, which an emulator or phone always has.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        StService service = Robolectric.buildService(StService.class).create().startCommand(0, 1).get();
        service.setUnits(Unit.NMILE, Unit.M, Unit.KNOT);
        service.setUiHandler(new Handler(Looper.getMainLooper()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // The LED belongs to MainActivity's screen, which these tests do not show.
        service.setStatusListener(activity.new LedIndicator(new ImageButton(app)) {
            @Override
            public void setLed(MainActivity.LedColor color) {
            }

            @Override
            public void blink(MainActivity.LedColor color) {
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StService.class), service.onBind(null));
        return service;
    }

    /** Waits up to 10 s, running the main looper, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** "$" + body + "*" + the XOR checksum + CRLF. */
    public static String nmea(String body) {
        return "$" + body + "*" + checksum(body) + "\r\n";
    }

    private static String checksum(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("%02X", sum);
    }

    /** Type 1 position report; coordinates in degrees, speed in 0.1 kn, course in 0.1°. */
    public static List<String> positionReport(int mmsi, double lat, double lon, int sog, int cog) {
        return positionReport(mmsi, lat, lon, sog, cog, 0);
    }

    /** The same with a raw rate of turn (signed, 4.733 * sqrt(°/min)). */
    public static List<String> positionReport(int mmsi, double lat, double lon, int sog, int cog, int rot) {
        String bits = bits(1, 6) + bits(0, 2) + bits(mmsi, 30) + bits(0, 4) + bits(rot, 8) + bits(sog, 10)
                + bits(0, 1) + bits(Math.round(lon * 600000), 28) + bits(Math.round(lat * 600000), 27)
                + bits(cog, 12) + bits(cog / 10, 9) + bits(30, 6) + bits(0, 25);
        return aivdm(bits, 0);
    }

    /** Type 5 static and voyage report, sent in two fragments. */
    public static List<String> staticReport(int mmsi, String callSign, String name, int shipType) {
        String bits = bits(5, 6) + bits(0, 2) + bits(mmsi, 30) + bits(0, 2) + bits(9123456, 30)
                + text(callSign, 7) + text(name, 20) + bits(shipType, 8) + bits(0, 30) + bits(1, 4)
                + bits(0, 20) + bits(60, 8) + text("SINGAPORE", 20) + bits(0, 2);
        return aivdm(bits, 3);
    }

    private static List<String> aivdm(String bits, int sequenceId) {
        int fill = (6 - bits.length() % 6) % 6;
        bits += "000000".substring(0, fill);
        StringBuilder payload = new StringBuilder();
        for (int i = 0; i < bits.length(); i += 6) {
            int v = Integer.parseInt(bits.substring(i, i + 6), 2);
            payload.append((char) (v < 40 ? v + 48 : v + 56));
        }
        int count = (payload.length() + 59) / 60;
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String body = "AIVDM," + count + "," + (i + 1) + "," + (count > 1 ? sequenceId : "") + ",A,"
                    + payload.substring(i * 60, Math.min(payload.length(), i * 60 + 60)) + "," + (i == count - 1 ? fill : 0);
            lines.add("!" + body + "*" + checksum(body) + "\r\n");
        }
        return lines;
    }

    private static String bits(long value, int width) {
        String s = Long.toBinaryString(value & ((1L << width) - 1));
        return "0".repeat(width - s.length()) + s;
    }

    private static String text(String s, int chars) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < chars; i++) {
            char c = i < s.length() ? s.charAt(i) : '@';
            out.append(bits(c >= 64 ? c - 64 : c, 6));
        }
        return out.toString();
    }
}
