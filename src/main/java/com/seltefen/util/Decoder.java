package com.seltefen.util;

import android.util.Base64;

/**
 * Base64 codec (standard alphabet, no line breaks). Encoding serves the request protocol. The only
 * strings decoded with it are the app's hidden server addresses, which are not decoded here: decode
 * always refuses, and the server base url setting (AppSettings) names the server instead.
 */
public class Decoder {

	public static byte[] decode(String s) throws GeometryException {
		throw new GeometryException("Base64DecoderException: no server address is decoded; set the server base url");
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
