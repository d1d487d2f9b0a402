/*
 * Shows a modal alarm dialog with the intent's text as its title and the MMSI and current time as
 * its message, and plays a beep on the alarm stream. The beep plays from the SoundPool load
 * callback, so it starts only when loading finishes. OK finishes the activity, stopping without OK
 * dismisses the dialog, and onDestroy releases the pool.
 */
package com.seltefen.stnmea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import com.seltefen.util.Resources2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SartDialog extends Activity
{
	private SoundPool soundPool;
	private int soundId;
	boolean soundLoaded = false;

	private AlertDialog alertDialog = null;
	private boolean okPressed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing MMSI extra shows as 0.
        int mmsi = intent.getIntExtra("MMSI", 0);
        String text = intent.getStringExtra("TEXT");
        
        soundPool = new SoundPool(10, AudioManager.STREAM_ALARM, 0);
		// The listener is registered before load so that the completion callback is not missed.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				soundLoaded = true;
				if (soundLoaded)
					playAlarm();
			}
        });
		soundId = soundPool.load(this, Resources2.Raws.beep, 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(text);
        // Back cannot close the dialog; only OK or the activity stopping does.
        builder.setCancelable(false);
        String msg = "MMSI: "+mmsi+"\n"; 
        msg += "\nTime: "+getCurrentTime();
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				okPressed = true;
				SartDialog.this.finish();
			}
		});
        alertDialog = builder.create();
        // Skips showing the dialog once the activity is already finishing.
        if (!this.isFinishing())
        	alertDialog.show();
	}

	private void playAlarm()
	{
		// Play at the maximum volume of the alarm stream
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

		if (soundLoaded)
		{
			// Priority 1, no loop and normal rate, so the beep plays once.
			soundPool.play(soundId, streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1f);
			Log.e("Test", "Played sound");
		}
	}
	
	public static String getCurrentTime() {
        Date date = new Date();
        String strDateFormat = "HH:mm:ss";
        // HH gives 24-hour time in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        return sdf.format(date);
    }
	
	@Override
	public void onStop()
	{
		// Unless OK was pressed, leaving the screen closes both the dialog and the activity.
		if (!okPressed)
		{
			alertDialog.dismiss();
			finish();
		}
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		if (soundPool != null)
			soundPool.release();
		super.onDestroy();
	}
	
}
