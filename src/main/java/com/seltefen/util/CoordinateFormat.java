package com.seltefen.util;

import com.seltefen.doc.values.BooleanValue;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.doc.values.IntValue;
import com.seltefen.doc.values.LongValue;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * This utility class converts geographic coordinates to/from strings. Latitude and longitude values are
 * interpreted as radians.
 * @see LatLong
 */
public class CoordinateFormat {
	/**
	 * Angle wrap modes.
	 */
	public enum WrapMode {
		/**
		 * No wrap.
		 */
		AWMNONE,
		/**
		 * Limits to [-pi/2, pi/2] radians: clamped when formatting, rejected when parsing.
		 * The intended use case is for latitudes.
		 */
		AWMLIMIT90,
		/**
		 * Limits to [-pi, pi] radians, adding or substracting as necessary. The intended use case is 
		 * for longitudes.
		 */
		AWMWRAP180,
		/**
		 * Wraps through GeometryUtils.positiveAngle. It is formatted without a direction
		 * character, and a value that rounds to 360 degrees prints as 0.
		 */
		AWMWRAP360
	};
	
	/**
	 * Output formats for angles.
	 */
	public enum FormatStyle {
		/** Decimal form, in degrees */
		AFDEG (0),
		/** Sexigesimal form, degrees and minutes */
		AFDEGMIN (1),
		/** Sexigesimal form, degrees, minutes, and seconds */
		AFDEGMINSEC (2);
		
		/**
		 * Codes 0..2 follow the same order as the decimalPlaces table.
		 */
		private FormatStyle(int code) {
			this.code = code;
		}
		
		/**
		 * Gets the enum value representing the given code.
		 * @param code the numeric code
		 * @return the matching format style, or AFDEG if none matches
		 */
		public static FormatStyle fromCode(int code) {
			// values() returns a new array on every call, so it is cached once. Racing threads
			// would each store an equal array.
			if (cachedValues == null) {
				cachedValues = FormatStyle.values();
			}
			
			for (FormatStyle f : cachedValues) {
				if (f.getCode() == code) {
					return f;
				}
			}
			
			return AFDEG; // unknown codes fall back to degrees
		}
		
		/**
		 * Returns the numeric code of this format style
		 * @return the code
		 */
		public int getCode() {
			return code;
		}
		
		private static FormatStyle[] cachedValues = null;
		private int code;
	}

	/** number of digits after the decimal point for latitude and longitude formats */
	public static final int decimalPlaces[] = {
		6, // AFDEG
		4, // AFDEGMIN
		2  // AFDEGMINSEC
	};

	/**
	 * Converts a geographic coordinate value (latitude or longitude) from radians to string coordinates
	 * @param ordinate a measure in radians
	 * @param decimalPlaces precision, number of digits after decimal point
	 * @param positive character to use for positive coordinate
	 * @param negative character to use for negative coordinate
	 * @param style format to display coordinate in
	 * @param wrapMode Specifies what wrapping is to be done
	 * @return a formatted ordinate
	 */
	public static String formatAngle(double ordinate, int decimalPlaces, char positive, char negative, FormatStyle style, WrapMode wrapMode) {
		final String BADFLOAT = "OVERFLOW";
		
		ResultCode resultCode = new ResultCode();
		switch (style) {
		case AFDEG:
			{
				DmsParts parts = splitDegrees(ordinate, decimalPlaces, positive, negative, wrapMode, resultCode);
				// Returns only when splitting succeeded. Otherwise resultCode picks one of the
				// fallbacks below.
				if (parts != null && resultCode.getCode() == 0) {
					return appendDirection(parts.degrees + "\u00B0", parts.sign, positive, negative, wrapMode);
				}
			}
			break;
		case AFDEGMIN:
			{
				DmsParts parts = splitDegreesMinutes(ordinate, decimalPlaces, positive, negative, wrapMode, resultCode);
				if (parts != null && resultCode.getCode() == 0) {
					return appendDirection(parts.degrees + "\u00B0 " + parts.minutes + "'", parts.sign, positive, negative, wrapMode);
				}
			}
			break;
		case AFDEGMINSEC:
			{
				DmsParts parts = splitDegreesMinutesSeconds(ordinate, decimalPlaces, positive, negative, wrapMode, resultCode);
				if (parts != null && resultCode.getCode() == 0) {
					return appendDirection(parts.degrees + "\u00B0 " + parts.minutes + "' " + parts.seconds + "\"", parts.sign, positive, negative, wrapMode);
				}
			}
			break;
		default:
			break;
		}
		
		// Code 80 is set when a value is beyond the range of a long.
		if (resultCode.getCode() == 80) { // overflow
			return (ordinate >= 0.0) ? BADFLOAT : "-" + BADFLOAT;
		}
		
		// Code 81 is set by the split helpers for infinite or NaN input.
		if (Double.isInfinite(ordinate)) {
			return (ordinate >= 0.0) ? "INF" : "-INF";
		}
		
		if (Double.isNaN(ordinate)) {
			return "NaN";
		}
		
		// Empty string when no formatted result and no fallback applies.
		return "";
	}

