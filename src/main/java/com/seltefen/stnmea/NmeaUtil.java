/*
 * Static helpers for decoding AIS data and drawing it on a map. textToBits turns six-bit encoded
 * payload text into a string of '0' and '1' characters. The bitsTo* methods and parseFourFields
 * then read unsigned, two's-complement or six-bit-text fields from that string by bit range, and a
 * range past its end reads as 0. formatCoordinate renders an angle in radians as degree text, and
 * shipTypeColor and shipTypeName map a numeric ship type to a color and a label. The draw* methods
 * rotate their shapes so that angle 0 points up and grows clockwise, then paint them on an
 * osmdroid safe canvas.
 */
package com.seltefen.stnmea;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import org.osmdroid.views.safecanvas.ISafeCanvas;
import org.osmdroid.views.safecanvas.SafePaint;
import org.osmdroid.views.safecanvas.SafeTranslatedPath;

public class NmeaUtil {
	/**
	 * Converts bytewise data to it's bit values<br>
	 * Each character in the sIn string equals six bits in the output string
	 */
	// *****************************************************************************************************************
	public static String textToBits(String sIn) {
		String sOut = "";
		int iCurr;
		String sBits;
		for (int a = 0; a < sIn.length(); a++) {
			// Adding 40 and then 40 more (80 in total) equals subtracting 48 modulo 64, and adding
			// 40 and then 32 (72) equals subtracting 56 modulo 64. Since byteToBits keeps only the
			// low six bits, the higher bits of the sum don't matter. Example: '0' (48) gives 128,
			// bits 000000; 'W' (87) gives 167, bits 100111 = 39; '`' (96) gives 168, bits 101000 =
			// 40.
			iCurr = Integer.valueOf(sIn.charAt(a)) + 40;
			if (iCurr > 128) {
				iCurr += 32;
			} else {
				iCurr += 40;
			}
			sBits = byteToBits(iCurr);
			sOut += sBits;
		}
		return sOut;
	}
	// *****************************************************************************************************************
	/**
	 * Helper function for textToBits()
	 */
	// *****************************************************************************************************************
	private static String byteToBits(int iIn) {
		String sOut = "";
		int iCompare = 128;
		// Walks a mask from bit 7 down to bit 0, so the string is most significant bit first, then
		// drops the first two characters, leaving bits 5..0. Bits above 7 are never examined.
		for (int a = 0; a < 8; a++) {
			if ((iIn & iCompare) != 0) {
				iCompare = iCompare >> 1;
				sOut += "1";
			} else {
				iCompare = iCompare >> 1;
				sOut += "0";
			}
		}
		return sOut.substring(2);
	}
	// *****************************************************************************************************************
	// *****************************************************************************************************************
	public static int bitsToUnsigned(String binString, int firstBit, int lastBit) {
		// firstBit is inclusive and lastBit exclusive. A range reaching past the end yields 0
		// instead of throwing, so the fields of a short payload read as zero.
		if (lastBit > binString.length())
			return 0;
		return Integer.parseInt(binString.substring(firstBit, lastBit),2);
	}
	// *****************************************************************************************************************
	// *****************************************************************************************************************
	public static int bitsToSigned(String binString, int firstBit, int lastBit) {
		if (lastBit > binString.length())
			return 0;
		String sBits = binString.substring(firstBit, lastBit);
		int iValue;
		// Two's complement: for a leading 1 the remaining bits are inverted, parsed, incremented
		// and negated. Example: "1110" inverts "110" to "001" = 1, plus 1 is 2, giving -2.
		if (sBits.charAt(0) == '1') {
			// negative value, so let's build the positive string
			String sFinal = "";
			for (int a=1;a<sBits.length();a++) {
				String sBit = "1";
				if (sBits.charAt(a) == '1') {
					sBit = "0";
				}
				sFinal += sBit;
			}
			iValue = Integer.parseInt(sFinal,2);
			iValue++;
			iValue *= -1;
		} else {
			iValue = Integer.parseInt(binString.substring(firstBit, lastBit),2);
		}
		return iValue;
	}
	// *****************************************************************************************************************
	// *****************************************************************************************************************
	public static String bitsToText(String binString, int firstBit, int lastBit) {
		String temp = "";
		int val;
		// Each six-bit group becomes one character, so (lastBit - firstBit) / 6 groups are read
		// and any leftover bits are dropped.
		for (int a=0;a<((lastBit - firstBit)/6);a++) {
			val = bitsToUnsigned(binString, firstBit + (a * 6), firstBit + (a + 1) * 6);
			// Values 0..31 map to '@'..'_' (64..95) and values 32..63 stay as ' '..'?'; e.g.
			// 000001 becomes 'A'.
			if (val < 32) {
				// We had a non-printable character, so upper case
				val += 64;
			}
			// Value 0 maps to '@', which is skipped, so padding and groups past the end of the
			// string (read as 0 by bitsToUnsigned) add no characters.
			if (val != 64) {
				// Exclude 0 (@) bytes
				temp += Character.toString((char) val);
			}
		}
		return temp;
	}
	// *****************************************************************************************************************
	// *****************************************************************************************************************
	public static String bitsToTextFrom(String binString, int firstBit) {
		// Reads six-bit text from firstBit to the end of the bit string.
		return bitsToText(binString, firstBit, binString.length());
	}
	// *****************************************************************************************************************
	// *****************************************************************************************************************
	public static int[] parseFourFields(String binString, int firstBit, int lastBit) {
		// Splits the slice into four unsigned values of 9, 9, 6 and 6 bits; a slice shorter than
		// 30 bits leaves the later values at 0.
		int[] result = new int[4];
		String fields = binString.substring(firstBit, lastBit);
		result[0] = bitsToUnsigned(fields, 0,9);
		result[1] = bitsToUnsigned(fields, 9,18);
		result[2] = bitsToUnsigned(fields, 18,24);
		result[3] = bitsToUnsigned(fields, 24,30);
		return result;
	}
	// *****************************************************************************************************************
	// *****************************************************************************************************************
	public static String formatCoordinate(double value, int base, int decimals) {
		String result;
		try {
			// The value is taken in radians. Bases 0 to 2 go straight to Location.convert
			// (degrees, degrees:minutes, degrees:minutes:seconds). Bases 3 to 5 use the same
			// formats but replace the colons with degree, minute and second marks and cut the
			// decimals. A negative base makes convert throw, which ends in N/A.
			if (base < 3) {
				result = Location.convert(value * 180 / Math.PI, base);
			} else if (base < 6) {
				String[] splitted = Location.convert(value * 180 / Math.PI, base - 3).split(":");
				String[] vals = new String[]{"°", "'", "\""};
				result = "";
				// If a part has fewer digits than requested, the substring throws and the result
				// keeps only the parts appended before it.
				try {
					for (int a=0;a<splitted.length;a++) {
						// pos keeps the decimal separator when decimals are wanted. Example with
						// decimals 2: "34.5678" is cut at index 2 + 1 + 2 to "34.56"; with
						// decimals 0 it is cut at the separator to "34". A comma counts as a dot,
						// so either separator is found.
						int pos = 1;
						if (decimals == 0)
							pos =  0;
						if (splitted[a].replace(",", ".").contains(".")) {
							splitted[a] = splitted[a].substring(0, splitted[a].replace(",", ".").indexOf(".") + pos + decimals);
						}
						result += splitted[a] + vals[a] + " ";
					}
				} catch (Exception ex) {
					// keep the part formatted so far
				}
			} else {
				result = "N/A";
			}
		} catch (Exception ex) {
			result = "N/A";
		}
		// trim removes the space left after the last mark.
		return result.trim();
	}
	// *****************************************************************************************************************
	// *****************************************************************************************************************
	/**
	 * Draws an arrow on a canvas
	 *
	 * @param canvas The canvas object to draw on
	 * @param paint The paint object for drawing
	 * @param color The color to use
	 * @param size The size of the arrow in pixels
	 * @param x Center of the arrow, x
	 * @param y Center of the arrow, y
	 * @param scale Unused
	 * @param angle The direction of the arrow (radians)
	 * @return The tip of the arrow
	 */
	// *****************************************************************************************************************
	public static Point drawArrow(ISafeCanvas canvas, SafePaint paint, int color, int size, int x, int y, float scale, float angle) {
		Point first;
		Point second;
		Point third;

		SafeTranslatedPath path;

		// The tip is size pixels above the center and the base corners are size/2 to each side and
		// size below it, so the triangle is 2*size tall.
		first = new Point(0, -size);
		second = new Point(-size / 2, size);
		third = new Point(size / 2, size);

		// Rotate around north at 0,0
		double cosdir = Math.cos(angle);
		double sindir = Math.sin(angle);
		// Standard rotation in screen coordinates, where y grows downward, so a positive angle
		// turns clockwise. For angle π/2 the tip (0,-size) moves to (size,0). Results are
		// truncated to int.
		first.set((int) (first.x * cosdir + first.y * (-sindir)), (int) (first.x * sindir + first.y * cosdir));
		second.set((int) (second.x * cosdir + second.y * (-sindir)), (int) (second.x * sindir + second.y * cosdir));
		third.set((int) (third.x * cosdir + third.y * (-sindir)), (int) (third.x * sindir + third.y * cosdir));

		// Set to center
		first.offset(x, y);
		second.offset(x, y);
		third.offset(x, y);

		// Paint form
		path = new SafeTranslatedPath();
		path.onDrawCycleStart(canvas);
		path.moveTo(first.x, first.y);
		path.lineTo(second.x, second.y);
		path.lineTo(third.x, third.y);
		path.lineTo(first.x, first.y);
		path.close();
		// Filled in the given color, then outlined in black; the shared paint is left in STROKE
		// style and black afterwards.
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawPath(path, paint);

		// The tip is returned in canvas coordinates, after the offset.
		return first;
	}
	// *****************************************************************************************************************
	// *****************************************************************************************************************
	public static int shipTypeColor(int type) {
		int result;

		// Types 0..99 are split into tens and ones digits. Tens 3 and 5 pick from a table indexed
		// by the ones digit; every other tens digit picks from the tens table. Example: 52 gives
		// special[2], 37 gives fishing[7] and 70 gives ships[7]. Types outside 0..99 are blue.
		if ((type > -1) && (type < 100)) {
			// Indexed by tens digit
			int ships[] = new int[]{0xFFFFFF9F, 0xFFFFFF9F, 0xFFFFFF9F, 0xFFFFFFA2, 0xFFFF00FF, 0xFFFFFFFF, 0xFF8000FF, 0xFF804040, 0xFF0080FF, 0xFFFFFF9F};
			// Tens digit 3, indexed by ones digit
			int fishing[] = new int[]{0xFFC0C0C0, 0xFF00ffff, 0xFF00ffff, 0xFF800000, 0xFFFFFF9F, 0xFF000080, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFF9F, 0xFFFFFF9F};
			// Tens digit 5, indexed by ones digit
			int special[] = new int[]{0xFFFFFF00, 0xFFFF8000, 0xFFFFFF9F, 0xFF80FF00, 0xFF0DFF0D, 0xFF00ff00, 0xFFFFFF9F, 0xFFFFFF9F, 0xFFFFFF9F, 0xFF030381};
			int ones = type % 10;
			int tens = (type - ones) / 10;
			if (tens == 5) {
				result = special[ones];
			} else if (tens == 3) {
				result = fishing[ones];
			} else {
				result = ships[tens];
			}
		} else {
			result = Color.BLUE;
		}
		// Type 666 overrides the out-of-range blue with black.
		if (type == 666)
			result = Color.BLACK;
		return result;
	}
	// *****************************************************************************************************************
	// *****************************************************************************************************************
	public static String shipTypeName(int type) {
		String result = "";
		// Uses the same digit indexing as shipTypeColor, e.g. 36 gives "Sailing". Types outside
		// 0..99, and the empty table slots, give an empty string.
		if ((type > -1) && (type < 100)) {
			// Indexed by tens digit
			String ships[] = new String[]{"not available", "Reserved for future use", "WIG", "Vessel", "HSC", "Special craft", "Passenger ship", "Cargo ship", "Tanker", "Other type"};
			// Tens digit 3, indexed by ones digit
			String fishing[] = new String[]{"Fishing","Towing",	"Towing (large)","Dredging/underwater operations","Diving operations","Military operations","Sailing","Pleasure craft",	"","" };
			// Tens digit 5, indexed by ones digit
			String special[] = new String[]{"Pilot vessel","Search and rescue vessel","Tug","Port tender","Vessel with anti-pollution facilities or equipment","Law enforcement vessel","","","Medical transport","Ship according to RR Resolution No. 18 (Mob-83)"};
			int ones = type % 10;
			int tens = (type - ones) / 10;
			if (tens == 5) {
				result = special[ones];
			} else if (tens == 3) {
				result = fishing[ones];
			} else {
				result = ships[tens];
			}
		}
		return result;
	}
	// *****************************************************************************************************************

