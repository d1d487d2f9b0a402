/*
 * Static helpers for an Android app: little-endian binary reading and writing over NIO channels
 * and buffers, string and GUID decoding, checksums, coordinate and angle math, unit and size
 * formatting, date conversion, and device tasks such as storage paths, orientation, sharing, sound
 * and connectivity. Every channel reader goes through readLeBuffer, which makes one read per call
 * into a fresh direct buffer. The byte-array readers use ByteBuffer's default big-endian order.
 * Shared static state is small: a cached application context and storage directories filled by the
 * resolve methods, and a lazily created beep SoundPool with its sample id. The length-prefixed
 * buffer readers call checkAvailable before allocating, so a bad length fails with
 * BufferUnderflowException rather than a large allocation.
 */
package com.seltefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.seltefen.chart.ChartStorage;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * This class contains utility methods used by this app.
 */
public class DisplayUtils {
	/**
	 * resolveExternalFilesDir and resolveSdCardDir set this whenever they get a non-null context,
	 * and the no-argument getters reuse it, so a resolve method must run with a context before
	 * those getters return a directory.
	 */
	public static Context appContext;
	/**
	 * Cached once non-null and never refreshed afterwards.
	 */
	public static File externalFilesDir;
	/**
	 * Last secondary directory found by resolveSdCardDir; it is returned as-is only while no
	 * context has ever been supplied.
	 */
	public static File sdCardDir;
	/**
	 * Assigned after the pool is stored, so the load listener reads this field at callback time.
	 */
	private static int beepSoundId;
	/**
	 * Created on the first playBeep call and kept in this field; later calls play from it without
	 * reloading.
	 */
	private static SoundPool beepSoundPool;

	/**
	 * Sixteen sectors of 22.5 degrees centred on each point: 100 gives 100 / 22.5 = 4.4, rounded
	 * to 4, which is E. The second N at index 16 covers 348.75 up to 360. Any bearing is first
	 * brought into 0 to 360.
	 */
	public static String getCompassDirection(float bearing) {
		String[] arr = new String[] { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N" };	
		float normalized = ((bearing % 360) + 360) % 360;
		return arr[Math.round(normalized / 22.5f)];
	}
	
	/**
	 * Returns a new array and leaves the input untouched; an empty array gives an empty array.
	 */
	public static byte[] reverseBytes(byte[] data) {
		byte[] reversed = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			reversed[data.length - i - 1] = data[i];
		}
		
		return reversed;
	}
	