	/**
	 * Converts a geographic coordinate to string decimal degrees.
	 * @param ordinate a measure in radians
	 * @param decimalPlaces precision, number of digits after decimal point
	 * @param wrapMode Specifies angle wrapping
	 * @return formatted angle
	 */
	public static String formatDegrees(double ordinate, int decimalPlaces, WrapMode wrapMode) {
		final String BADFLOAT = "OVERFLOW";
		
		ResultCode result = new ResultCode();
		// With '+' and '-' as direction characters, the sign can be prefixed directly. Infinite
		// input sets code 81, which has no branch here, and yields "".
		DmsParts parts = splitDegrees(ordinate, decimalPlaces, '+', '-', wrapMode, result);
		if (parts != null && result.getCode() == 0) {
			if (parts.sign == '-') {
				return "-" + parts.degrees;
			} else {
				return parts.degrees;
			}
		}
	
		if (result.getCode() == 80) { // overflow
			return (ordinate >= 0.0) ? BADFLOAT : "-" + BADFLOAT;
		}
	
		if (Double.isNaN(ordinate)) {
			return "NaN";
		}
	
		return "";
	}

	/**
	 * Converts a string coordinate into an angle in radians.
	 * @param out receives the angle value in radians
	 * @param text the angle string to convert
	 * @param positive the character to use for positive
	 * @param negative the character to use for negative
	 * @param wrapMode wrap behavior. see CoordinateFormat::WrapMode
	 * @return true if the string was parsed successfully
	 */
	public static boolean parseAngle(DoubleValue out, String text, char positive, char negative, WrapMode wrapMode) {
		// text must be non-null. Only a prefix is consumed, and whatever follows the parsed value
		// is not examined.
		IntValue index = new IntValue(0);

		while (index.getValue() < text.length() && text.charAt(index.getValue()) == ' ') {
			index.setValue(index.getValue() + 1);
		}

		DoubleValue ordinate = new DoubleValue();
		if (!parseSexagesimal(ordinate, text, index, positive, negative)) {
			return false;
		}
		double newOrdinate = Math.toRadians(ordinate.getValue());

		switch (wrapMode) {
		case AWMLIMIT90:
			{
				// Out-of-range latitudes are rejected here, while formatting clamps them. On
				// false, out is left unchanged.
				if (newOrdinate < -2 * Math.PI / 4 || newOrdinate > 2 * Math.PI / 4) {
					return false;
				}
			}
			break;
		case AWMWRAP180:
			newOrdinate = GeometryUtils.wrapAngle(newOrdinate);
			break;
		case AWMWRAP360:
			newOrdinate = GeometryUtils.positiveAngle(newOrdinate);
			break;
		default:
			break;
		}

		out.setValue(newOrdinate);
		return true;
	}

	private static String appendDirection(String a, char c, char positive, char negative, WrapMode wrap) {
		if (wrap == WrapMode.AWMWRAP360) {
			return a;
		};
		
		// A '+'/'-' pair becomes a leading minus with no plus. Any other pair appends the letter
		// after a space, e.g. "52° 30.0000' N".
		if (positive == '+' && negative == '-') {
			if (c == '-') {
				return "-" + a;
			} else {
				return a;
			}
		}
		return a + " " + c;
	}

	static private class DmsParts {
		String degrees, minutes, seconds;
		char sign;
	}

	/**
	 * sign is +1 or -1. fraction holds exactly decimalPlaces rounded digits as an integer.
	 */
	static private class SplitValue {
		int sign;
		long whole;
		int fraction;
		boolean overflow;
	}

	static private class UnitBox {
		AngleToken unit;
	}

	public enum AngleToken {
		AVTUNKNOWN,
		AVTDEG, // °
		AVTMIN,	// '
		AVTSEC  // "
	};
	
