/*
 * Runs once at launch to set up shared app state and then show the splash screen. onCreate stores
 * this activity as the display context, initialises settings if needed, moves files from an old
 * external storage folder when settings allow it, and initialises chart storage before inflating
 * the layout. It then fills in the chart date, the app version and the developer line. Button
 * handlers open the status check, the advertisements screen or a website.
 */
package com.seltefen.dkwnew_zealand;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.seltefen.chart.ChartStorage;
import com.seltefen.settings.AppSettings;
import com.seltefen.stads.SeltefenAdvertisements;
import com.seltefen.stwingpsmarinelibrary.StatusCheckActivityFree;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.MediaFile;

import java.util.Calendar;
import java.util.Date;

public class SplashActivity extends Activity {

	public boolean adShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored statically before the DisplayUtils calls further down in this method.
		DisplayUtils.appContext = this; // set the context
		// Initialize AppSettings
		if (!AppSettings.getInstance().isInitialized()) {
			// Guarded so that a re-created activity does not initialise the settings singleton a
			// second time.
			AppSettings.getInstance().initialize(getApplicationContext());
		}
		// Move the files of the old storage folder to the new location
		if (AppSettings.getInstance().shouldCheckSeltefenFolder() && DisplayUtils.canWriteTo(Environment.getExternalStorageDirectory())){
			MediaFile oldLocation = new MediaFile(
					Environment.getExternalStorageDirectory()
							+ "/" + "seltefen/");
			if (oldLocation.exists2() && oldLocation.hasWritableChild()) {
				MediaFile newLocation = new MediaFile(DisplayUtils.resolveExternalFilesDir(this));

				// try to move the files to the new location
				if (MediaFile.moveFile(oldLocation, newLocation)) {
					// The old folder is deleted only when moveFile reports success, so a failed
					// move leaves the original files in place.
					oldLocation.delete2();
				}
			}
		} // if
		//
		// Initialize chart storage before setting content view
		ChartStorage.initialize(this);
		setContentView(R.layout.splash_vkfrm);
		// Display chart date
		TextView tv = (TextView) findViewById(R.id.Chartdate);// display date
		long last = AppSettings.getInstance().getLastUpdate();
		// A last update time of zero or less leaves whatever text the layout gives the date view.
		if (last > 0) {
			Date d = new Date(last);
			tv.setText(DateFormat.getLongDateFormat(this).format(d));
		} // if
		//
		final TextView tvDev = (TextView) findViewById(R.id.tvDeveloper_sub);
		tvDev.setVisibility(View.GONE);
		// Check version number
		String version_name = "";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version_name = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure the shown text is just the build date suffix, as " (…)".
			version_name = "";
		} // try
		version_name += " (" + getResources().getString(R.string.versionbuilddate) + ")";
		final TextView tv2 = (TextView) findViewById(R.id.tvAppVersionValue);
		tv2.setText(version_name);

		TextView tvDeveloper = (TextView) findViewById(R.id.tvDeveloper);
		// findViewById returns null when the layout has no view with this id, so the text is set
		// only when the view is present.
		if (tvDeveloper != null) {
			String format = getString(R.string.tv_developer);
			String currentYear = ""+Calendar.getInstance().get(Calendar.YEAR);
			tvDeveloper.setText(String.format(format,currentYear));
		}
	}

	public void onSplashButtonClick (View view ) {
		openStatusCheck();
	}

	public void onSplashButtonAdClick (View view) {
		showAdvertisements();
	}

	public void onSplashUrlClick (View view) {
		// Show the website in a browser
		Uri adUri = Uri.parse("http://www.chartmaker.example");
		Intent launchAd = new Intent(Intent.ACTION_VIEW, adUri);
		//
		startActivity(launchAd);
	}


	 /* this method opens the status check activity and finishes this splash activity */
	public void openStatusCheck (){
		Intent startIntent = new Intent(SplashActivity.this, StatusCheckActivityFree.class);
		startActivity(startIntent);
		// Finishing removes the splash screen from the back stack, so Back from the status check
		// does not return here.
		finish();
	}

	private void showAdvertisements () {
		Intent launchIntent = new Intent(this,SeltefenAdvertisements.class);
		//
		startActivityForResult(launchIntent, 15);
	}
}