	/**
	 * digitGroups is the truncated log base 1024 and serves as the unit index: 1536 gives about
	 * 1.06, so index 1 and 1536 / 1024 = 1.5, formatted as "1.5 KB". Zero and negatives return "0"
	 * early because log10 is undefined there. The pattern keeps at most one decimal and groups
	 * thousands in the default locale.
	 */
	public static String formatByteSize(long bytes) {
		if (bytes <= 0) return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
		int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
	/**
	 * Reads 16 bytes from start. The first three groups (4, 2 and 2 bytes) are stored
	 * little-endian and are printed reversed, while the last two groups keep stored order. Bytes
	 * 01 02 03 04 05 06 07 08 09 0A therefore begin {04030201-0605-0807-090A-. Arrays.copyOfRange
	 * pads with zeros if fewer than 16 bytes follow start. The result is uppercased because
	 * hexDigits are lowercase.
	 */
	public static String formatGuidAt(byte[] guidBytesLE, int start) {
		// example: {00000000-0000-0000-0000-000000000000}
		byte[] guidBytes = Arrays.copyOfRange(guidBytesLE, start, start+16);
		byte[] guidPart1 = Arrays.copyOfRange(guidBytes, 0, 4);
		byte[] guidPart2 = Arrays.copyOfRange(guidBytes, 4, 6);
		byte[] guidPart3 = Arrays.copyOfRange(guidBytes, 6, 8);
		byte[] guidPart4 = Arrays.copyOfRange(guidBytes, 8, 10);
		byte[] guidPart5 = Arrays.copyOfRange(guidBytes, 10, 16);

		StringBuilder reversed = new StringBuilder();
		reversed.append("{");
		reversed.append(DisplayUtils.toHexString(guidPart1, true));
		reversed.append("-");
		reversed.append(DisplayUtils.toHexString(guidPart2, true));
		reversed.append("-");		
		reversed.append(DisplayUtils.toHexString(guidPart3, true));
		reversed.append("-");
		reversed.append(DisplayUtils.toHexString(guidPart4, false));
		reversed.append("-");
		reversed.append(DisplayUtils.toHexString(guidPart5, false)); 
		reversed.append("}");
		return reversed.toString().toUpperCase();
	}
	
	/**
	 * Reads the GUID at offset 0 of the array.
	 */
	public static String formatGuid(byte[] guidBytesLE) {
		return formatGuidAt(guidBytesLE, 0);
	}
	
	/**
	 * Decodes the whole array as UTF-16 little-endian, two bytes per character.
	 */
	public static String decodeUtf16(byte[] bytes) {
		try {
			return new String(bytes, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * length counts bytes, not characters, so 10 bytes give 5 characters; it must not exceed the
	 * array size.
	 */
	public static String decodeUtf16(byte[] bytes, int length) {
		try {
			return new String(bytes, 0, length, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * Consumes exactly tag.length() bytes even when the tag does not match, so a caller that wants
	 * to try again must save and restore the position. On underflow ByteBuffer.get transfers
	 * nothing, and false is returned.
	 */
	public static boolean matchesAsciiTag(String tag, ByteBuffer data) {
		byte[] tagBytes = new byte[tag.length()];
		try {
			data.get(tagBytes);
			String readTag = new String(tagBytes, "US-ASCII");
			return tag.equals(readTag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (BufferUnderflowException ex) {
			// buffer does not have enough bytes in it to read the tag.
			ex.printStackTrace();
			return false;
		}	
	}
	
	/**
	 * XORs size / 4 ints, read in the buffer's own order, into a long, then XORs the remaining
	 * size % 4 bytes into the lowest bytes of that long. A size of 6 reads one int and then two
	 * single bytes. Each int is sign-extended in the XOR, so the upper four bytes are all ones
	 * when an odd number of the ints are negative. The buffer advances by exactly size bytes.
	 */
	public static long xorFold(ByteBuffer data, int size) {
		// XOR the data four bytes at a time.
		long result = 0;
		for (int i = (size / 4) - 1; i >= 0; i--) {
			result = result ^ data.getInt();
		}
		
		// make a buffer for the long result.
		ByteBuffer longBuffer = ByteBuffer.allocate(8);
		// Little-endian order puts the lowest-order byte of result at index 0, which is where the
		// leftover bytes are folded in.
		longBuffer.order(ByteOrder.LITTLE_ENDIAN);
		longBuffer.putLong(result);
		// After putLong the position is 8, so flip sets the limit to 8 and the position to 0. The
		// absolute puts then stay in range, and getLong reads from index 0.
		longBuffer.flip();
		
		// get any left-over bytes.
		for (int i = 0; i < size % 4; i++) {
			longBuffer.put(i, (byte)(data.get() ^ longBuffer.get(i)));
		}
		
		return longBuffer.getLong();
	}
	
    /**
     * Fills the given GeoPoint, or a new one when result is null, so callers can reuse one object.
     * Each field is divided by the degree-to-radian factor, turning radian values into degrees,
     * then scaled by 1E6 and truncated to whole microdegrees.
     */
    public static org.osmdroid.util.GeoPoint toLatLng(LatLong latLong, org.osmdroid.util.GeoPoint result) {
    	if (result == null) {
    		result = new org.osmdroid.util.GeoPoint(0,0);
    	}
    	
    	result.setCoordsE6((int) (latLong.latitude / 0.01745329238474369 * 1E6),
    			(int) (latLong.longitude / 0.01745329238474369 * 1E6));
    	return result;
    }
	
	
	/**
	 * Returns the CRC-32 of the file's whole contents, read 128 bytes at a time. A missing file, a
	 * read error or a close error all give 0, which looks the same as a file whose CRC really is
	 * 0.
	 */
	public static long crc32File(String filename) {
		long fileCrc32;
		try {
			CheckedInputStream check = new CheckedInputStream(new FileInputStream(filename), new CRC32());
			byte[] buf = new byte[128];
			try {
				// The loop body is empty because CheckedInputStream updates the CRC as a side
				// effect of each read; only end of stream (-1) stops it.
				while (check.read(buf) >= 0) {
				}
				fileCrc32 = check.getChecksum().getValue();
			} catch (IOException e) {
				try {
					check.close();
				} catch (IOException e1) {
				}
				return 0;
			}
			try {
				check.close();
			} catch (IOException e) {
				return 0;
			}
		} catch (FileNotFoundException e2) {
			return 0;
		}

		return fileCrc32;
	}
	
	/**
	 * Passes the chart storage directory's path to crc32File, so it shares that method's
	 * 0-on-failure result.
	 */
	public static long getChecksumForContext(Context context) {
		ChartStorage storage = ChartStorage.initialize(context);
		return crc32File(storage.getChartDir().file.getPath());
	}
	
    /**
     * Returns the bytes available to the app on the file system that holds file, or -1 for null or
     * any failure.
     */
    public static long getAvailableBytes(File file) {
        if (file == null) return -1;
        String path = file.getPath();
        try {
            StatFs stats = new StatFs(path);
            stats.restat(path);

            // API 18 added the long getters. Older devices use the int ones, and availableBlocks
            // is a long, so the product is computed in 64 bits and large volumes do not overflow.
            if (Build.VERSION.SDK_INT >= 18)
                return stats.getAvailableBlocksLong() * stats.getBlockSizeLong();

            int blockSize = stats.getBlockSize();
            @SuppressWarnings("deprecation")
            long availableBlocks = stats.getAvailableBlocks();
            return availableBlocks * blockSize;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Same pattern as getAvailableBytes, but for the total size of the file system, with -1 for
     * null or failure.
     */
    public static long getTotalBytes(File file) {
        if (file == null) return -1;
        String path = file.getPath();
        try {
            StatFs stats = new StatFs(path);
            stats.restat(path);

            if (Build.VERSION.SDK_INT >= 18)
                return stats.getBlockCountLong() * stats.getBlockSizeLong();

            // totalBlocks is a long, so the product with the int block size is computed in 64
            // bits.
            int blockSize = stats.getBlockSize();
            @SuppressWarnings("deprecation")
            long totalBlocks = stats.getBlockCount();
            return totalBlocks * blockSize;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

	/**
	 * Spherical destination formula. dR is the distance over the 6.378137E06 radius, giving the
	 * angle travelled in radians, and start's microdegrees are turned into radians. h[0] is the
	 * sine of the destination latitude and h[1] that latitude. The longitude change is atan2 of
	 * the east and north terms. The result is written in microdegrees into destination, which must
	 * be non-null. Nothing here wraps the longitude into a fixed range.
	 */
	public static void computeDestination(org.osmdroid.util.GeoPoint start, double distanceMeters, float bearing, org.osmdroid.util.GeoPoint destination) {
        double dR = distanceMeters / 6.378137E06;
        double lat1 = start.getLatitudeE6() * 0.017453292F / 1E06;
        double lon1 = start.getLongitudeE6() * 0.017453292F / 1E06;
        double sinDr = Math.sin(dR);
        double cosDr = Math.cos(dR);
        double sinLat1 = Math.sin(lat1);
        double cosLat1 = Math.cos(lat1);
        double[] h = new double[] {
        		sinLat1 * cosDr + cosLat1 * sinDr * Math.cos(bearing * 0.017453292F),
        		0.0f,
        		0.0f
        };
        h[1] = Math.asin(h[0]);
        double y = Math.sin(bearing * 0.017453292F) * sinDr * cosLat1;
        // x uses the sine of the new latitude, so h[1] must be set before this line.
        double x = cosDr - sinLat1 * Math.sin(h[1]);
        double lon = lon1 + Math.atan2(y, x);
        
        destination.setCoordsE6((int) (h[1] / 0.01745329238474369 * 1E06), (int) (lon / 0.01745329238474369 * 1E06));
	}

	
	/**
	 * ByteBuffer.wrap defaults to big-endian, unlike the little-endian channel readers below. Only
	 * the first 8 bytes are read, and a shorter array throws.
	 */
	public static double readDouble(byte[] buffer) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		return byteBuffer.getDouble();
	}
	
	/**
	 * Big-endian; reads the first 4 bytes.
	 */
	public static float readFloat(byte[] buffer) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		return byteBuffer.getFloat();
	}

	/**
	 * Big-endian; reads the first 4 bytes.
	 */
	public static int readInt(byte[] buffer) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		return byteBuffer.getInt();
	}
	
	/**
	 * Big-endian; reads the first 8 bytes.
	 */
	public static long readLong(byte[] buffer) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		return byteBuffer.getLong();
	}
	
	/**
	 * from is inclusive and to exclusive; a to past the end pads with zeros.
	 */
	public static byte[] copyRange(byte[] original, int from, int to) {
		return Arrays.copyOfRange(original, from, to);
	}
	
	/**
	 * Big-endian; reads the first 2 bytes.
	 */
	public static short readShort(byte[] buffer) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
		return byteBuffer.getShort();
	}
	
	/**
	 * Bytes 0 to 3 give x and bytes 4 to 7 give y, each decoded big-endian through readFloat.
	 */
	public static FloatPoint readFloatPoint(byte[] buffer) {
		FloatPoint result = new FloatPoint(readFloat(copyRange(buffer, 0, 4)), readFloat(copyRange(buffer, 4, 8)));
		return result;
	}
	
	/**
	 * Both dates are printed as yyyyMMdd in the default time zone, so the answer follows local
	 * calendar days, not UTC ones.
	 */
	public static boolean isSameDay(Date first, Date second) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(first).equals(dateFormat.format(second));
	}
	
	/**
	 * String.valueOf turns null into "null" instead of throwing.
	 */
	public static void print(Object value) {
		System.out.println(String.valueOf(value));
	}
	
    /**
     * Holds an x and y pair built by readFloatPoint; the fields are set only in the constructor.
     */
    public static class FloatPoint {
	  public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	  }
	  
	  private float x;
	  private float y;
	}
	
    /**
     * Makes one read call, so the buffer can hold fewer than bytesToRead bytes when the channel
     * has less ready or is at end of stream. flip limits the buffer to what was actually read, and
     * any get past that throws BufferUnderflowException. Each call allocates a new direct buffer.
     */
    public static ByteBuffer readLeBuffer(FileChannel inputChannel, int bytesToRead) throws IOException {
    	ByteBuffer lsb = ByteBuffer.allocateDirect(bytesToRead);
		lsb.order(java.nio.ByteOrder.LITTLE_ENDIAN);
		inputChannel.read(lsb);
		lsb.flip();
		return lsb;
    }
    
    /**
     * Same as the FileChannel overload, for any readable channel.
     */
    public static ByteBuffer readLeBuffer(ReadableByteChannel inputChannel, int bytesToRead) throws IOException {
    	ByteBuffer lsb = ByteBuffer.allocateDirect(bytesToRead);
		lsb.order(java.nio.ByteOrder.LITTLE_ENDIAN);
		inputChannel.read(lsb);
		lsb.flip();
		return lsb;
    }
	
	/**
	 * Reads 16 bytes: a 4-byte group and two 2-byte groups in the buffer's own order, a swapped
	 * 2-byte group, and 6 node bytes in stored order. Formatter prints negative Integer, Short and
	 * Byte values as unsigned in their own width, so each group keeps its fixed hex length; short
	 * -1 becomes FFFF. The pieces are joined with hyphens and parsed by UUID.fromString.
	 */
	public static UUID readUuid(ByteBuffer data) {
        int nDataA = data.getInt();
        Formatter formatterDataA = new Formatter();
        formatterDataA.format("%08X", nDataA);

        short nDataB = data.getShort();
        Formatter formatterDataB = new Formatter();
        formatterDataB.format("%04X", nDataB);

        short nDataC = data.getShort();
        Formatter formatterDataC = new Formatter();
        formatterDataC.format("%04X", nDataC);

        nDataC = ShortSwap.swapBytes(data.getShort());
        Formatter formatterDataD = new Formatter();
        formatterDataD.format("%04X", nDataC);
        
        byte[] nNode = new byte[6];
        data.get(nNode);
        Formatter formatterNode = new Formatter();
        for (byte b : nNode) {
        	formatterNode.format("%02X", b);
        }
        
        // The fourth group is read byte-swapped.
        String uuidString = formatterDataA.toString() + "-" + formatterDataB.toString() + "-" +                                
                        formatterDataC.toString() + "-" + formatterDataD.toString() + "-" + formatterNode.toString();
        formatterDataA.close();
        formatterDataB.close();
        formatterDataC.close();
        formatterDataD.close();
        formatterNode.close();
        return UUID.fromString(uuidString);
	}
	
	/**
	 * Largest piece readCharString takes from a channel in one read, so a large declared length is
	 * consumed in steps.
	 */
	private static final int READ_CHUNK_SIZE = 4096;

	/**
	 * Rejects negative counts and counts beyond the bytes left, before any array is allocated for
	 * them.
	 */
	private static void checkAvailable(ByteBuffer data, long count) {
		if (count < 0 || count > data.remaining()) {
			throw new BufferUnderflowException();
		}
	}

	/**
	 * The 4-byte length is read signed in the buffer's order. A negative or oversized value makes
	 * readLatin1 throw BufferUnderflowException, with the length already consumed.
	 */
	public static String readPrefixedString(ByteBuffer data) {
		int stringLength = data.getInt();
		return DisplayUtils.readLatin1(data, stringLength);
	}
	
	// Read an ISO-8859-1 encoded string (aka ISOLatin1, Latin1) of the specified length.
	public static String readLatin1(ByteBuffer data, int count) {
        // Checked first so a bad count throws before the allocation. ISO-8859-1 maps each byte to
        // the character with the same code, so the string length equals count.
        checkAvailable(data, count);
        byte[] stringBytes = new byte[count];
        data.get(stringBytes);
        String readString = "";
		try {
			readString = new String(stringBytes, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
		}
        
        return readString;
	}

	// Formats a number of seconds as days, hours, minutes and seconds.
	// The flags select the units: 8 days, 4 hours, 2 minutes, 1 seconds.
	// When isPadded is set, zero days, hours and minutes are shown too.
	public static String formatDuration(long totalSeconds, byte dateFlags, String days, String hours, String minutes, String seconds, boolean isPadded) {
		// Each enabled unit takes its share out of totalSeconds and passes the rest down, while
		// disabled units leave theirs in place. With flags 0x03, 3700 seconds gives "61" + minutes
		// + " 40" + seconds. With units d, h, m and s and all four flags, 90061 seconds gives "1d
		// 1h 01m 01s". A separator space is added whenever result is non-empty, even if that unit
		// is then left out.
		String result = "";
		boolean readDay = (dateFlags & 0x08) == 0x08;
		boolean readHour = (dateFlags & 0x04) == 0x04;
		boolean readMinute = (dateFlags & 0x02) == 0x02;
		boolean readSecond = (dateFlags & 0x01) == 0x01;		
		
		long numDays = 0;
		if (readDay) {			
			final long SECONDS_IN_DAY = 60 * 60 * 24;
			numDays = totalSeconds / SECONDS_IN_DAY;
			if (numDays > 0) totalSeconds -= numDays * SECONDS_IN_DAY;

			if (numDays > 0 || isPadded)
				result = String.valueOf(numDays) + days;
		}
		
		long numHours = 0;
		if (readHour) {
			final long SECONDS_IN_HOUR = 60 * 60;
			numHours = totalSeconds / SECONDS_IN_HOUR;
			if (numHours > 0) totalSeconds -= numHours * SECONDS_IN_HOUR;
			if (result.length() > 0)
				result += " ";
			if (numHours > 0 || isPadded)
				result += String.valueOf(numHours) + hours;
		}
		
		long numMinutes = 0;
		if (readMinute) {
			final long SECONDS_IN_MINUTE = 60;
			numMinutes = totalSeconds / SECONDS_IN_MINUTE;
			if (numMinutes > 0) totalSeconds -= numMinutes * SECONDS_IN_MINUTE;
			if (result.length() > 0)
				result += " ";
			if (numMinutes > 0 || isPadded) {
				if ((result.length() > 0) && (numMinutes < 10))
					result += "0";
				result += String.valueOf(numMinutes) + minutes;
			}
		}

		// Seconds are written whenever enabled, even when zero, and padded to two digits only when
		// something comes before them.
		if (readSecond) {
			if (result.length() > 0)
				result += " ";
			if ((result.length() > 0) && (totalSeconds < 10))
				result += "0";
			result += String.valueOf(totalSeconds) + seconds;
		}
		
		return result;
	}
	
	/**
	 * Counts serial days from 1899-12-30 GMT, where month 11 is December. The whole part is added
	 * as days and the fraction as truncated seconds, so 1.5 gives 1899-12-31 12:00 GMT. Negative
	 * values count backwards, and both parts truncate toward zero.
	 */
	public static Date fromExcelDate(double excelDate) {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

        // clear() drops the current time's seconds and milliseconds, which set() would keep.
        calendar.clear();
        calendar.set(1899, 11, 30, 0, 0);
        int days = (int) excelDate;
        calendar.add(Calendar.DAY_OF_MONTH, days);
        int seconds = (int) ((excelDate - days) * 86400);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTime();
	}	

	/**
	 * Milliseconds are seconds * 1000 plus 946702800000 minus 18000000, so 0 seconds maps to
	 * 946684800000 ms since the Unix epoch.
	 */
	public static Date fromEpochSeconds(long seconds) {
        long FILE_TIME_ORIGIN = Long.parseLong("946702800000");
        long GMT_OFFSET = Long.parseLong("18000000");
        long timeStamp = (seconds * 1000) + (FILE_TIME_ORIGIN - GMT_OFFSET);
		Date result = new Date(timeStamp);
		return result;
	}

	/**
	 * Lowercase digits, indexed by each 4-bit nibble. The array is public and mutable, so changing
	 * it alters every hex string built here.
	 */
	static public char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * Two characters per byte, high nibble first, and reverse walks the array from the end. {0x01,
	 * 0xAB} gives "ab01" when reversed and "01ab" otherwise. A null reverse throws when it is
	 * unboxed.
	 */
	static public String toHexString(byte[] bytes, Boolean reverse) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		if (reverse) {
			for (int i = bytes.length - 1; i >= 0; i--) {
				sb.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
				sb.append(hexDigits[bytes[i] & 0x0f]);
			}
		} else {
			for (int i = 0; i < bytes.length; i++) {
				sb.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
				sb.append(hexDigits[bytes[i] & 0x0f]);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Each colour takes 4 bytes in blue, green, red, alpha order and becomes a packed ARGB int.
	 * Trailing bytes that do not fill a group of 4 are ignored.
	 */
	public static int[] toArgbColors(byte[] rgbBytes) {
		ByteBuffer bytes = ByteBuffer.wrap(rgbBytes);
		int[] argbColors = new int[rgbBytes.length / 4];
		for (int i = 0; i < argbColors.length; i++) {
			int byteOffset = i * 4;
			// unsignedByte maps stored bytes above 127 back to 128 to 255, since Color.argb
			// expects 0 to 255 per channel.
			short blue = unsignedByte(bytes.get(byteOffset));
			short green = unsignedByte(bytes.get(byteOffset + 1));
			short red = unsignedByte(bytes.get(byteOffset + 2));
			short alpha = unsignedByte(bytes.get(byteOffset + 3));
			argbColors[i] = Color.argb(alpha, red, green, blue);
		}
		
		return argbColors;
	}
	
	
	/**
	 * sourceUnit is a TypedValue COMPLEX_UNIT constant. The context's own display metrics are
	 * used, unlike dpToPx below, which uses the system resources.
	 */
	public static float applyDimension(Context context, int sourceUnit, float sourceValue)
	{
		return TypedValue.applyDimension(sourceUnit, sourceValue, context.getResources().getDisplayMetrics());
	}

	
	/**
	 * Prints the method name at index 3 of the current thread's stack trace, followed by "()";
	 * calling this through another helper shifts which frame is printed.
	 */
	public static void printCallerName()
	{
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		System.out.println(ste[3].getMethodName() + "()");
	}

    /**
     * The byte comes back signed. At end of stream the buffer is empty, so get throws
     * BufferUnderflowException.
     */
    public static byte readByte(ReadableByteChannel inputChannel) throws IOException {
    	return readLeBuffer(inputChannel, 1).get();
    }
    
    /**
     * Masking with 0xFF gives 0 to 255, kept in a short so values above 127 stay positive.
     */
    public static short readUnsignedByte(ReadableByteChannel inputChannel) throws IOException {
    	return (short) (0xFF & readLeBuffer(inputChannel, 1).get());
    }
    
    // Short  -- signed 16-bit
    public static short readShort(ReadableByteChannel inputChannel) throws IOException {
    	return readLeBuffer(inputChannel, 2).getShort();
    }
    
    // Short  -- unsigned 16-bit
    public static int readUnsignedShort(ReadableByteChannel inputChannel) throws IOException {
    	// Masks the signed short into 0 to 65535, so bytes FF FF give 65535 rather than -1.
    	return 0xFFFF & readLeBuffer(inputChannel, 2).getShort();
    }
    
	// Integer (signed)
    public static int readInt(ReadableByteChannel inputChannel) throws IOException {
    	return readLeBuffer(inputChannel, 4).getInt();
    }
    
	// Integer (unsigned)
    public static long readUnsignedInt(ReadableByteChannel inputChannel) throws IOException {
    	// The long mask keeps all 32 bits unsigned, so FF FF FF FF gives 4294967295.
    	return 0xFFFFFFFFL & readLeBuffer(inputChannel, 4).getInt();
    }
    
	// Unsigned int denoting string length. Some ASCII data follows.
	public static String readCharString(ReadableByteChannel inputChannel) throws IOException {
		// The length is read unsigned and consumed in chunks of at most READ_CHUNK_SIZE, so a huge
		// length is never allocated at once. Each byte becomes the character with the same code.
		// Any short chunk, including one at end of stream, throws BufferUnderflowException after
		// earlier chunks were already consumed.
		long temp = readUnsignedInt(inputChannel);
		StringBuilder builder = new StringBuilder();
		long remaining = temp;
		while (remaining > 0) {
			int chunk = (int) Math.min(remaining, READ_CHUNK_SIZE);
			ByteBuffer readBuffer = readLeBuffer(inputChannel, chunk);
			// readLeBuffer makes a single read, so a channel that delivers a chunk in parts also
			// ends up here.
			if (readBuffer.remaining() < chunk) {
				throw new BufferUnderflowException();
			}
			while (readBuffer.hasRemaining()) {
				builder.append((char)(0xFF & readBuffer.get()));
			}
			remaining -= chunk;
		}
		String returnValue = builder.toString();
		return returnValue;
	}
	
	public static String readUtf16Prefixed(ByteBuffer buffer) {
		final long stringlength = (0xFFFFFFFFL & buffer.getInt()) * 2; // 4-byte character count, two bytes per character.
		// The doubling is done in long, so even a count near 4294967295 cannot wrap.
		// checkAvailable rejects oversized values before the int cast and the allocation, so a
		// count of 3 needs 6 remaining bytes.
		checkAvailable(buffer, stringlength);
		byte[] stringBytes = new byte[(int) stringlength];
        buffer.get(stringBytes);
        String readString = "";
		try {
			readString = new String(stringBytes, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
		}
        
        return readString;
	}
	
	// Strings begin with a byte telling how many bytes long
	// the string is (0-255). The value is not a null-terminator.
	public static String readString(FileChannel inputChannel) throws IOException {
		return readShortPrefixedString(inputChannel);
	}
	
	/**
	 * Reads a length byte from 0 to 255, then that many bytes in a single read. If fewer arrive,
	 * readLatin1's check throws BufferUnderflowException. A length of 0 returns "".
	 */
	public static String readShortPrefixedString(ReadableByteChannel inputChannel) throws IOException {
		short length = readUnsignedByte(inputChannel);
		ByteBuffer buffer = readLeBuffer(inputChannel, length);
		String resultString = DisplayUtils.readLatin1(buffer, length);
		return resultString;
	}

	
	/**
	 * Reads two little-endian doubles, latitude then longitude, each multiplied by 180 / pi from
	 * radians to degrees; 16 bytes are consumed.
	 */
	public static org.osmdroid.util.GeoPoint readLatLng(ReadableByteChannel inputChannel) throws IOException {
		double lat = readDouble(inputChannel);
		double lng = readDouble(inputChannel);
		
		return new org.osmdroid.util.GeoPoint((lat/Math.PI) * 180.0, (lng/Math.PI) * 180.0);
	}
	
	/**
	 * Four bytes, little-endian, as an IEEE 754 float.
	 */
	public static float readFloat(ReadableByteChannel inputChannel) throws IOException {
		return readLeBuffer(inputChannel, 4).getFloat();
	}

	/**
	 * Eight bytes, little-endian, as an IEEE 754 double.
	 */
	public static double readDouble(ReadableByteChannel inputChannel) throws IOException {
		return readLeBuffer(inputChannel, 8).getDouble();
	}

	/**
	 * Eight bytes, little-endian.
	 */
	public static long readLong(ReadableByteChannel inputChannel) throws IOException {
		return readLeBuffer(inputChannel, 8).getLong();
	}

	/**
	 * Same conversion as the channel overload, but the doubles are read in the buffer's own byte
	 * order.
	 */
	public static org.osmdroid.util.GeoPoint readLatLng(ByteBuffer buffer) {
		double lat = buffer.getDouble();
		double lng = buffer.getDouble();
		
		return new org.osmdroid.util.GeoPoint((lat/Math.PI) * 180.0, (lng/Math.PI) * 180.0);
	}

	// Read an unsigned 32-bit integer (Java long)
	public static long readUnsignedInt(ByteBuffer buffer) {
		return 0xFFFFFFFFL & buffer.getInt();
	}

	// Unsigned int denoting string length. Some ASCII data follows.
	public static String readCharString(ByteBuffer buffer) {
		// The length is checked against the bytes left before the arrays are sized, and each byte
		// maps to the character with the same code.
		long temp = readUnsignedInt(buffer);
		checkAvailable(buffer, temp);
		final int stringLength = (int)temp;
		byte[] byteBuffer = new byte[stringLength];
		char[] chars = new char[stringLength];
		buffer.get(byteBuffer);
		for (int i = 0; i < temp; i++) {
			chars[i] = (char)(0xFF & byteBuffer[i]);
		}
		String returnValue = new String(chars);
		return returnValue;
	}
		
	/**
	 * density comes from Resources.getSystem, the device-wide metrics rather than an activity's;
	 * 10 dp at density 2.0 gives 20.0 px.
	 */
	public static double dpToPx(double dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
	
	public static float dpToPx(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
	
	/**
	 * The int result is truncated, not rounded: 10 dp at density 2.75 gives 27.5 and then 27.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
	
	/**
	 * Unlike dpToPx, the sp conversion also multiplies by the user's font scale.
	 */
	public static float spToPx(float sp) {
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
	}
	
	/**
	 * Applies the user's text size setting (the font scale, 1.0 by default) to a size that is
	 * already in pixels.
	 */
	public static float scale(float px) {
		return px * Resources.getSystem().getConfiguration().fontScale;
	}
	
	/**
	 * Same as the float overload.
	 */
	public static double scale(double px) {
		return px * Resources.getSystem().getConfiguration().fontScale;
	}
	
	/**
	 * Heap buffer with position 0 and limit equal to size; each write helper below fills one of
	 * these and rewinds it.
	 */
	public static ByteBuffer allocateLittleEndian(int size) {
		ByteBuffer buffer = ByteBuffer.allocate(size);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer;
	}
	
	/**
	 * After the put, rewind moves the position back to 0 so write sends the byte just stored; one
	 * write call is made per value.
	 */
	public static void writeByte(FileChannel outputChannel, byte value) throws IOException {
		ByteBuffer buffer = allocateLittleEndian(1).put(value);
		buffer.rewind();
		outputChannel.write(buffer);
	}
	
	/**
	 * Two bytes, low byte first.
	 */
	public static void writeShort(FileChannel outputChannel, short value) throws IOException {
		ByteBuffer buffer = allocateLittleEndian(2).putShort(value);
		buffer.rewind();
		outputChannel.write(buffer);		
	}
	
	public static void writeUnsignedShort(FileChannel outputChannel, int value) throws IOException {
		// Need to cast to short, this is because unsigned shorts are represented
		// in Java with 32-bit integers.
		ByteBuffer buffer = allocateLittleEndian(2).putShort((short)(value & 0xFFFF));
		buffer.rewind();
		outputChannel.write(buffer);
	}
	
	public static void writeInt(FileChannel outputChannel, int value) throws IOException {
		ByteBuffer buffer = allocateLittleEndian(4);
		buffer.putInt(value);
		buffer.rewind();
		outputChannel.write(buffer);
	}
	
	/**
	 * The (int) cast keeps the low 32 bits, so 4294967295 is written as FF FF FF FF and any higher
	 * bits are dropped.
	 */
	public static void writeUnsignedInt(FileChannel outputChannel, long value) throws IOException {
		ByteBuffer buffer = allocateLittleEndian(4);
		buffer.putInt((int) (value & 0xFFFFFFFF)); // Need to convert to 32-bit integer
		buffer.rewind();
		outputChannel.write(buffer);
	}
	
	/**
	 * Writes the IEEE 754 bits, low byte first.
	 */
	public static void writeFloat(FileChannel outputChannel, float value) throws IOException {
		ByteBuffer buffer = allocateLittleEndian(4).putFloat(value);
		buffer.rewind();
		outputChannel.write(buffer);	
	}
	
	public static void writeDouble(FileChannel outputChannel, double value) throws IOException {
		ByteBuffer buffer = allocateLittleEndian(8).putDouble(value);
		buffer.rewind();
		outputChannel.write(buffer);	
	}
	
	public static void writeLong(FileChannel outputChannel, long value) throws IOException {
		ByteBuffer buffer = allocateLittleEndian(8).putLong(value);
		buffer.rewind();
		outputChannel.write(buffer);
	}
	
	/**
	 * CharsetEncoder.encode throws a CharacterCodingException for any character outside US-ASCII
	 * instead of substituting one, so nothing is written for such a string.
	 */
	public static void writeAscii(FileChannel outputChannel, String outputString) throws IOException {
		Charset asciiCharset = Charset.forName("US-ASCII");
		CharsetEncoder asciiEncoder = asciiCharset.newEncoder();
		CharBuffer chars = CharBuffer.wrap(outputString);
		ByteBuffer bytes = asciiEncoder.encode(chars);
		outputChannel.write(bytes);
	}
	
	/**
	 * Like writeAscii but for ISO-8859-1; a character above 255 makes encode throw before anything
	 * is written.
	 */
	public static void writeLatin1(FileChannel outputChannel, String outputString) throws IOException {
		Charset iso88591Charset = Charset.forName("ISO-8859-1");
		CharsetEncoder iso88591Encoder = iso88591Charset.newEncoder();
		CharBuffer chars = CharBuffer.wrap(outputString);
		ByteBuffer bytes = iso88591Encoder.encode(chars);
		outputChannel.write(bytes);
	}	
	
	/**
	 * Writes the layout readShortPrefixedString reads back: one length byte, then the Latin-1
	 * bytes. The length keeps only its low 8 bits, so a 300-character string records 44 while all
	 * 300 bytes follow.
	 */
	public static void writePrefixedLatin1(FileChannel outputChannel, String outputString) throws IOException {
		DisplayUtils.writeByte(outputChannel, (byte) (0xFF & outputString.length()));
		DisplayUtils.writeLatin1(outputChannel, outputString);
	}
	
	/**
	 * Walks forward from 1899-12-30 GMT in day steps of 4096, 2048 and so on down to 1. Each step
	 * is added as often as it keeps the date at or before the target. The fraction is the leftover
	 * time over one day, capped at 1.0. For 1900-01-01 00:00 GMT, steps 4096 to 4 overshoot and
	 * are undone, 2 is kept and 1 overshoots, giving 2.0.
	 */
	public static double toExcelDate(long millisecondsSinceEpoch) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.clear();
        calendar.set(1899, 11, 30, 0, 0, 0);
        Calendar targetCalendar = (Calendar) calendar.clone();
        final int MAX_INCREMENT = 4096;
        int newDays = 0;
        for (int i = MAX_INCREMENT; i > 0; i >>= 1) {
	        while (true) {
	        	targetCalendar.add(Calendar.DAY_OF_MONTH, i);
	        	// newDays follows the days added to targetCalendar, while calendar holds the last
	        	// date not past the target.
	        	newDays += i;
	        	// Equality counts as not past, so a target exactly at midnight lands on that day
	        	// with fraction 0.
	        	if (targetCalendar.getTimeInMillis() > millisecondsSinceEpoch) {
	        		targetCalendar = (Calendar) calendar.clone();
	        		newDays -= i;
	        		break;
	        	}
	        	else {
	        		calendar = (Calendar) targetCalendar.clone();
	        		continue;
	        	}
	        }
        }
        double decimalDays = newDays + Math.min(1.0, (millisecondsSinceEpoch - calendar.getTimeInMillis()) / 86400000.0);
		return decimalDays;
	}
		
    /**
     * Locks the activity in the orientation it shows now. In landscape, rotations 0 and 90 map to
     * normal landscape and the others to reverse landscape. In portrait, rotations 90 and 180 map
     * to reverse portrait and the others to normal portrait. Below API 8 only the plain
     * orientation is used, and any other configuration value leaves the request unchanged.
     */
    public static void applyOrientationLock(Activity activity) {
		switch (activity.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			// Lock to the current landscape orientation.
			if (Build.VERSION.SDK_INT < 8) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
			break;

		case Configuration.ORIENTATION_PORTRAIT:
			// Lock to the current portrait orientation.
			if (Build.VERSION.SDK_INT < 8) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			break;
		}
    }

    public static void unlockOrientation(Activity activity) {
    	// Unfreeze the orientation.
    	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    
   
   /**
    * Edges are excluded, so a point exactly on any bound is outside. For west 170 and east -170,
    * longitudes 175 and -175 are inside and 0 is outside. Equal west and east take the crossing
    * branch, which accepts every longitude except that one.
    */
   public static boolean isWithinBounds(org.osmdroid.util.GeoPoint point, double west, double north, double east, double south) {
	   // When west is not smaller than east, the box crosses the date line.
	   boolean isWithinLongitude = (west < east) ? point.getLongitude() > west && point.getLongitude() < east :
	      point.getLongitude() > west || point.getLongitude() < east;
      
      boolean isWithinLatitude = point.getLatitude() < north && point.getLatitude() > south;
      return isWithinLongitude && isWithinLatitude;
   }
   
    /**
     * Each path becomes a content URI from FileProvider using the authority in the string
     * resource; a path outside the provider's configured roots makes getUriForFile throw
     * IllegalArgumentException. All files go out as application/octet-stream through a chooser
     * titled title.
     */
    public static void shareFiles(Activity activity, ArrayList<String> filePaths, final String subject, String title) {
    	Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	ArrayList<Uri> uriToFileList = new ArrayList<Uri>();
    	
		for (String filePath : filePaths) {
			Uri uriToFile = FileProvider.getUriForFile(activity, 
					activity.getResources().getString(Resources2.Strings.fileprovider_name), new File(filePath));
			uriToFileList.add(uriToFile);
		}
    	
    	intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriToFileList);
    	intent.setType("application/octet-stream");
    	
    	activity.startActivity(Intent.createChooser(intent, title));
	}
	
    /**
     * This removes illegal filename characters from the passed string.
     * @param title the string to clean up
     * @return filename friendly version of the string.
     */
    public static String sanitizeFileName(String title) {
    	// Keeps Unicode letters and digits plus _ - . space ( and ), so "a/b:c?" becomes "abc". A
    	// title made only of removed characters gives "", and a null title throws.
    	String result = "";    	
    	for (int i = 0; i < title.length(); i++) {
    		Character character = title.charAt(i);
    		if (Character.isDigit(character) || Character.isLetter(character) ||
    				character.equals('_') || character.equals('-') || character.equals('.') ||
    				character.equals(' ') || character.equals('(') || character.equals(')'))
    			result += character;
    	}
    	
    	return result;
    }
    
    /**
     * Plays only when playSound is true, using the alarm stream's maximum volume index for both
     * channels, priority 1, no loop and normal rate.
     */
    private static void playSound(Context context, Boolean playSound, SoundPool soundPool, int soundId) 
	{
	  AudioManager audioManager = 
	      (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	  
	  float currentVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
	  if (playSound) {
	      soundPool.play(soundId, currentVolume, currentVolume, 1, 0, 1f);
	      	Log.e("Test", "Played sound");
	  }
	}
    
    /**
     * The first call creates and stores the pool and starts loading the beep, which then plays
     * from the load-complete listener. Later calls play the stored sample directly. The listener
     * holds only the application context, not the caller's.
     */
    public static void playBeep(final Context context)
    {
		if (beepSoundPool != null) {
			playSound(context, true, beepSoundPool, beepSoundId);
			return;
		}
		final Context appCtx = context.getApplicationContext();
		// Up to 10 simultaneous streams on the alarm stream; the last argument is the sample-rate
		// quality.
		SoundPool soundPool  = new SoundPool(10, AudioManager.STREAM_ALARM,0);
		beepSoundPool = soundPool;
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				playSound(appCtx, true, soundPool,  beepSoundId);
			}
		});    	
		// The id is stored after load returns. The listener reads the field rather than a local,
		// so it sees this value when the callback runs.
		beepSoundId = soundPool.load(context, Resources2.Raws.beep, 1);
	}
    
    /**
     * Maps a longitude into [-180, 180): 190 becomes -170 and 180 becomes -180.
     */
    public static double normalizeLongitude(double lon) {
        return wrapRange(lon, -180, 180, 360);
    }
    
    /**
     * Adds or subtracts range until value lies in [minValue, maxValue); range must not exceed
     * maxValue - minValue + 1. The loops run once per step, so a value many ranges away loops that
     * many times, and NaN is returned unchanged.
     */
    public static double wrapRange(double value, double minValue, double maxValue, double range) {
        if (minValue > maxValue) {
            throw new IllegalArgumentException("minValue must be smaller than maxValue: " +
                                                minValue + ">" + maxValue);
        }

        if (range > maxValue - minValue + 1) {
            throw new IllegalArgumentException(
                    "interval must be equal or smaller than maxValue-minValue: min: "
                            + minValue + " max:" + maxValue + " int:" + range);
        }
     
        while (value < minValue) {
            value += range;
        }
        while (value >= maxValue) {
            value -= range;
        }
        return value;
      }
    
    /**
     * Width in microdegrees going east from the west edge. A box crossing 180 adds 360000000, so
     * west 170000000 and east -170000000 give 20000000. Equal edges give 0.
     */
    public static int angleDifference(org.osmdroid.util.BoundingBoxE6 bbox) {
		int west = bbox.getLonWestE6();
		int east = bbox.getLonEastE6();
		
		if (west < east)
			return (east - west);
		else if (west > east)
			return (360000000 + east) - west;
		else
			return 0;
	}
	
	/**
	 * getActiveNetworkInfo returns null when there is no default network, which counts as not
	 * connected, as does a network that exists but is not connected yet.
	 */
	public static boolean isNetworkConnected(Context context)   {
		 ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		 if (networkInfo != null && networkInfo.isConnected()) 
		 { 
		    return true; 
		 } 
		 else 
		 { 
		    return false; 
		 } 
	}
    
    /**
     * Uses the stored appContext, so this throws NullPointerException until some resolve call has
     * supplied a context or filled the cache.
     */
    public static File getExternalFilesDir() {
    	return resolveExternalFilesDir(appContext);
    }
    
    /**
     * Any non-null context replaces appContext, but once the directory is cached the context is
     * not consulted again. getExternalFilesDir("") can return null when shared storage is
     * unavailable, and then the next call tries again.
     */
    public static File resolveExternalFilesDir(Context context) {
    	if (context != null)
    		appContext = context;
    	
    	if (externalFilesDir != null)
    		return externalFilesDir;
    	
		externalFilesDir = context.getExternalFilesDir("");
        
        return externalFilesDir;
    }
    
    /**
     * Uses the stored appContext; with none it returns the last directory found, which starts as
     * null.
     */
    public static File getSdCardDir() {
    	return resolveSdCardDir(appContext);
    }
    
    /**
     * Queries the secondary directories again on each call, so a removed card gives null while
     * sdCardDir keeps its old value. The query uses the argument, not appContext, so a null
     * argument finds no directories and returns null.
     */
    public static File resolveSdCardDir(Context context) {
    	    	
    	if (context != null)
    		appContext = context;
    	
    	// Without any context, fall back to the last known directory.
    	if (appContext == null)
    		return sdCardDir;
    	ArrayList<File> secondaryDirs = getSecondaryExternalDirs(context);
    	int numSecondaryDirs = secondaryDirs.size();
    	
        if (numSecondaryDirs == 0)
        	return null;
        
        sdCardDir = secondaryDirs.get(0); // Use the first secondary directory.
        return sdCardDir;

    }
    
	/**
	 * getExternalFilesDirs lists the primary directory first, then one entry per secondary volume.
	 * Entries for unavailable volumes can be null and are passed through. Any exception, including
	 * one from a null context, returns whatever was collected so far.
	 */
	private static ArrayList<File> getSecondaryExternalDirs(Context context){
    	ArrayList<File> secondaryDirs = new ArrayList<File>();
    	try {
    		File[] allDirs = context.getExternalFilesDirs("");
    		Log.d("jdoe-sd", "Using filepath: " + allDirs.toString());
    		// Skip the primary directory at index 0.
    		for (int i = 1; i < allDirs.length; i++) {
    			secondaryDirs.add(allDirs[i]);
    		}
    	} catch (Exception e) {
    		// Secondary directories are optional; return what was found.
    	}
    	return secondaryDirs;
    }
    
	/**
	 * Probes by creating and deleting a directory named writetest1, writetest2 and so on inside
	 * outputDir, skipping names that already exist. The first free name decides: true if mkdirs
	 * succeeds, false if it fails. If all 999 names exist, the result is false.
	 */
	public static boolean canWriteTo(File outputDir) {
		String testDirPrefix = "writetest";
		for (int i = 1; i < 1000; i++) {
			String testDirPath = testDirPrefix + i;
			File testDir = new File(outputDir.getAbsolutePath() + "/" + testDirPath);
			if (testDir.exists())
				continue;
			else if (testDir.mkdirs()) {
				// The test directory could not be removed; log it and still report success.
				if (!testDir.delete()) {
					Log.e("jdoe", "error deleting file during write test.");
				}
				return true;
			}
			else
				return false;
		}
		
		// No free test directory name was found.
		return false;		
	}
	
	/**
	 * Matches the scheme case-insensitively. file URIs wrap the path directly, content URIs are
	 * opened as document trees, and any other scheme gives null. A URI without a scheme throws
	 * NullPointerException.
	 */
	public static DocumentFile toDocumentFile(Context context, Uri folderUri) {
		
		if (folderUri.getScheme().toLowerCase().equals("file")) {
			return DocumentFile.fromFile(new File(folderUri.getPath()));
		}
		else if (folderUri.getScheme().toLowerCase().equals("content")) {
			return DocumentFile.fromTreeUri(context, folderUri);
		}
		
		return null;
		
	}
	
	
	/**
     * Formats a byte size (BASE 10)
     * @param bytes the size to format
     * @return A formatted string
     */
    public static String formatByteCountSi(long bytes) {
        // Base-1000 units, so 1500 gives "1.5kB".
        return formatByteCount(bytes, true);
    }
    
    /**
     * Format a byte quantity as a string (Base 2 or Base 10)
     * @param bytes the number of bytes to format
     * @param si a flag indicating the base (see above)
     * @return A string describing the byte quantity
     */
    public static String formatByteCount(long bytes, boolean si) {
        // exp indexes the prefix letters and must be at least 1, which is why values below one
        // unit return early as plain bytes. In binary mode 1536 gives exp 1 and "1.5KiB".
        // String.format uses the default locale, so the decimal mark may be a comma.
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
        	return bytes + "B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        String result = String.format("%.1f%sB", bytes / Math.pow(unit, exp), pre);
        return result;
    }
    
    /**
     * Toast.makeText needs a thread with a Looper, so calling it from another thread throws a
     * RuntimeException, which is logged instead of passed on. System.gc only requests a
     * collection.
     */
    public static void showOutOfMemory(Context context, OutOfMemoryError e) {
		// Display to the user and log that we were out of memory.
		Log.e("Examplesoft", e.toString());
		if (context != null) {
			try {
				Toast.makeText(context, context.getString(Resources2.Strings.error_out_of_memory_general), Toast.LENGTH_LONG).show();
			} catch (RuntimeException ex) {
				Log.e("jdoe", ex.toString());
			}
		}
		System.gc();
    }
    
    // Compares the stored app id against a set of reserved values.
    public static boolean isInvalidAppId(Context context) {
	    // Reads a stored integer for this package and device id through the activation manager,
	    // passing the appid resource as the last argument. The method returns false only when that
	    // value equals one of the four listed constants, and true for every other value.
	    int appId1 = ActivationManager.getInstance().getStoredInt(context.getPackageName(),
	    		DeviceId.getDeviceId2(context), 
	    		context.getResources().getInteger(Resources2.Integers.appid));
	    
	    if ((appId1 != 69632 && appId1 != 102402 && appId1 != 69633 && appId1 != 102403) || appId1 > 999999) {
	    	return true;
	    }
	    
	    return false;
    }
    
    /**
     * True for the inland-waterway products (DKW Nederland Binnen, DKW Friese Meren), which carry
     * no sea regions and no NOAA layer.
     */
    public static boolean isInlandOnly(Context context) {
    	int appId = context.getResources().getInteger(Resources2.Integers.appid);
    	return appId == context.getResources().getInteger(Resources2.Integers.DKW_NEDERLAND_BINNEN)
    			|| appId == context.getResources().getInteger(Resources2.Integers.DKW_FRIESE_MEREN);
    }
    
    /**
     * Screens at least 600 dp wide in their smallest dimension show two settings pages side by
     * side.
     */
    public static boolean isTwoPane(Activity activity) {
    	return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
    
    /**
     * Degrees travelled clockwise from start to end, in [0, 360) when both inputs lie in that
     * range: 350 to 10 gives 20, and 10 to 350 gives 340.
     */
    public static double angularDifference(double startDegrees, double endDegrees)
	{
		if (startDegrees < endDegrees)
			return (endDegrees - startDegrees);
		else if (startDegrees > endDegrees)
			return (endDegrees + 360.0 - startDegrees);
		else
			return 0.0;

	}
	
	/**
	 * Converts to degrees, scales by 1E6 and truncates toward zero; the int range limits results
	 * to about ±2147 degrees.
	 */
	public static int radiansToMicrodegrees(double radians) {
		return (int) ((radians * (180 / Math.PI)) * 1E6);
	}
	
	/**
	 * Widens to int and masks, so (short) -1 gives 65535.
	 */
	public static int unsignedShort(short value) {
		return (value & 0xFFFF);
	}
	
	/**
	 * Widens to long and masks, so -1 gives 4294967295.
	 */
	public static long unsignedInt(int value) {
		return (value & 0xFFFFFFFFL);
	}
	
	/**
	 * Masks to the low byte, so (byte) -1 gives 255, returned as a short.
	 */
	public static short unsignedByte(byte value) {
		return (short) (value & 0xFF);
	}
	
	/**
	 * An open interval: the bounds themselves are outside. When start is greater than end the
	 * range wraps, so start 350 and end 10 accept 355 and 5 but not 180. Equal start and end
	 * accept nothing.
	 */
	public static boolean isInRange(double value, double start, double end) {
		if (end > start) {
			if ((value > start && value < end))
				return true;
			else
				return false;
		}
		else if (start > end) {
			// The range wraps around.
			if ((value > start) || (value < end))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns "" for null and the same reference otherwise.
	 */
	public static String nullToEmpty(String value) 
	{ 
		String ret = null; 
		if (value == null) 
		{ 
			ret = ""; 
		} 
		else 
		{ 
			ret = value; 
		} 
		return ret; 
	} 

}