	static private DmsParts splitDegrees(double ordinateRadians, int decimalPlaces, char positive, char negative, WrapMode wrapMode, ResultCode result) {
		result.setCode(0);

		if (Double.isInfinite(ordinateRadians) || Double.isNaN(ordinateRadians)) {
			result.setCode(ResultCode.ER_INVALIDFLOAT); // infinite
			return null;
		}
		
		// Wrapping happens in radians, before rounding to degrees.
		ordinateRadians = applyWrap(ordinateRadians, wrapMode); //Radians
		SplitValue splitValue = splitValue(Math.toDegrees(ordinateRadians), decimalPlaces);
		if (splitValue.overflow) {
			result.setCode(ResultCode.ER_OVERFLOW); // overflow
			return null;
		}

		DmsParts parts = new DmsParts();
		parts.sign = (splitValue.sign == 1) ? positive : negative;
		// In WRAP180, a positive value that rounds to 180 is shown with the negative direction.
		// Example: 179.9999999 deg at 6 places becomes 180.000000 W.
		parts.sign = wrapDirection(parts.sign, splitValue.whole, positive, negative, wrapMode);
		// In WRAP360, a value like 359.9999999 deg that rounds up to 360 prints as 0.
		splitValue.whole = wrapLong(splitValue.whole, wrapMode);
		parts.degrees = String.valueOf(splitValue.whole);
		if (decimalPlaces > 0) {
			// Uses the default locale's separator, the same one parseDecimalSeparator expects.
			parts.degrees += DecimalFormatSymbols.getInstance().getDecimalSeparator();
			parts.degrees += padZeros(splitValue.fraction, decimalPlaces);
		}

		return parts;
	}

	static private DmsParts splitDegreesMinutes(double ordinateRadians, int decimalPlaces, char positive, char negative, WrapMode wrapMode, ResultCode result) {
		result.setCode(0);
		if (Double.isInfinite(ordinateRadians) || Double.isNaN(ordinateRadians)) {
			result.setCode(ResultCode.ER_INVALIDFLOAT); // infinite
			return null;
		}

		ordinateRadians = applyWrap(ordinateRadians, wrapMode);
		// The whole degrees are later cast to long, so values beyond the long range are refused
		// first.
		if (ordinateRadians < -9.223372036854775E18 || ordinateRadians > 9.223372036854775E18) {
			result.setCode(ResultCode.ER_OVERFLOW); // overflow
			return null;
		} // unlikely

		DmsParts parts = new DmsParts();
		parts.sign = (ordinateRadians >= 0.0) ? positive : negative;
		double degreesMinutes = Math.toDegrees(Math.abs(ordinateRadians));
		LongValue degrees = new LongValue();
		// The degree fraction times 60 gives minutes. Example: 52.5 deg becomes 52 deg and 30 min.
		SplitValue minutes = splitValue(takeWhole(degreesMinutes, degrees) * 60.0, decimalPlaces);
		if (minutes.overflow) {
			result.setCode(ResultCode.ER_OVERFLOW); // overflow
			return null;
		} // unlikely
		// Rounding can carry. Example: 52.99999999 deg rounds to 60.0000 min and becomes 53 deg
		// 00.0000 min.
		if (minutes.whole == 60) {
			minutes.whole = 0;
			degrees.setValue(degrees.getValue() + 1);
		}

		parts.sign = wrapDirection(parts.sign, degrees.getValue(), positive, negative, wrapMode);
		degrees.setValue(wrapLong(degrees.getValue(), wrapMode));
		parts.degrees = String.valueOf(degrees.getValue());
		// Minutes are zero-padded to two digits, e.g. 5 becomes "05".
		parts.minutes = ((minutes.whole < 10) ? "0" : "") + String.valueOf(minutes.whole);
		if (decimalPlaces > 0) {
			parts.minutes += DecimalFormatSymbols.getInstance().getDecimalSeparator();
			parts.minutes += padZeros(minutes.fraction, decimalPlaces);
		}

		return parts;
	}

