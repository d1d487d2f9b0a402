/*
 * Starts a license check as soon as it is built and reports the outcome through the given Handler.
 * Each callback records a status, clears active and posts a message with what 1234, adding the
 * user under "Gebruiker" only when access is granted. getStatus then gives 1001, 2111, 2112 or
 * 3000 plus the error, and 0 before any callback.
 */
package com.seltefen.purchase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seltefen.util.Resources2;

public class LicenseChecker {

	private static final byte[] playKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0 };
	
	private LicenseClient client;
	private LicenseCallback callback;
	private Handler handler;
	private boolean active = false;
	private int status = 0;

	private class LicenseCallback implements LicenseListener {
		
		@Override
		public void onGranted(int code) {
		
			status = 1001;
			
			active = false;
			Message msg = handler.obtainMessage(1234);
			Bundle data = new Bundle();
			data.putString("Gebruiker", client.getUser());
			msg.setData(data);
			handler.sendMessage(msg);
		}

		@Override
		public void onDenied(int code) {
			// Code 291 maps to 2111 and any other code to 2112.
			status = (code == 291) ? 2111 : 2112;
			
			active = false;
			Message msg = handler.obtainMessage(1234);
			handler.sendMessage(msg);

		}

		@Override
		public void onError(int error) {
			
			// For example, error 5 gives status 3005.
			status = 3000 + error;
	
			active = false;
			Message msg = handler.obtainMessage(1234);
			handler.sendMessage(msg);
		}
	}

	public LicenseChecker(Context context, DeviceId did, Handler messageHandler) {
		handler = messageHandler;
		
		callback = new LicenseCallback();
		String base64PublicKey = context.getResources().getString(Resources2.Strings.playkey);

		active = true;
		client = new LicenseClient(context, playKey, base64PublicKey, did.toFormattedId());
		client.checkAccess(callback);
	}

	public int getStatus() {
		return status;
	}

}
