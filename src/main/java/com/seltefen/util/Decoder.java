package com.seltefen.util;

import android.util.Base64;

/**
 * Base64 codec (standard alphabet, no line breaks).
 */
public class Decoder {

	public static byte[] decode(String s) throws GeometryException {
		try {
			return Base64.decode(s, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new GeometryException("Base64DecoderException: " + e.getMessage());
		}
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