	static private DmsParts splitDegreesMinutesSeconds(double ordinateRadians, int decimalPlaces, char positive, char negative, WrapMode modMode, ResultCode result) {
		result.setCode(0);
		if (Double.isInfinite(ordinateRadians) || Double.isNaN(ordinateRadians)) {
			result.setCode(ResultCode.ER_INVALIDFLOAT); // infinite
			return null;
		}

		ordinateRadians = applyWrap(ordinateRadians, modMode);
		if (ordinateRadians < -9.223372036854775E18 || ordinateRadians > 9.223372036854775E18) {
			result.setCode(ResultCode.ER_OVERFLOW); // overflow
			return null;
		} // unlikely

		DmsParts parts = new DmsParts();
		parts.sign = (ordinateRadians >= 0.0) ? positive : negative;
		double degreesMinutes = Math.toDegrees(Math.abs(ordinateRadians));
		LongValue degrees = new LongValue();
		IntValue minutes = new IntValue();
		// The degree fraction times 60 gives minutes. Their whole part goes to minutes, and the
		// remainder times 60 gives seconds, which are then rounded.
		SplitValue seconds = splitValue(takeWholeIndex(takeWhole(degreesMinutes, degrees) * 60.0, minutes) * 60.0, decimalPlaces);
		if (seconds.overflow) {
			result.setCode(ResultCode.ER_OVERFLOW); // overflow
			return null;
		} // unlikely
		// A seconds carry can cascade into minutes and then into degrees, e.g. 59' 59.999" at 2
		// places becomes +1 deg 00' 00".
		if (seconds.whole == 60) {
			minutes.setValue(minutes.getValue() + 1);
			seconds.whole = 0;
			if (minutes.getValue() == 60) {
				degrees.setValue(degrees.getValue() + 1);
				minutes.setValue(0);
			}
		}

		parts.sign = wrapDirection(parts.sign, degrees.getValue(), positive, negative, modMode);
		degrees.setValue(wrapLong(degrees.getValue(), modMode));
		parts.degrees = String.valueOf(degrees.getValue());
		parts.minutes = ((minutes.getValue() < 10) ? "0" : "") + String.valueOf(minutes.getValue());
		parts.seconds = ((seconds.whole < 10) ? "0" : "") + String.valueOf(seconds.whole);
		if (decimalPlaces > 0) {
			parts.seconds += DecimalFormatSymbols.getInstance().getDecimalSeparator();
			parts.seconds += padZeros(seconds.fraction, decimalPlaces);
		}

		return parts;
	}

	/**
	 * Left-pads with zeros to width, e.g. (42, 4) gives "0042". width <= 0 gives "". n never has
	 * more digits than width, since fraction < 10^width.
	 */
	static private String padZeros(int n, int width) {
		String s = "";
		if (width > 0) {
			s += String.valueOf(n);
			while (s.length() < width) {
				s = "0" + s;
			}
		}
		return s;
	}

	// splits a value into sign, whole part and rounded fractional digits, flagging overflow
	static private SplitValue splitValue(double absoluteValue, int decimalPlaces) {
		// powers of ten, indexed by number of decimal places
		int[] widths = {
			1,
			10,
			100,
			1000,
			10000,
			100000,
			1000000,
			10000000,
			100000000,
			1000000000
		};

		// decimalPlaces must be 0..9. Any other value indexes outside widths and throws.
		SplitValue result = new SplitValue();
		// The bound is the long maximum as a double. The flag is only set here, and callers must
		// check it before using whole.
		result.overflow = absoluteValue < -9.223372036854775E18 || absoluteValue > 9.223372036854775E18;
		result.sign = (absoluteValue < 0.0) ? -1 : 1;
		absoluteValue = Math.abs(absoluteValue);
		if (decimalPlaces == 0) {
			// Rounds half up on the magnitude, i.e. half away from zero overall.
			result.whole = (long) (Math.floor(absoluteValue + 0.5));
			result.fraction = 0;
		} else {
			int wholeWidth = widths[decimalPlaces];
			LongValue whole = new LongValue();
			// Example: 12.3456789 at 4 places gives whole 12 and fraction floor(3456.789 + 0.5) =
			// 3457.
			result.fraction = (int) (Math.floor(takeWhole(absoluteValue, whole) * wholeWidth + 0.5));
			result.whole = whole.getValue();
			// Example: 12.99996 at 4 places rounds the fraction to 10000, which carries to whole
			// 13 and fraction 0.
			if (result.fraction == wholeWidth) {
				result.whole += 1;
				result.fraction = 0;
			}
		}

		// Example: -0.0000001 at 6 places rounds to 0.000000 and is reported with a positive sign.
		if (result.whole == 0 && result.fraction == 0) {
			result.sign = 1;
		} // don't allow -0

		return result;
	}

