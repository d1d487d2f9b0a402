// Stand-in for the Play licence service: it always refuses (not licensed); nothing can make it grant.
package com.seltefen.purchase;

import android.content.Context;

/**
 * The Play licensing library is not available here, so this stand-in answers every check with a
 * denial (reason 561, not licensed). It holds no key and has no switch or setting that grants.
 */
public class LicenseClient {

	/** Reason the licensing policy gives for "not licensed". */
	private static final int NOT_LICENSED = 561;

	public LicenseClient(Context context, byte[] salt, String base64PublicKey, String deviceId) {
	}

	public void checkAccess(LicenseListener listener) {
		listener.onDenied(NOT_LICENSED);
	}

	/** The user named in a granted licence response; a refusal names none. */
	public String getUser() {
		return "";
	}
}
