/*
 * Tests the byte-level readers and writers in DisplayUtils on files in a temporary folder, then
 * the compass-point and pixel helpers. The first test lays out a buffer by hand and reads it back
 * in the same order, so each reader must leave the buffer just past what it read. The second test
 * checks that the channel writers produce what the channel readers expect.
 */
package com.seltefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The chart, network and route readers: little-endian numbers, Latin-1 strings, GUIDs, OLE dates. */
    @Test
    public void readsWhatTheFileFormatsHold() throws Exception {
        // Little-endian, so putInt and putDouble lay out bytes as the readers expect; 64 bytes
        // hold the 50 that are written.
        ByteBuffer raw = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        raw.put("StAppRoutes".getBytes("US-ASCII"));
        // The length prefix 3 counts bytes, and ë is a single byte in ISO-8859-1.
        raw.putInt(3).put("Zo\u00eb".getBytes("ISO-8859-1"));
        raw.put(new byte[] { 0x33, 0x22, 0x11, 0x00, 0x55, 0x44, 0x77, 0x66,
                (byte) 0x88, (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF });
        raw.putDouble(1.5);
        raw.putInt(0x01020304).putInt(0x10203040);
        File file = tmp.newFile("data.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only position() bytes are written, so the file ends with the data and ch.size()
            // covers nothing past it.
            out.write(raw.array(), 0, raw.position());
        }

        try (FileChannel ch = new RandomAccessFile(file, "r").getChannel()) {
            ByteBuffer buf = DisplayUtils.readLeBuffer(ch, (int) ch.size());
            // The reads that follow start at the string length, so the tag match must also move
            // the buffer past the 11 tag bytes.
            assertTrue(DisplayUtils.matchesAsciiTag("StAppRoutes", buf));
            assertEquals("Zo\u00eb", DisplayUtils.readPrefixedString(buf));
            assertEquals(UUID.fromString("00112233-4455-6677-8899-AABBCCDDEEFF"), DisplayUtils.readUuid(buf));
            // OLE day 1.5 is 31 December 1899, 12:00 GMT.
            assertEquals(-2209161600000L + 86400000L * 3 / 2, DisplayUtils.fromExcelDate(buf.getDouble()).getTime());
            // The last 8 bytes are the two ints written above, and 0x01020304 ^ 0x10203040 =
            // 0x11223344.
            assertEquals(0x11223344, (int) DisplayUtils.xorFold(buf, 8));
        }
    }

    /** The track file writes with the channel writers and reads back with the channel readers. */
    @Test
    public void channelWritersAndReadersAgree() throws Exception {
        File file = tmp.newFile("track.trk");
        try (FileChannel ch = new RandomAccessFile(file, "rw").getChannel()) {
            DisplayUtils.writeAscii(ch, "TRK");
            DisplayUtils.writePrefixedLatin1(ch, "Haven");
            DisplayUtils.writeLong(ch, 0xFF00FF00AABBCCDDL);
        }
        try (FileChannel ch = new RandomAccessFile(file, "r").getChannel()) {
            assertTrue(DisplayUtils.matchesAsciiTag("TRK", DisplayUtils.readLeBuffer(ch, 3)));
            assertEquals("Haven", DisplayUtils.readString(ch));
            assertEquals(0xFF00FF00AABBCCDDL, DisplayUtils.readLong(ch));
        }
        // That is 3 tag bytes, 1 length byte plus 5 for "Haven", and 8 for the long. The channel
        // writer's prefix is a single byte, unlike the 4-byte int the buffer reader takes.
        assertEquals(3 + 6 + 8, file.length());
    }

    @Test
    public void compassDirectionForAnyBearing() {
        // There are 16 points of 22.5°, with N covering -11.25° to 11.25°. So 11 is still N and 12
        // is NNE, while -30 counts as 330 and 380 as 20.
        assertEquals("N", DisplayUtils.getCompassDirection(0f));
        assertEquals("N", DisplayUtils.getCompassDirection(11f));
        assertEquals("NNE", DisplayUtils.getCompassDirection(12f));
        assertEquals("E", DisplayUtils.getCompassDirection(100f));
        assertEquals("N", DisplayUtils.getCompassDirection(355f));
        assertEquals("NNW", DisplayUtils.getCompassDirection(-30f));
        assertEquals("NNE", DisplayUtils.getCompassDirection(380f));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void spToPxGivesPixels() {
        // xhdpi has density 2, so 10 sp or 10 dp at font scale 1.0 gives 20 px.
        assertEquals(20f, DisplayUtils.spToPx(10f), 1e-4);
        assertEquals(20, DisplayUtils.dpToPx(10));
        // A pixel size only takes the user's text scale, 1.0 by default.
        assertEquals(15f, DisplayUtils.scale(15f), 1e-4);
        assertFalse(DisplayUtils.isTwoPane(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get()));
    }
}
