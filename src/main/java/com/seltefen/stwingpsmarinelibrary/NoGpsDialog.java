/*
 * Shows a full-screen GPS alarm: it beeps and displays a message that includes the configured
 * timeout. If the main activity is not in the foreground, it also posts a notification through
 * StService. Snoozing, tapping the base frame and pressing back all broadcast "actionGpsAlarm"
 * with a true extra and close the dialog. Opening settings closes it without that broadcast.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.seltefen.services.StService;
import com.seltefen.settings.SettingsFragmentsAdaptiveActivity;
import com.seltefen.util.DisplayUtils;

public class NoGpsDialog extends Activity {

	boolean foregroundFlag = false;
	private boolean pendingFlag = false;
	private TextView messageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gpsalarm);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		Intent intent = getIntent();
		// Defaults to 10 when the extra is missing; the value is only inserted into the message
		// text.
		int gpsTimeoutSetting = intent.getIntExtra("NOGPSTIME", 10);
		DisplayUtils.playBeep((Context) this);
		messageView = (TextView)findViewById(R.id.tvGpsAlertMsg);
		// add the alarm time to the message
		String txt = String.format(getResources().getString(R.string.nogpsdialog_msg), String.valueOf(gpsTimeoutSetting));
		messageView.setText(txt);
		
		// show a notification when the main activity is not in the foreground
	    boolean mainActivityVisible  = intent.getBooleanExtra("MainactivityInForeground", false);
	    if(!mainActivityVisible)
	    	StService.showNotification(this, txt);
	}

	public void onGpsAlarmSettingsClick(View view) {		
		Intent i = new Intent(this, SettingsFragmentsAdaptiveActivity.class);
		i.putExtra("settingsDirectToPage", 0);		
		// Settings are started from the main activity's static instance, so that activity receives
		// the result under request code 2. When the instance is null, the dialog just closes
		// without opening settings.
		if(MainActivity.instance!=null)
			MainActivity.instance.startActivityForResult(i, 2);
		finish();
	}
	
	public void onGpsAlarmSnoozesClick(View view) {		               
		snoozeGpsAlarm();		
	}
	
	private void snoozeGpsAlarm(){
		// broadcast the snooze of the gps alarm and close the dialog
		Intent intent = new Intent();
		// Any receiver registered for this action learns that the alarm was snoozed.
		intent.setAction("actionGpsAlarm");
		intent.putExtra("actionGpsAlarmExtra", true);
		sendBroadcast(intent);	    		

		finish();		
	}
	
	@Override
	public void onStop(){		
		super.onStop();
	}
	public void onBaseFrameClick(View view) {		
		snoozeGpsAlarm();
	}
	  
	@Override
	public void onBackPressed() {
	    // Back both runs the default close and sends the snooze broadcast.
	    super.onBackPressed();
	    
	    snoozeGpsAlarm();
	}
}
