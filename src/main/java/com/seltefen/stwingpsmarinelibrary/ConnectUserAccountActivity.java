/*
 * Links this installation's user id and activation key to an account, using either the email and
 * password typed in or the credentials returned by the account creation screen. connectUser
 * disables both buttons and sends the request through ServerClient. The reply arrives as a Message
 * on the handler. handleResult re-enables the buttons, keeps msg.what as the result code and shows
 * a dialog whose title and text depend on it. Closing the dialog ends the activity only when the
 * code is 0.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.ServerClient;

/**
 * Activity for connecting the current user to an existing account, or creating a new one
 */
public class ConnectUserAccountActivity extends Activity {

	private EditText emailField;
	private EditText passwordField;
	
	private ActivationManager licenseManager;
	private ServerClient accountService;
	private Handler handler;
	/**
	 * Kept in a field so the dialog's OK listener can read it after showResultDialog has returned.
	 */
	private int resultCode;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 9 matches the request sent by onButtonCreateClick. The UAResult array carries the email
		// at index 0 and the password at index 1.
		if (requestCode == 9) {
			if (resultCode == Activity.RESULT_OK) {
				String[] sParams = data.getStringArrayExtra("UAResult");
				connectUser(sParams[0], sParams[1]);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_useraccount);
		
		emailField = (EditText) findViewById(R.id.ConnectUserAccountEditEmail);
		passwordField = (EditText)findViewById(R.id.ConnectUserAccountEditPassword);

		licenseManager = ActivationManager.getInstance();
		
		// The Handler is created in onCreate on the current thread's looper, so server replies are
		// handled on this thread through ResultCallback.
		handler = new Handler(new ResultCallback());
		
		// A failure here is only logged, because connectUser tries to create the client again
		// before use.
		try {
			accountService = new ServerClient(getApplicationContext(), handler);
		} catch (Exception e) {
			Log.e("ConnectUser", "Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Handle click on the create button
	 */
	public void onButtonCreateClick(View view) {
		Intent intent = new Intent(this, UserAccountCreateActivity.class);
		startActivityForResult(intent, 9);
	}
	
	public void onButtonOKClick(View view) {

		Editable email = emailField.getText();
		Editable password = passwordField.getText();

		// If either field is empty, the click does nothing.
		if (email != null && email.length()>0 && password != null && password.length()>0) {
			connectUser(email.toString(), password.toString());
		}
	}
	
	private void connectUser(String email, String password) {

		final int app = getResources().getInteger(R.integer.pid);
		final int module = getResources().getInteger(R.integer.module);
		
		if (accountService == null) {
			try {
				accountService = new ServerClient(getApplicationContext(), handler);
			} catch (Exception e) {
				Log.e("ConnectUser", "Exception: " + e.getMessage());
				// Returns before the buttons are disabled, so the user can try again.
				return;
			}
		}
		
		// Both buttons stay disabled until handleResult, which stops duplicate requests while one
		// is pending.
		findViewById(R.id.ConnectUserAccountButtonCreate).setEnabled(false);
		findViewById(R.id.ConnectUserAccountButtonOK).setEnabled(false);
	
		// The activation key is looked up for the resource pid and module read above.
		String key = licenseManager.getCodeKey(app, module);
		String userId = licenseManager.getUserId();
		accountService.requestSetAccount(userId, email, password, key);
	}
	
	private void handleResult(Message msg) {

		findViewById(R.id.ConnectUserAccountButtonCreate).setEnabled(true);
		findViewById(R.id.ConnectUserAccountButtonOK).setEnabled(true);

		resultCode = msg.what;
		showResultDialog();
	}
	
	private void showResultDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Resources res = getResources();
		
		if (resultCode == 0) {
			builder.setTitle(res.getString(R.string.statuscheck_connect_title_ok));
		} else {
			builder.setTitle(res.getString(R.string.statuscheck_connect_title_fail));
		}

		String text = "";

		// Several codes share the generic server-error text, and any code not listed gets the
		// unknown-error text.
		switch (resultCode) {
		case 0:
			// All ok, not really an error...
			text = res.getString(R.string.statuscheck_connect_ok);
			break;
		case -8:
		case -6:
		case -5:
		case -4:
		case 11:
			text = res.getString(R.string.statuscheck_acterror_servererror);
			break;
		case 6:
			text = res.getString(R.string.statuscheck_acterror_notactivated);
			break;
		case 13:
			text = res.getString(R.string.statuscheck_acterror_actblocked);
			break;
		case 14:
			text = res.getString(R.string.statuscheck_connect_exists);
			break;
		case 4:
			text = res.getString(R.string.statuscheck_connect_unknownuser);
			break;
		case 15:
			text = res.getString(R.string.statuscheck_connect_too_soon);
			break;
		case -7:
			text = res.getString(R.string.statuscheck_acterror_unknownproduct);
			break;
		case 10:
			text = res.getString(R.string.statuscheck_acterror_noresults);
			break;
		case 12:
			text = res.getString(R.string.statuscheck_acterror_chartnotfound);
			break;
		default:
			text = res.getString(R.string.statuscheck_acterror_unknownerror);
			break;
		}

		builder.setMessage(text);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any nonzero code leaves the activity open so the user can retry.
				if (resultCode == 0) {
					finish();
				}
			}
		});
		
		builder.show();
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	private class ResultCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			
			handleResult(msg);
			return true;
		}	
	}
}
