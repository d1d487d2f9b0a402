/*
 * Shows an about screen whose layout and bundled help PDF are chosen by the stored app id. It then
 * fills in the current year, the last chart update date, the version with its build date, the
 * device key, the logged-in email and, when a timed activation exists, its expiry. onCreate sets
 * helpFile and the help button reads it later. An empty name sends the user to the online help
 * link. Otherwise openHelpFile copies the PDF asset into the chart directory and asks a viewer app
 * to open it, falling back first to a chooser and then to a toast.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltefen.chart.ChartStorage;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.util.MediaFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog showing information about the app
 */

public class AboutDialog extends Activity {

	private SharedPreferences prefs;

    private String helpFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Only the two id groups that name a PDF below change this, so every other id makes the
        // help button open the web link instead.
        helpFile = "";

        ActivationManager _activationManager = ActivationManager.getInstance();
        // The id read here, with the resource app id passed as the last argument, selects the
        // layout and help file and is used again below to find an activation code.
        int appId = _activationManager.getStoredInt(
                getPackageName(), DeviceId.getDeviceId2(this),
                getResources().getInteger(R.integer.appid));

        if ((appId == 69633) || (appId == 102403)) {
            setContentView(R.layout.dialog_about_plus);
            helpFile = "helpfile-wingps-marine-plus.pdf";
        } else if ((appId == 69632) || (appId == 102402)) {
            setContentView(R.layout.dialog_about);
            helpFile = "helpfile-wingps-marine.pdf";
        } else if (appId == getResources().getInteger(R.integer.DKW_NEDERLAND_BINNEN)) {
            setContentView(R.layout.dialog_about_dkwnlbinnen);
        } else if (appId == 899924) {
            setContentView(R.layout.dialog_about_dkwimray);
        } else if (appId == 899923) {
            setContentView(R.layout.dialog_about_dkw1800);
        } else if (appId == 899922) {
            setContentView(R.layout.dialog_about_lite);
        } else {
            setContentView(R.layout.dialog_about_dkwimray);
        }

        final TextView developerTextView = (TextView) findViewById(R.id.tvDeveloper);
        // Not every about layout contains this view, so it is only filled when present.
        if (developerTextView != null) {
            String sDateOfYear;
            sDateOfYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            // The tv_developer string is a format whose single argument is the current year as
            // digits.
            developerTextView.setText(String.format(getString(R.string.tv_developer),sDateOfYear));
        }

		TextView chartDateTextView = (TextView) findViewById(R.id.Chartdate);
		// Show the date of the last chart update
		prefs = this.getSharedPreferences("Seltefen.DKW1800.Settings",
				Context.MODE_PRIVATE);
		// A stored value of 0 means no update has been recorded, and the view then keeps the text
		// from the layout.
		long lUpdate = prefs.getLong("lastUpdate", 0);
		if (lUpdate > 0) {
			Date date = new Date(lUpdate);
			String chartUpdateText = DateFormat.getLongDateFormat(this).format(
					date);
			chartDateTextView.setText(chartUpdateText);
		}

        // Add versioninfo
        String versionName = "";
        try {
            // If the package info can't be read, versionName stays empty and the view shows only
            // the build date in parentheses.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Couldn't read version?
        }
        String buildDate = getResources().getString(R.string.versionbuilddate);
        versionName += " (" + buildDate + ")";
        TextView versionTextView = (TextView) findViewById(R.id.tvAppVersionValue);
        versionTextView.setText(versionName);

        // Add device-id
        TextView deviceKeyTextView = (TextView) findViewById(R.id.tvAppHWkeyValue);
        String hwKey = DeviceId.getDeviceId2(this);
        deviceKeyTextView.setText(hwKey);

        // Show the current login identifier if any
        if (_activationManager.isLoggedIn()) {
            TextView loggedInAsTextView = (TextView) findViewById(R.id.tvAboutAppLoggedInAsValue);
            String loggedInAs = _activationManager.getEmail();
            loggedInAsTextView.setText(loggedInAs);
        } else {
            View loggedInAsView = findViewById(R.id.llAboutAppLoggedInAs);
            loggedInAsView.setVisibility(View.GONE);
        }

        // Show expiry date of timed activation code if any
        ActivationManager actMan = ActivationManager.getInstance();
        // A negative index means there is no code for this app id, so the expiry row stays as the
        // layout defines it.
        int codeIndex = actMan.indexOfCode(appId, 0);
        if (codeIndex > -1) {
            ActivationManager.ActivationCode ac = new ActivationManager.ActivationCode();
            actMan.loadActivationCode(codeIndex, ac);
            // An empty extra or "-1" means the code has no expiry.
            if (ac.extra.length() > 0 && !ac.extra.equals("-1")) {
                View trialDateLayout = findViewById(R.id.llTrialDate);
                if (trialDateLayout != null) {
                    trialDateLayout.setVisibility(View.VISIBLE);
                    TextView trialDateTextView = (TextView) findViewById(R.id.tvTrialDate);
                    // extra has two underscore-separated numbers; both are added as seconds and
                    // then scaled to milliseconds. For example, "1000_500" gives (1000+500)*1000 =
                    // 1500000 ms after the epoch.
                    String sParams[] = ac.extra.split("_");
                    java.text.DateFormat dateFormat = DateFormat.getLongDateFormat(this);
                    java.text.DateFormat timeFormat = DateFormat.getTimeFormat(this);
                    Date date = new Date((Long.valueOf(sParams[0]).longValue() + Integer.valueOf(sParams[1])) * 1000l);
                    trialDateTextView.setText(getResources().getString(R.string.tv_timed) + " " + dateFormat.format(date) + " " + timeFormat.format(date));
                }
            }
        }
    }

    /**
     * Handle clicks on the homepage link
     */
    public void onAboutUrlClick(View view) {
        String url = "http://www.marine-charts.example";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Handle the click on the faq.
     */
    public void onSettingsFaqClick(View view) {
        String url = getResources().getString(R.string.action_help_link);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Handle the click on the help button.
     */
    public void onSettingsHelpClick(View view) {
        // An empty helpFile means this app id has no bundled PDF.
        if (helpFile.length() == 0) {
            String url = getResources().getString(R.string.action_help_link);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            openHelpFile();
        }
    }



    public void onButtonOKClick(View view) {
        finish();
    }

    private void openHelpFile() {

        Context context = this;

        AssetManager assetManager = this.getAssets();
        try {
            assetManager.list("");
        } catch (IOException ie) {
            ie.printStackTrace();
        }


        // The copy goes to the chart directory under the same name as the asset.
        MediaFile pdfFile = new MediaFile(ChartStorage.getInstance().getChartDir(), helpFile);
        try {

            InputStream in = assetManager.open(helpFile);
            OutputStream out = pdfFile.openOutput(context, true);

            // Transfer bytes from in to out
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("HELPFILE", "ERROR: " + e.getLocalizedMessage());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        pdfFile.getUri().toString();


        intent.setDataAndType(pdfFile.getUri(), "application/pdf");
        // Lets the receiving viewer app read the file URI that this app grants.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no activity handles the PDF intent, a chooser is tried next. If that also fails,
            // a toast shows where the file was saved.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intentC = Intent.createChooser(intent,"Open helpfile");
                startActivity(intentC);
            } catch (Exception e2) {
                e2.printStackTrace();
                // No pdf reader
                Toast.makeText(this, "No PDF reader found. Help file saved at:\n" + pdfFile.getUri().toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It does not close either stream, so the
     * caller must close them.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }

}
