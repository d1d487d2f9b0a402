/*
 * Collects an email and password and returns them to the caller as a two-element string array
 * under the UAResult extra. The UACancelable and UADescription extras decide whether the cancel
 * button and the default free-account text appear. The create button opens
 * UserAccountCreateActivity and passes on its successful result unchanged.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class UserAccountActivity extends Activity {

	private EditText emailEdit;
	private EditText passwordEdit;
	private Button cancelButton;
	
	private boolean cancelable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutResources.activity_useraccount);

		emailEdit = (EditText) this.findViewById(ResourceIds.Ids.UserAccountEditEmail);
		passwordEdit = (EditText) this.findViewById(ResourceIds.Ids.UserAccountEditPassword); 
		
		Intent intent = getIntent();
		// Without this extra the activity is not cancelable: the cancel button is removed and the
		// free-account text is shown.
		cancelable = intent.getBooleanExtra("UACancelable", false);
		String description = intent.getStringExtra("UADescription");
	    TextView textView = (TextView)this.findViewById(ResourceIds.Ids.UserAccountDescription);
		if (!cancelable)
		{
			textView.setText(getResources().getString(ResourceIds.StringIds.useraccount_description_free));
			cancelButton = (Button)this.findViewById(ResourceIds.Ids.UserAccountButtonCancel);
			cancelButton.setVisibility(View.GONE);
		}
		// A supplied description replaces either text.
		if (description != null)
			textView.setText(description);
	}

	public void onButtonOKClick(View view)
	{
		Editable email = emailEdit.getText();
		Editable password = passwordEdit.getText();
		// If either field is empty the activity stays open and nothing is returned.
		if (email == null || email.length() <= 0 || password == null || password.length() <= 0)
		{
			return;
		}
		
		// The order is fixed: email first, then password.
		String[] tmp = new String[] {email.toString(), password.toString()};
		
		Intent intent = new Intent();
		intent.putExtra("UAResult", tmp);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void onButtonCancelClick(View view)
	{
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	public void onButtonCreateClick(View view)
	{
		Intent intent = new Intent(this, UserAccountCreateActivity.class);
		
		// Request code 9 is the one onActivityResult checks for.
		startActivityForResult(intent, 9);
	}
	 
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 9)
		{
			// A cancel from the create screen leaves this activity open.
			if (resultCode == RESULT_OK)
			{
				String[] result = data.getStringArrayExtra("UAResult");
				
				Intent intent = new Intent();
				intent.putExtra("UAResult", result);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