	/**
	 * The cast truncates toward zero. Callers pass non-negative values, so the remainder is in [0,
	 * 1).
	 */
	static private double takeWhole(double value, LongValue longPart) {
		longPart.setValue((long)value);
		return value - longPart.getValue();
	}

	static private double takeWholeIndex(double value, IntValue integerPart) {
		integerPart.setValue((int)value);;
		return value - integerPart.getValue();
	}

	static private boolean parseDecimalSeparator(String text, IntValue index) {
		if (index.getValue() >= text.length()) {
			return false;
		}
		char expectedSeparator;

		// Only the default locale's separator is accepted. In a comma locale, parsing "52.5" stops
		// at the '.'.
		expectedSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();

		if (text.charAt(index.getValue()) == expectedSeparator) {
			index.setValue(index.getValue() + 1);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Spaces before a unit symbol are skipped, but index advances only when a symbol is found.
	 */
	static private boolean parseUnit(UnitBox out, String text, IntValue index) {
		int i = index.getValue();
		while (i < text.length() && text.charAt(i) == ' ') {
			++i;
		}
		
		if (i >= text.length()) {
			out.unit = AngleToken.AVTUNKNOWN;
			return false;
		}
		boolean result = true;
		switch (text.charAt(i)) {
		case '\u00B0':
			out.unit = AngleToken.AVTDEG;
			++i;
			break;
		case '\'':
			out.unit = AngleToken.AVTMIN;
			++i;
			break;
		case '"':
			out.unit = AngleToken.AVTSEC;
			++i;
			break;
		default:
			out.unit = AngleToken.AVTUNKNOWN;
			result = false;
		}
		
		if (result) {
			index.setValue(i);
		}
		return result;
	}

	// does not support engineering format 1e-19
	static private boolean parseNumber(DoubleValue ordinate, BooleanValue anyDecimalPlaces, String text, IntValue index) {
		// Digits only, with no sign and no exponent. Signs are handled by parseSign and
		// parseHemisphere.
		anyDecimalPlaces.setValue(false);
		int i = index.getValue();
		while (i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9') {
			++i;
		}
		
		IntValue decimalIndex = new IntValue(i);
		if (parseDecimalSeparator(text, decimalIndex)) {
			anyDecimalPlaces.setValue(true);
		}
		int endIndex = decimalIndex.getValue();
		// Nothing matched at index, not even a separator.
		if (endIndex == index.getValue()) {
			return false;
		}

		while (endIndex < text.length() && text.charAt(endIndex) >= '0' && text.charAt(endIndex) <= '9') {
			++endIndex;
		}
		// A lone separator is rejected. ".5" is accepted.
		if (anyDecimalPlaces.getValue() && endIndex - index.getValue() == 1) {
			return false;
		}

		String numberString = text.substring(index.getValue(), endIndex);
		// Uses the default locale, like the separator check. The string holds only digits and that
		// separator.
		NumberFormat numberParser = DecimalFormat.getInstance();
		double value;
		try {
			Number ret = numberParser.parse(numberString);
			value = ret.doubleValue();
		} catch (ParseException e) {
			return false;
		}

		ordinate.setValue(value);
		index.setValue(endIndex);

		return true;
	}

	// DMS parsing is allowed to clobber out parameters
	static private boolean parseSexagesimal(DoubleValue out, String text, IntValue index, char positive, char negative) {
		IntValue sign = new IntValue(1);
		boolean parsedSign = parseSign(sign, text, index, positive, negative);

		while (index.getValue() < text.length() && text.charAt(index.getValue()) == ' ') {
			index.setValue(index.getValue() + 1);
		}
		
		DoubleValue value = new DoubleValue();
		BooleanValue decimal = new BooleanValue(false);
		UnitBox unit = new UnitBox();
		double degrees = 0.0, minutes = 0.0, seconds = 0.0;
		boolean sexagesimal = false, any = false, finished = false, decimalFound = false;

		// A number with no unit symbol takes its unit from position: degrees first, then minutes,
		// then seconds. Example: "52 30 15 N" gives 52 + 0.5 + 0.0041667 = 52.5041667 deg.
		while (!sexagesimal && parseComponent(value, unit, decimal, text, index)) {
			if (unit.unit == AngleToken.AVTUNKNOWN) {
				if (finished) {
					unit.unit = AngleToken.AVTSEC;
				} else if (any) {
					unit.unit = AngleToken.AVTMIN;
				} else {
					unit.unit = AngleToken.AVTDEG;
				}
			}
			switch (unit.unit) {
			case AVTDEG:
				// Degrees are allowed only as the first component.
				if (any) {
					return false;
				}
				degrees = value.getValue();
				break;
			case AVTMIN:
				// Minutes cannot repeat or follow seconds, and no component may follow one with a
				// decimal part, e.g. "52.5° 30'" fails.
				if (finished || decimalFound) {
					return false;
				}
				minutes = value.getValue();
				finished = true;
				break;
			default:
				// Seconds end the loop, so anything after them is left unparsed.
				if (decimalFound) {
					return false;
				}
				seconds = value.getValue();
				finished = true;
				sexagesimal = true;
				break;
			}
			decimalFound |= decimal.getValue();

			while (index.getValue() < text.length() && text.charAt(index.getValue()) == ' ') {
				index.setValue(index.getValue() + 1) ;
			}
			any = true;
		}
		
		// Requires at least one component. finished and sexagesimal imply any.
		if (!any && !finished && !sexagesimal) {
			return false;
		}

		while (index.getValue() < text.length() && text.charAt(index.getValue()) == ' ') {
			index.setValue(index.getValue() + 1);
		}

		// A hemisphere letter is read only if there was no leading sign. If no letter matches, the
		// sign stays +1.
		if (!parsedSign) {
			parseHemisphere(sign, text, index, positive, negative);
		}

		// Example: "S 33 52" gives -(33 + 52/60) = -33.8667 deg.
		out.setValue(sign.getValue() * (degrees + minutes / 60 + seconds / 3600.)); //convert to degress
		return true;
	}

	static private boolean parseHemisphere(IntValue out, String text, IntValue index, char positive, char negative) {
		if (index.getValue() >= text.length()) {
			return false;
		}

		int sign;
		char orientation = Character.toUpperCase(text.charAt(index.getValue()));

		if (orientation == Character.toUpperCase(positive)) {
			sign = 1;
		} else if (orientation == Character.toUpperCase(negative)) {
			sign = -1;
		} else {
			return false;
		}

		out.setValue(sign);
		index.setValue(index.getValue() + 1);
		return true;
	}

	static private boolean parseSign(IntValue out, String text, IntValue index, char positive, char negative) {
		if (index.getValue() >= text.length()) {
			return false;
		}
		char i = Character.toUpperCase(text.charAt(index.getValue()));

		// Matches case-insensitively, so 's' works like 'S'. '+' and '-' are always accepted as
		// well.
		if (i == '+' || i == Character.toUpperCase(positive)) {
			out.setValue(1);
		} else if (i == '-' || i == Character.toUpperCase(negative)) {
			out.setValue(-1);
		} else {
			return false;
		}

		index.setValue(index.getValue() + 1);
		return true;

	}

	/**
	 * The unit result is ignored on purpose. An absent unit leaves AVTUNKNOWN for positional
	 * inference.
	 */
	static private boolean parseComponent(DoubleValue ordinate, UnitBox unit, BooleanValue decimal, String text, IntValue index) {
		if (parseNumber(ordinate, decimal, text, index)) {
			parseUnit(unit, text, index);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * LIMIT90 clamps here. parseAngle rejects out-of-range values instead.
	 */
	static private double applyWrap(double ordinate, WrapMode wrapMode) {
		switch (wrapMode) {
		case AWMLIMIT90: {
				double halfPi = Math.PI * 0.5;
				if (ordinate < -halfPi) {
					return -halfPi;
				}
				if (ordinate > halfPi) {
					return halfPi;
				}
				break;
			}
		case AWMWRAP180:
			return GeometryUtils.wrapAngle(ordinate);
		case AWMWRAP360:
			return GeometryUtils.positiveAngle(ordinate);
		default:
			break; //do nothing
		}
		return ordinate;
	}

	static private char wrapDirection(char direction, long whole, char positive, char negative, WrapMode wrapMode) {
		if (wrapMode == WrapMode.AWMWRAP180 && whole == 180 && direction == positive) {
			return negative;
		} else {
			return direction;
		}
	}

	static private long wrapLong(long whole, WrapMode wrapMode) {
		if (wrapMode == WrapMode.AWMWRAP360 && whole == 360) {
			return 0;
		} else {
			return whole;
		}
	}
	
}
