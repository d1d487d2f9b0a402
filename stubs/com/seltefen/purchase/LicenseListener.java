// Stand-in for the Play licensing library's callback interface (allow, dontAllow, applicationError), as LicenseChecker calls it.
package com.seltefen.purchase;

/**
 * Receives the answer of a licence check: granted with the policy reason, denied with the policy
 * reason (291 = retry, 561 = not licensed), or an application error code.
 */
public interface LicenseListener {

	void onGranted(int code);

	void onDenied(int code);

	void onError(int error);
}
