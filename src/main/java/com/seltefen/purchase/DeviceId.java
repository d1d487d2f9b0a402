/*
 * Gives the device a stable UUID and turns it into a short key of two four-character groups joined
 * by a dash. The constructor fills the static UUID at most once per process. It reuses the value
 * saved in the private preferences file, or else derives one from the Android ID, the telephony
 * device ID or a random UUID, and saves it. toFormattedId reads that static value, so a DeviceId
 * must be constructed first. It folds each 64-bit half of the UUID into a short number, packs both
 * into two 20-bit groups and maps each 5 bits onto a 32-character alphabet.
 */
package com.seltefen.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.UUID;

@SuppressWarnings("UnnecessaryLocalVariable")
public class DeviceId
{
    /**
     * Shared by all instances; once set, later constructors skip the preferences lookup and every
     * instance yields the same key.
     */
    protected static UUID deviceUuid;

    /**
     * Created on the first getDeviceId2 call and then reused; this check is unsynchronized, but
     * the constructor's own locking keeps the UUID from being computed twice.
     */
    private static DeviceId instance;

    public static String getDeviceId2(Context context)
    {
        if (instance == null)
            instance = new DeviceId(context);

        return instance.toFormattedId();
    }

    public DeviceId(Context context) {
        if (deviceUuid == null) {
            synchronized (DeviceId.class) {
                // Checked again under the class lock so that two threads racing past the outer
                // check don't both compute and write an ID.
                if (deviceUuid == null) {
                    final SharedPreferences prefs = context
                            .getSharedPreferences("device_id.xml",
                                    Context.MODE_PRIVATE);

                    // A saved value takes precedence, so the key stays the same across restarts
                    // for as long as the preferences file keeps it.
                    final String id = prefs.getString("device_id", null);
                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        deviceUuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case
                        // fallback on deviceId,
                        // unless it's not available, then fallback on a random
                        // number which we store
                        // to a prefs file
                        try {
                            if (!"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes gives a name-based (MD5, version 3) UUID, so
                                // the same Android ID always yields the same UUID.
                                deviceUuid = UUID
                                        .nameUUIDFromBytes(androidId
                                                .getBytes("utf8"));
                            } else {
                                String deviceId = null;
                                try {
                                    // Any failure here, such as a SecurityException when the
                                    // phone-state permission is missing, leaves deviceId null and
                                    // leads to the random fallback.
                                    deviceId = ((TelephonyManager) context
                                            .getSystemService(Context.TELEPHONY_SERVICE))
                                            .getDeviceId();
                                } catch (Exception ignored) {
                                }
                                // A random UUID is only repeatable because it is written to the
                                // preferences below and read back on later runs.
                                deviceUuid = deviceId != null ? UUID
                                        .nameUUIDFromBytes(deviceId
                                                .getBytes("utf8")) : UUID
                                        .randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        // Write the value out to the prefs file
                        prefs.edit()
                                .putString("device_id",
                                        deviceUuid.toString()).commit();
                    }
                }
            }
        }
    }

    @SuppressWarnings("NumericOverflow")
    public String toFormattedId() {
        int v1 = 0;
        int v2 = 0;

        ByteBuffer buffer = ByteBuffer.wrap(new byte[8]);
        buffer.putLong(deviceUuid.getMostSignificantBits());
        // foldBits XORs the big-endian ints at byte offsets 0 and 1; v1 then XORs the top 14 bits
        // into the low 18, and only those low 18 bits are used below.
        int fold = foldBits(buffer);
        v1 = (fold & 0xFFFC0000) >> 18 ^ fold & 0x0003FFFF;

        buffer = ByteBuffer.wrap(new byte[8]);
        buffer.putLong(deviceUuid.getLeastSignificantBits());
        fold = foldBits(buffer);
        // Same folding for the low half with a 13/19 split; only the low 19 bits of v2 are used.
        v2 = (fold & 0xFFF80000) >> 19 ^ fold & 0x0007FFFF;

        // two words to four groups
        int[] gr = {
                ((short)(v1 & 0x0000FFFF) & 0x00000FFF) << 8 |
                        (byte)((v1 & 0x00030000) >> 16 |
                                (v2 & 0x00070000) >> 14) << 3 | 3,
                (v1 & 0x0000F000) >> 12 |
                        (short) (v2 & 0x0000FFFF) << 4
        };

        // gr[0] holds v1 bits 0-11 in bits 8-19, v2 bits 16-18 in bits 5-7, v1 bits 16-17 in bits
        // 3-4 and the fixed value 3 in bits 0-2; gr[1] holds v1 bits 12-15 in bits 0-3 and v2 bits
        // 0-15 in bits 4-19, so 37 data bits fill two 20-bit groups and sign bits above bit 19 are
        // ignored.
        return encodeGroups(gr, 2);
    }

    /**
     * Each group becomes four characters taken from its bits 0-4, 5-9, 10-14 and 15-19 in that
     * order, with groups joined by '-'. For example, a group worth 3 becomes "F999", since index 3
     * is F and index 0 is 9. len must not exceed gr.length.
     */
    private String encodeGroups(int[] gr, int len) {
        final String KEYSPACE = "9BSFU8TGARVZQ2PHDW4MX7N3CE5LKYJ6";
        String s = "";
        int i = 0;

        while (i < len) {
            s += (i != 0 ? "-" : "");
            s += KEYSPACE.charAt((gr[i] & 0x1F) >> 0);
            s += KEYSPACE.charAt((gr[i] & 0x3E0) >> 5);
            s += KEYSPACE.charAt((gr[i] & 0x7C00) >> 10);
            s += KEYSPACE.charAt((gr[i] & 0xF8000) >> 15);
            ++i;
        }

        return s;
    }

    /**
     * Absolute getInt calls leave the buffer position alone, so the order of the two reads doesn't
     * change the result.
     */
    private int foldBits(ByteBuffer buffer) {
        int sum = 0;
        sum ^= buffer.getInt(1);
        sum ^= buffer.getInt(0);
        return sum;
    }
}
