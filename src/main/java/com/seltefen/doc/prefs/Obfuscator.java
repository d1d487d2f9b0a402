package com.seltefen.doc.prefs;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES obfuscation of preference values, bound to the application and the device: the key is
 * derived from salt, application id and device id. Each value is stored with a header and its
 * preference key in front, so a value copied to another key or device fails to validate.
 */
public class Obfuscator {

	private static final String UTF8 = "UTF-8";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final byte[] IV = { 16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74 };
	private static final String HEADER = "com.seltefen.doc.prefs.Obfuscator-1|";

	private final Cipher encryptor;
	private final Cipher decryptor;

	public Obfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec keySpec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
			SecretKey secret = new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
			encryptor = Cipher.getInstance(CIPHER_ALGORITHM);
			encryptor.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
			decryptor = Cipher.getInstance(CIPHER_ALGORITHM);
			decryptor.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public synchronized String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			byte[] data = encryptor.doFinal((HEADER + key + original).getBytes(UTF8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public synchronized String unobfuscate(String obfuscated, String key) throws ValidationException {
		if (obfuscated == null) {
			return null;
		}
		try {
			String result = new String(decryptor.doFinal(Base64.decode(obfuscated, Base64.NO_WRAP)), UTF8);
			if (!result.startsWith(HEADER + key)) {
				throw new ValidationException("Header not found (invalid data or key)" + ":" + obfuscated);
			}
			return result.substring(HEADER.length() + key.length());
		} catch (IllegalArgumentException e) {
			throw new ValidationException(e.getMessage() + ":" + obfuscated);
		} catch (GeneralSecurityException e) {
			throw new ValidationException(e.getMessage() + ":" + obfuscated);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}
}