	// *****************************************************************************************************************
	/**
	 * Draws a shape on a canvas
	 *
	 * @param canvas The canvas object to draw on
	 * @param paint The paint object for drawing
	 * @param scale The scale to apply
	 * @param color The color to use
	 * @param X Center position on x-axis
	 * @param Y Center position on y-axis
	 * @param Angle of orientation
	 * @param params Length/Width Parameters
	 * @param coordinates Coordinates to be changed
	 */
	// *****************************************************************************************************************
	public static void drawShape(ISafeCanvas canvas, SafePaint paint, float scale, int color, int X, int Y, float Angle, float[] params, double[] coordinates) {
		// params needs at least four entries and coordinates at least ten. The five vertices are
		// written into coordinates as x,y pairs and stay there for the caller. When only params[1]
		// and params[3] are set, a shape params[1] long and params[3] wide is centred on the
		// point, with a pointed top whose slanted edges span params[3]/2 vertically.
		if(params[0] == 0 && params[2] == 0 && params[1] != 0 && params[3] != 0)
		{
			coordinates[0] = 0;
			coordinates[1] = (params[1] / 2) * (-1);
			coordinates[2] = params[3] / 2;
			coordinates[3] = ((params[1] - params[3]) * (-1)) / 2;
			coordinates[4] = params[3] / 2;
			coordinates[5] = params[1] / 2;
			coordinates[6] = (params[3] * (-1)) / 2;
			coordinates[7] = params[1] / 2;
			coordinates[8] = (params[3] * (-1)) / 2;
			coordinates[9] = ((params[1] - params[3]) * (-1)) / 2;
		}
		else {
			// Otherwise params[0] and params[1] extend the shape up and down from the reference
			// point, and params[2] and params[3] extend it left and right. The tip sits midway
			// across, with the shoulders (params[2]+params[3])/2 below it. Example: {10, 20, 3, 5}
			// gives the tip at (1,-10), shoulders at y -6, sides at x 5 and -3 and the bottom at y
			// 20.
			double xHelp = (params[3] - params[2]) / 2;
			double yHelp = (params[2] + params[3]) / 2;

			coordinates[0] = xHelp;
			coordinates[1] = (-1) * params[0];
			coordinates[2] = params[3];
			coordinates[3] = (-1) * (params[0] - yHelp);
			coordinates[4] = params[3];
			coordinates[5] = params[1];
			coordinates[6] = (-1) * params[2];
			coordinates[7] = params[1];
			coordinates[8] = (-1) * params[2];
			coordinates[9] = (-1) * (params[0] - yHelp);
		}

		double cosdir = Math.cos(Angle);
		double sindir = Math.sin(Angle);

		double oldX, oldY;

		// Each vertex is rotated by Angle (0 up, clockwise, as in drawArrow), multiplied by scale
		// and moved to X,Y.
		for(int i = 0; i < 10; i+=2) {
			if(i <= 9) {
				oldX = coordinates[i];
				oldY = coordinates[i + 1];
				coordinates[i] = scale * (oldX * cosdir + oldY * (-sindir)) + X;
				coordinates[i + 1] = scale * (oldX * sindir + oldY * cosdir) + Y;
			}
			else
				break;
		}

		// Paint form
		SafeTranslatedPath path = new SafeTranslatedPath();
		path.onDrawCycleStart(canvas);
		path.moveTo(coordinates[0], coordinates[1]);
		path.lineTo(coordinates[2], coordinates[3]);
		path.lineTo(coordinates[4], coordinates[5]);
		path.lineTo(coordinates[6], coordinates[7]);
		path.lineTo(coordinates[8], coordinates[9]);

		path.close();
		// The fill uses the color at alpha 127, about half transparent, then gets a black outline;
		// the paint is left stroking in black.
		paint.setColor(Color.argb(127, Color.red(color), Color.green(color), Color.blue(color)));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawPath(path, paint);
	}

	public static void drawVector(ISafeCanvas canvas, SafePaint paint, int color, int x, int y, float scale, float angle, float length, float strokeWidth) {

		Point coursePoint;

		// Set new coordinates. Rotated around north at 0,0. Offset to center.
		coursePoint = new Point(0, (int)(-scale*length));

		double cosdir = Math.cos(angle);
		double sindir = Math.sin(angle);

		coursePoint.set((int)(coursePoint.x*cosdir + coursePoint.y*(-sindir)),
				(int)(coursePoint.x * sindir + coursePoint.y * cosdir));

		coursePoint.offset(x, y);

		// Paint vector
		SafePaint vector = new SafePaint();
		vector.setColor(color);
		vector.setAntiAlias(true);
		vector.setStrokeWidth(strokeWidth);
		canvas.drawLine(x, y, coursePoint.x, coursePoint.y, vector);


	}
}
