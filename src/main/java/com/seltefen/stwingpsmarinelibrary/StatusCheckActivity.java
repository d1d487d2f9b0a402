/*
 * Runs the startup check that must pass before the main screen opens. It first insists on
 * fine-location permission, then uses a state machine held in checkState: license check, server
 * authentication, an optional tide list, the chart-set list and an optional waterway-network list.
 * The parsed replies add entries to the shared files queue, and the files are then downloaded one
 * at a time with resume from .tmp files. runCheckState sends the request for the current state,
 * and each reply comes back through handler into handleCheckMessage, which reads it according to
 * that same state and moves on. Every exit goes through finishWithResult.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltefen.chart.ChartStorage;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.ActivationManager.ActivationCode;
import com.seltefen.purchase.DeviceId;
import com.seltefen.purchase.LicenseChecker;
import com.seltefen.purchase.ServerClient;
import com.seltefen.settings.AppSettings;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.GeometryException;
import com.seltefen.util.MediaFile;
import com.seltefen.waterway.RegionFlags;
import com.seltefen.waterway.WaterwayNetwork;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the permission-result callback so that onRequestPermissionsResult receives the
 * request codes 120, 114 and 115 and can re-run the permission gate.
 */
public class StatusCheckActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Download queue, filled by the tide, chart and network parsing in handleCheckMessage and
	 * consumed strictly in order during StGetFile.
	 */
	ArrayList<DownloadItem> files;
	/**
	 * Position in files of the item being downloaded; it advances after every end-of-file message
	 * and while skipping items that do not fit on disk.
	 */
	private int currentFileIndex;
	/**
	 * Set by cancelCheck and checked before each next step or file, so a running transfer ends
	 * before the flow stops.
	 */
	private boolean aborted;
	/**
	 * Counts every file the server reported (tides, each chart set's file count, network),
	 * including files already up to date, so it can exceed files.size(); showDownloadDialog
	 * compares the two.
	 */
	private int pendingCount;
	private ProgressBar totalProgress;
	private ProgressBar fileProgress;
	private TextView statusText;
	private TextView updateText;
	private String userName;
	private String userPass;
	private Button cancelButton;
	private ServerClient chartChecker;
	private LicenseChecker gPlayChecker;
	/**
	 * Selects both the request runCheckState sends and how handleCheckMessage reads the next
	 * reply, so it must be set before each request is sent.
	 */
	private CheckState checkState;
	/**
	 * Copy of the code last passed to showErrorDialog, read later by that dialog's OK listener.
	 */
	private int errorCode;
	private ActivationManager accountManager;
	private DeviceId deviceInfo;
	private Context appContext;
	/**
	 * When true, startCheck skips the license step and going offline counts as success.
	 */
	private boolean useCachedData = false;
	private DownloadManager downloadManager;
	/**
	 * True only when there is no saved instance state, so a recreated activity does not repeat the
	 * license check.
	 */
	private boolean firstRun;
	private Handler handler;
	/**
	 * True when the caller passed a non-empty CSResult; finishWithResult then returns a result
	 * instead of opening MainActivity.
	 */
	private boolean hasCsResult;
	/**
	 * The caller's CSResult, returned unchanged as the "Data" extra.
	 */
	private String resultData;
	/**
	 * Read from accountManager on the first StCheck and reused after that.
	 */
	private String userId;
	private Resources resources;
	private Runnable pendingAction = null;
	/**
	 * True means storage access is denied; it mirrors storageManager.isStorageDenied and is
	 * updated from permission results.
	 */
	private boolean storagePermission;
	/**
	 * True means fine location is denied; it mirrors storageManager.isLocationDenied.
	 */
	private boolean locationPermission;
	ChartStorage storageManager;

	
	/**
	 * Handles results from the screens started with request codes 5 (account), 6 (chart-set
	 * picker), 14 (purchase) and 16 (SD card folder picker).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5: // User Account result
			finishActivity(5);
			if (resultCode == RESULT_OK) {
				// The account screen must return exactly two non-empty strings, user then
				// password; for example {"a", ""} shows a toast and reopens the screen.
				String[] step5Data = data.getStringArrayExtra("UAResult");

				if (step5Data.length != 2 || step5Data[0].length() == 0 || step5Data[1].length() == 0) {
					Toast.makeText(this, resources.getString(R.string.statuscheck_userpassempty), Toast.LENGTH_LONG).show();
					startActivityForResult(new Intent(this, UserAccountActivity.class), 5);
				} else {
					userName = step5Data[0];
					userPass = step5Data[1];
					accountManager.saveCredentials(userName, userPass);

					// Credentials are saved before the check, so startCheck(true) reads back the
					// same values.
					startCheck(true);
				}
			} else {
				// Cancelling the account screen clears the stored codes and continues with
				// keepData false, so userName and userPass keep whatever they held before.
				accountManager.clearCodes();
				startCheck(false);
			}
			break;
		case 6: // ChartSet selected
			finishActivity(6);
			if (resultCode == RESULT_OK) {
				// Get charts to install!
				String selectedChartSets = data.getStringExtra("CSResult");
				// A null or empty selection calls finish directly, so no result is set and
				// MainActivity is not started.
				if ((selectedChartSets != null && selectedChartSets.length() == 0) || selectedChartSets == null) {
					finish();
				} else {
					// The state is set before the request so that the server reply is parsed as a
					// chart-set result.
					checkState = CheckState.StCheckCharts;
					chartChecker.requestActivations(userName, userPass, selectedChartSets);
				}
			} else {
				finishWithResult(true);
			}
			break;

		case 14: // In App Billing result
			finishActivity(14);

			if (resultCode == RESULT_OK) {
				int iabResult = data.getIntExtra("IABResult", 0);
				// IABResult 1 restarts the app through its launch intent; any other value with
				// RESULT_OK leaves this screen as it is.
				if (iabResult == 1) {
					Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
					startActivity(i);
					finish();
				}
			} else {
				finishWithResult(true);
			}
			break;

		case 16: // SD card directory selected
			// The picked folder is passed to ChartStorage; this activity's state does not change
			// here.
			ChartStorage.initialize(this).onSdCardPicked(resultCode, data);
			break;

		default:
			break;
		}
	}

	/**
	 * Back does not close the screen directly; confirming goes through cancelCheck so a running
	 * server task is cancelled first.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(resources.getString(R.string.statuscheck_stopupdate_title));
		builder.setMessage(resources.getString(R.string.statuscheck_stopupdate_msg));

		builder.setPositiveButton(resources.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelCheck();
			}
		});

		builder.setNegativeButton(resources.getString(R.string.button_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// The dialog is skipped when the activity is already finishing.
		if (isFinishing() == false)
			builder.show();
	}

	/**
	 * Only permission state is set up here; the rest of setup waits in checkPermissions until fine
	 * location is granted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aborted = false;

		appContext = getApplicationContext();
		resources = getResources();
		hasCsResult = false;
		firstRun =  savedInstanceState == null;

		// Store the initial permission states
		storageManager = ChartStorage.initialize(this);
		// Both flags are read from persisted values, so an earlier denial is remembered across
		// launches.
		storagePermission = storageManager.isStorageDenied();
		locationPermission = storageManager.isLocationDenied();

		checkPermissions();
		
		// Keeps the screen on during long downloads when the user setting asks for it.
		if(AppSettings.getInstance().isPreventSleep())	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Re-run after every permission result; initialize runs only once location is granted.
	 */
	private void checkPermissions() {
		checkLocationPermission(this, new Runnable() {
			
			@Override
			public void run() {
				initialize();
			}
		}, storagePermission, locationPermission);
	}	
	
	
	/**
	 * Prepares the account, device id and download queue, then runs the check flow only if
	 * runWhenReady finds a network connection and a working ServerClient.
	 */
	private void initialize() {
		deviceInfo = new DeviceId(appContext);
		accountManager = ActivationManager.getInstance();
		accountManager.init(appContext);

		files = new ArrayList<>();
		currentFileIndex = 0;
		pendingCount = 0;

		downloadManager = (DownloadManager)appContext.getSystemService(DOWNLOAD_SERVICE);

		Intent callerIntent = getIntent();
		final String csResult = callerIntent.getStringExtra("CSResult");
		if (csResult != null && csResult.length() > 0) {
			hasCsResult = true;
		}

		// This must run after setupLayout, because handler and chartChecker are created there and
		// the requests below post their replies to handler.
		runWhenReady(new Runnable() {
			@Override
			public void run() {
				// With a chart-set selection from the caller, the license and authentication steps
				// are skipped and activations are requested at once with the stored credentials.
				if(hasCsResult) {
					String installedCsUser = accountManager.getEmail();
					String installedCsPass = accountManager.getPassword();

					resultData = csResult;

					checkState = CheckState.StCheckCharts;
					chartChecker.requestActivations(installedCsUser, installedCsPass, csResult);
				} else if (firstRun) { // Do not redo server check
					if (useCachedData) {
						startCheck(true);
					} else {
						checkState = CheckState.GPlay;
						// LicenseChecker reports through handler; handleCheckMessage in GPlay
						// state then reads its status.
						gPlayChecker = new LicenseChecker(appContext, deviceInfo, handler);
					}
				}
			}
		});
	}
	
	/**
	 * Cancelling after authentication counts as success, so stored charts can still be used;
	 * cancelling during StCheck or GPlay counts as failure.
	 */
	private void cancelCheck() {
		if (chartChecker != null)
			chartChecker.cancelTask();

		aborted = true;
		finishWithResult((checkState != CheckState.StCheck && checkState != CheckState.GPlay));
	}

	/**
	 * Returns true and runs pendingAction at once when fine location is granted. Otherwise it
	 * shows a rationale dialog and returns false. OK requests the permissions and leave closes the
	 * activity. Because the permission result calls checkPermissions again, a denial shows the
	 * rationale again, until the user grants it or leaves.
	 */
	public static boolean checkLocationPermission(final Activity activity, final Runnable pendingAction, Boolean storageDenied, Boolean locationDenied) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
			alertBuilder.setTitle(activity.getResources().getString(R.string.permission_rationale_location_title));
			alertBuilder.setMessage(activity.getResources().getString(R.string.permission_rationale_location));
			alertBuilder.setPositiveButton(activity.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							StatusCheckActivity.askAppPermissions(activity);
						}
					});
			alertBuilder.setNegativeButton(activity.getResources().getString(R.string.button_leave_app), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							StatusCheckActivity.closeActivity(activity);
						}
					});
			if (!activity.isFinishing())
				alertBuilder.show();
			return false;
		} else {
			pendingAction.run();
			return true;
		}
	}

	private static void askAppPermissions(final Activity activity) {
		// Apps targeting API 29 or lower also ask for external storage; newer targets ask only for
		// fine location. Both use request code 120.
		if (activity.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.Q) {

			ActivityCompat
					.requestPermissions(
							activity,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.ACCESS_FINE_LOCATION }, 120
					);
		} else {
			ActivityCompat
					.requestPermissions(
							activity,
							new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 120
					);
		}
	}

	/**
	 * For code 120 each permission's own grant result updates its flag. For 114 and 115 only the
	 * first result counts, and an empty result is taken as denied. Every code ends in
	 * checkPermissions, which decides whether to continue.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 120: {
				// An empty grantResults (interaction cancelled) leaves both flags unchanged and
				// just asks again.
				if (grantResults.length > 0) {
					for (int i = 0; i < permissions.length; i++) {
						if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
								permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
								storagePermission = false;
								storageManager.setStorageDenied(false);
							} else {
								storagePermission = true;
								storageManager.setStorageDenied(true);
							}
						} else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
								locationPermission = false;
								storageManager.setLocationDenied(false);
							} else {
								locationPermission = true;
								storageManager.setLocationDenied(true);
							}
						}
					}
					checkPermissions();
				} else {
					checkPermissions();
				}
				return;
			}
			case 114: {

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					storagePermission = false;
					storageManager.setStorageDenied(false);
					checkPermissions();
				} else {
					storagePermission = true;
					storageManager.setStorageDenied(true);
					checkPermissions();
				}
				return;
			}
			case 115: {

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					locationPermission = false;
					storageManager.setLocationDenied(false);
					checkPermissions();
				} else {
					locationPermission = true;
					storageManager.setLocationDenied(true);
					checkPermissions();
				}

				return;
			}
		}
	}

	
	/**
	 * Static so the static rationale dialog can close the activity; no result is set.
	 */
	private static void closeActivity(final Activity activity) {
		activity.finish();
	}

		
	/**
	 * keepData true takes the stored credentials; if either is empty, the account screen opens and
	 * its result calls startCheck(true) again through onActivityResult case 5. keepData false
	 * keeps the current fields.
	 */
	private void startCheck(boolean keepData) {
		if (keepData) {
			String Gebruiker = accountManager.getEmail();
			String Pass = accountManager.getPassword();

			if (Gebruiker.length() == 0 || Pass.length() == 0) {
				Intent intent = new Intent(this, UserAccountActivity.class);
				intent.putExtra("UACancelable", true);
				startActivityForResult(intent, 5);
				return;
			}

			userName = Gebruiker;
			userPass = Pass;
		}

		checkState = CheckState.StCheck;
		runCheckState();
	}
	
	
	/**
	 * Sends the request for the current checkState; each request call returns 0 when started, and
	 * the reply arrives later in handleCheckMessage. Any other return shows a toast and finishes
	 * with failure. StGetFile returns early because its work is deferred until the storage choice
	 * and checks its own result.
	 */
	private void runCheckState() {
		int res = -1;

		if (checkState == CheckState.StCheck) // Authenticate and get download info
		{
			Log.d("StCheck", "mChartCheckState == StCheck");
			
			// A missing stored user id is treated as an unknown product and ends the check.
			if (userId == null) {
				if (accountManager.getUserId().length() > 0) {
					Log.d("StCheck", "Getting UserID");
					
					userId = accountManager.getUserId();
				} else {
					Toast.makeText(getApplicationContext(), resources.getString(R.string.statuscheck_acterror_unknownproduct), Toast.LENGTH_LONG).show();
					finishWithResult(false);
					return;
				}
			}

			res = chartChecker.requestBacSession(userId, accountManager);
		} else if (checkState == CheckState.StCheckTides) {
			Log.d("StCheck", "mChartCheckState == StCheckTides");
			
			// Create tides dir
			new File(DisplayUtils.getExternalFilesDir() + "/seltefen/tides/").mkdirs();
			res = chartChecker.requestTariffList();
		} else if (checkState == CheckState.StCheckNetwork) {
			Log.d("StCheck", "mChartCheckState == StCheckNetwork");

			// Create network dir
			(new File(ActivationManager.getInstance().getNetworkPath(appContext, false))).mkdirs();
			res = chartChecker.requestGwd();
		} else if (checkState == CheckState.StCheckCharts) {
			Log.d("StCheck", "mChartCheckState == StCheckCharts");

			// Stored codes lead to a chart request. With none, a logged-in user picks chart sets
			// (reply through case 6); otherwise queued tide files are offered, or the check ends
			// successfully. res is 0 in every branch except the request.
			if (accountManager.getCodeCount() > 0) {
				res = chartChecker.requestCachedCharts(accountManager);
			} else {
				if (accountManager.isLoggedIn()) {
					Intent intent = new Intent(this, AvailableChartSetsActivity.class);
					intent.putExtra("User", accountManager.getEmail());
					intent.putExtra("Pass", accountManager.getPassword());
					startActivityForResult(intent, 6);
					res = 0;

				} else {
					if (files.size() > 0) {
						scheduleDownloadDialog(pendingCount);
						res = 0;
					} else {
						finishWithResult(true);
						res = 0;
					}
				}
			}
		} else if (checkState == CheckState.StGetFile) {
			Log.d("StCheck", "mChartCheckState == StGetFile");

			// The download starts only after ChartStorage has settled the SD card question, so
			// free space is measured on the folder finally chosen.
			ChartStorage.initialize(this).askUseSdcard(new Runnable() {

				@Override
				public void run() {
					long freeDiskSpace = DisplayUtils.getAvailableBytes(DisplayUtils.resolveExternalFilesDir(StatusCheckActivity.this));
					DownloadItem nextFile = files.get(currentFileIndex);
					long fileSize=nextFile.fileSize;
					// A resumable file needs only its remaining bytes: a 100 MB file with 40 MB
					// done needs 60 MB.
					if(nextFile.state==FileState.FILEINCOMPLETE)fileSize-=nextFile.bytesDone;
					// Skip files that do not fit in the free disk space
					while (fileSize >= freeDiskSpace) {
						currentFileIndex++;
						if (aborted == false && currentFileIndex < files.size()) {
							nextFile = files.get(currentFileIndex);
							fileSize=nextFile.fileSize;
							if(nextFile.state==FileState.FILEINCOMPLETE)fileSize-=nextFile.bytesDone;
						} else {
							if (aborted == true) {
								statusText.setText(resources.getString(R.string.statuscheck_aborted));
							} else {
								statusText.setText(resources.getString(R.string.statuscheck_alluptodate));
							}
							updateText.setText(resources.getString(R.string.statuscheck_loadingcharts));

							finishWithResult(true);
							return;
						}
					}

					fileProgress.setProgress(0);
					// Overall progress is the share of finished items: index 2 of 8 gives 25.
					totalProgress.setProgress((int) Math.round((float) currentFileIndex / files.size() * 100f));

					int res = -1;

					// Update labels
					String statusString = resources.getString(R.string.statuscheck_update) + ": " + String.valueOf(currentFileIndex + 1) + " / "
							+ String.valueOf(files.size());

					long transferSize = 0;
					// The size label adds the full sizes of all remaining items, without
					// subtracting the bytes already done.
					for (int i = currentFileIndex; i < files.size(); i++) {
						transferSize += files.get(i).fileSize;
					}
					statusString += " (" + DisplayUtils.formatByteSize(transferSize) + ")";

					statusText.setText(statusString);
					updateText.setVisibility(View.VISIBLE);
					updateText.setText(resources.getString(R.string.statuscheck_updateprogress) + ":");

					cancelButton.setVisibility(View.VISIBLE);

					MediaFile file = new MediaFile(downloadDir(nextFile), nextFile.fileName + ".tmp");
					long bytesDone = 0;
					// The resume offset comes from the .tmp length on disk, not from bytesDone; a
					// missing .tmp, or one exactly fileSize long, gives 0.
					if (file.exists2() && file.length2() != nextFile.fileSize) {
						bytesDone = file.length2();
					}
					// Product 899000 with file type 2 (network items) uses the web download;
					// everything else uses the account-based file download.
					if (nextFile.productId == 899000 && nextFile.fileType == 2) {
						res = chartChecker.requestWebDownload(nextFile.productId, nextFile.fileType, nextFile.fileName, bytesDone);
					} else {
						res = chartChecker.requestFileDownload(accountManager, nextFile.productId, nextFile.fileType, nextFile.productName,
								nextFile.fileName, bytesDone);
					}

					Log.d("StCheck", "Result: " + res);

					if (res != 0) {
						Toast.makeText(getApplicationContext(), resources.getString(R.string.statuscheck_acterror_unknownerror), Toast.LENGTH_LONG)
								.show();
						finishWithResult(false);
					}
				}

			});
			return;
		}

		Log.d("StCheck", "Result: " + res);
		
		if (res != 0) {
			Toast.makeText(getApplicationContext(), resources.getString(R.string.statuscheck_acterror_unknownerror), Toast.LENGTH_LONG)
					.show();
			finishWithResult(false);
		}
	}

	/**
	 * Reads each server or license reply according to checkState. For server replies msg.what is
	 * the result code: 0 means success, -1 means connection failed, 99 means download progress,
	 * and other values go to showErrorDialog.
	 */
	private void handleCheckMessage(Message inputMessage) {
		if (checkState == CheckState.GPlay) {
			int resultCode = gPlayChecker.getStatus();
			// Status 1001 is the only success; the name in "Gebruiker" is saved as the user id
			// only when none is stored yet.
			if (resultCode == 1001) {
				userName = inputMessage.getData().getString("Gebruiker");

				if (accountManager.getUserId().length() == 0 && userName != null) {
					accountManager.saveUserId(userName);
				}

				if (aborted == false) {
					startCheck(true);
				}
			} else {
				showErrorDialog(resultCode);
			}
		} else if (checkState == CheckState.StCheck) {
			switch (inputMessage.what) {
			case 0:
				// Authentication successful
				String actData = inputMessage.getData().getString("CheckData");

				String[] actLines = { };
				if (actData != null) {
					actLines = actData.split("\n");
				}

				// Length 0 happens when the data is missing or consists only of line breaks,
				// because split drops trailing empty strings.
				if (actLines.length == 0) {
					Toast.makeText(getApplicationContext(), resources.getString(R.string.statuscheck_acterror_servererror), Toast.LENGTH_LONG).show();
					finishWithResult(false);
					return;
				}

				// A non-numeric first line keeps the app id from resources.
				int appId = getResources().getInteger(R.integer.appid);

				try {
					appId = Integer.valueOf(actLines[0]);
				} catch (NumberFormatException e) {

				}

				String userId = "";

				if (actLines.length >= 2) {
					userId = actLines[1];
				}

				// Check if app id and user id are (still) the same as before
				if (accountManager.getStoredValue(getPackageName(), deviceInfo.toFormattedId()).equals(userId + "_" + appId) == false) {
					// We changed app or user; update ID pair immediately
					accountManager.saveEntry(getPackageName(), deviceInfo.toFormattedId(), userId, appId);
				}

				if (actLines.length > 2) {
					// Read activations; store the new ones
					int numActivations = Integer.valueOf(actLines[2]);

					int lineIdx = 3;
					// Codes already stored for a product are left as they are; only new ones are
					// saved, already enabled.
					for (int i = 0; i < numActivations; i++) {
						ActivationCode newCode = new ActivationCode();
						newCode.productId = Integer.valueOf(actLines[lineIdx]);
						newCode.moduleId = 0;
						newCode.code = actLines[lineIdx + 1];
						lineIdx += 2;

						int storeIndex = accountManager.indexOfCode(newCode.productId, newCode.moduleId);
						if (storeIndex == -1) { // New code; enable for dl check
												// immediately
							newCode.enabled = true;
							accountManager.saveActivationCode(newCode);
						}
					}
				}

				// These two app ids check tides before charts; all others go straight to charts.
				if (appId == 69633 || appId == 102403) {
					checkState = CheckState.StCheckTides;
				} else {
					checkState = CheckState.StCheckCharts;
				}

				if (aborted == false) {
					runCheckState();
				} else {
					finishWithResult(true);
				}
				break;

			default:
				showErrorDialog(inputMessage.what);
				break;
			}
		} else if (checkState == CheckState.StCheckTides) // Tariff file result
		{
			switch (inputMessage.what) {
			case 0:
				// Tariff result
				String tariffData = inputMessage.getData().getString("CheckData");
				// The tide list is a count followed by triples of name, size and last-modified
				// seconds; seconds times 1000 gives milliseconds for File.lastModified.
				String[] tariffLines = { };
				if (tariffData != null) {
					tariffLines = tariffData.split("\n");
				}

				// A bad tide list is not fatal; the flow continues with the chart step.
				if (tariffLines.length == 0) {
					Toast.makeText(getApplicationContext(), resources.getString(R.string.statuscheck_acterror_servererror), Toast.LENGTH_LONG)
							.show();
					checkState = CheckState.StCheckCharts;

					runCheckState();
					return;
				}

				// Read files
				int numFiles = Integer.valueOf(tariffLines[0]);
				pendingCount += numFiles;

				int lineIdx = 1;

				for (int i = 0; i < numFiles; i++) {
					String tName = tariffLines[lineIdx];
					// Rejected names still skip their three lines, so the following triples stay
					// aligned.
					if (!isNameWithinDir(tName)) {
						lineIdx += 3;
						continue;
					}
					File onDisk = new File(DisplayUtils.resolveExternalFilesDir(this) + "/seltefen/tides/", tName);
					boolean localExists = onDisk.exists();
					long localModified = onDisk.lastModified();
					long remoteModified = Long.valueOf(tariffLines[lineIdx + 2]) * 1000;

					// Queued when missing or older than the server copy. A .tmp larger than the
					// new size is deleted and the file restarts; a smaller one resumes from its
					// length; with no .tmp a missing file is new and an existing one is an update.
					if (localExists == false || (localExists == true && localModified < remoteModified)) {
						DownloadItem newItme = new DownloadItem();
						newItme.productName = "";
						newItme.productId = 899000;
						newItme.fileType = 1;
						newItme.fileName = tName;
						newItme.fileSize = Long.valueOf(tariffLines[lineIdx + 1]);
						newItme.bytesDone = 0;
						newItme.state = FileState.FILEUPDATE;

						File tmpFile = new File(DisplayUtils.getExternalFilesDir() + "/seltefen/tides/",
								newItme.fileName + ".tmp");
						if (tmpFile.exists()) {
							if (tmpFile.length() > newItme.fileSize) {
								tmpFile.delete();
								newItme.state = FileState.FILENEW;
							} else {
								newItme.state = FileState.FILEINCOMPLETE;
								newItme.bytesDone = tmpFile.length();
							}
						} else if (!localExists) {
							newItme.state = FileState.FILENEW;
						}
						files.add(newItme);
					}

					lineIdx += 3;
				}
				break;
			}

			// Non-zero tide results also reach this point, so the chart step always follows.
			checkState = CheckState.StCheckCharts;

			runCheckState();
		} else if (checkState == CheckState.StCheckCharts) // ChartSet result
		{
			switch (inputMessage.what) {
			case 0:
				// Chartset result
				String chartData = inputMessage.getData().getString("CheckData");
				String[] chartLines = { };
				if (chartData != null) {
					chartLines = chartData.split("\n");
				}

				if (chartLines.length == 0) {
					Toast.makeText(getApplicationContext(), resources.getString(R.string.statuscheck_acterror_servererror), Toast.LENGTH_LONG)
							.show();
					finishWithResult(false);
					return;
				}

				int numCharts = Integer.valueOf(chartLines[0]);

				ActivationCode newCode = new ActivationCode();
				ArrayList<String> fileList = new ArrayList<>();

				int lineIdx = 1;
				boolean showDialog = false;
				for (int i = 0; i < numCharts; i++) {
					// fileList is cleared for each set, so saveFiles gets only that set's names
					// that passed validation, including files already up to date.
					fileList.clear();

					int setId = Integer.valueOf(chartLines[lineIdx]);
					int subsetId = Integer.valueOf(chartLines[lineIdx + 1]);
					String fromDate = chartLines[lineIdx + 2];
					String toDate = chartLines[lineIdx + 3];
					int updateId = Integer.valueOf(chartLines[lineIdx + 4]);

					if (updateId == 0) {
						String chartCode = chartLines[lineIdx + 5];
						newCode.productId = setId;
						newCode.moduleId = subsetId;
						newCode.code = chartCode;

						int storeIndex = accountManager.indexOfCode(setId, subsetId);

						if (storeIndex == -1) // New code; enable for dl check
												// immediately
						{
							newCode.enabled = true;
							accountManager.saveActivationCode(newCode);
						}

						int fileCount = Integer.valueOf(chartLines[lineIdx + 6]);
						pendingCount += fileCount;
						lineIdx += 7;
						for (int fileIdx = 0; fileIdx < fileCount; fileIdx++) {
							String chartFileName = chartLines[lineIdx];
							if (!isNameWithinDir(chartFileName)) {
								lineIdx += 3;
								continue;
							}
							fileList.add(chartFileName);

							MediaFile chartFileOnDisk = new MediaFile(storageManager.getChartDir(), chartFileName);
							boolean localExists = chartFileOnDisk.exists2();
							long localModified = chartFileOnDisk.lastModified();
							
							long remoteModified = Long.valueOf(chartLines[lineIdx + 2]) * 1000;

							if (localExists == false || (localExists == true && localModified < remoteModified)) {
								// Not on disk or out of date; download!
								DownloadItem tmpFile = new DownloadItem();
								// For chart items, productName holds the activation code and
								// fileType holds the subset id; both are passed on to
								// requestFileDownload.
								tmpFile.productName = newCode.code;
								tmpFile.productId = newCode.productId;
								tmpFile.fileType = newCode.moduleId;
								tmpFile.fileName = chartFileName;
								tmpFile.fileSize = Long.valueOf(chartLines[lineIdx + 1]);
								tmpFile.bytesDone = 0;
								tmpFile.state = FileState.FILEUPDATE;

								MediaFile tmpFileOnDisk = new MediaFile(storageManager.getChartDir(), tmpFile.fileName + ".tmp");
								if (tmpFileOnDisk.exists2()) {
									if (tmpFileOnDisk.length2() > tmpFile.fileSize) // Temp file too
																// big; delete
																// and start new
																// download
									{
										tmpFileOnDisk.delete2();
										tmpFile.state = FileState.FILENEW;
									} else // Temp file is smaller than online;
											// continue download
									{
										tmpFile.state = FileState.FILEINCOMPLETE;
										tmpFile.bytesDone = tmpFileOnDisk.length2();
									}
								} else if (!localExists) {
									tmpFile.state = FileState.FILENEW;
								}
								files.add(tmpFile);
							}
							lineIdx += 3;
						}
						accountManager.saveFiles(setId, subsetId, fileList);
					} else {
						// A non-zero update id shows a dialog, and showDialog stops the automatic
						// finish below so that the dialog's buttons decide what happens next.
						accountManager.saveFiles(setId, subsetId, fileList);

						showDialog = true;
						if (accountManager.indexOfCode(setId, subsetId) >= -1) {
							accountManager.removeCodesExcept(setId, subsetId);
						}
						// These two set ids get the expired dialog with its lite and purchase
						// choices; other sets get the error text for updateId.
						switch (setId) {
						case 102402:
						case 102403:
							showExpiredDialog();
							break;
						default:
							showErrorDialog(updateId);
						}
					}
				}

				// Check for a waterway network download first
				if( needsNetworkCheck()) {
					checkState = CheckState.StCheckNetwork;
					runCheckState();
				} else if (files.size() > 0) {
					scheduleDownloadDialog(pendingCount);
				} else if (!showDialog) {
					finishWithResult(true);
				}
				break;
			case -1: // Connection failed
				String toastMessage = resources.getString(R.string.statuscheck_acterror_connect);

				boolean isSuccess = false;

				// A failed connection still counts as success when activation codes are already
				// stored, so existing charts stay usable.
				if (accountManager.getCodeCount() == 0) {
					toastMessage += " " + resources.getString(R.string.statuscheck_acterror_internet);
					isSuccess = false;
				} else {
					toastMessage += " " + resources.getString(R.string.statuscheck_noupdatesapplied);
					isSuccess = true;
				}

				Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
				finishWithResult(isSuccess);
				break;
			default:
				showErrorDialog(inputMessage.what);
				break;
			}
		} else if(checkState == CheckState.StCheckNetwork) {
			switch (inputMessage.what) {
				case 0:
					// Network result
					String tariffData = inputMessage.getData().getString("CheckData");
					String[] tariffLines = { };
					if (tariffData != null) {
						tariffLines = tariffData.split("\n");
					}

					if (tariffLines.length == 0) {
						Toast.makeText(getApplicationContext(), resources.getString(R.string.statuscheck_acterror_servererror), Toast.LENGTH_LONG)
								.show();
					} else {

						// Read files
						int numFiles = Integer.valueOf(tariffLines[0]);

						if (numFiles == 1) {
							pendingCount += numFiles;
							int lineIdx = 1;
							String tName = tariffLines[lineIdx];

							File onDisk = new File(ActivationManager.getInstance().getNetworkPath(appContext, false), tName);
							boolean localExists = onDisk.exists();
							long localModified = onDisk.lastModified();
							long remoteModified = Long.valueOf(tariffLines[lineIdx + 1]) * 1000;

							if (isNameWithinDir(tName) && (localExists == false || (localExists == true && localModified < remoteModified))) {
								DownloadItem newItme = new DownloadItem();
								newItme.productName = "";
								newItme.productId = 899000;
								newItme.fileType = 2;
								newItme.fileName = tName;
								newItme.fileSize = Long.valueOf(tariffLines[lineIdx + 2]);
								newItme.bytesDone = 0;
								newItme.state = FileState.FILEUPDATE;

								File tmpFile = new File(ActivationManager.getInstance().getNetworkPath(appContext, false),
										newItme.fileName + ".tmp");
								if (tmpFile.exists()) {
									if (tmpFile.length() > newItme.fileSize) {
										tmpFile.delete();
										newItme.state = FileState.FILENEW;
									} else {
										newItme.state = FileState.FILEINCOMPLETE;
										newItme.bytesDone = tmpFile.length();
									}
								} else if (!localExists) {
									newItme.state = FileState.FILENEW;
								}

								files.add(newItme);

								// A running network load is cancelled because its file is about to
								// be replaced.
								if(WaterwayNetwork.createFromContext(this).isLoading()) {
									WaterwayNetwork.createFromContext(this).cancelLoading();
								}
							}
						}
					}
					break;
			}

			// Every network result, error codes included, ends here: offer the queue, or finish
			// successfully.
			if (files.size() > 0) {
				scheduleDownloadDialog(pendingCount);
			} else {
				finishWithResult(true);
			}
		} else if(checkState == CheckState.StGetFile) {
			// Code 99 only updates progress; every other code ends the current item, successfully
			// or not.
			int msgCode = inputMessage.what;
			DownloadItem currentFile = files.get(currentFileIndex);
			if (msgCode == 99) {
				int curProgress = fileProgress.getProgress();
				Bundle msgData = inputMessage.getData();
				String progressText = resources.getString(R.string.statuscheck_updateprogress) + ":";
				int newProgress = 0;

				if (msgData == null) {
					progressText += " " + DisplayUtils.formatByteSize(currentFile.fileSize);
				} else {
					long curKb = msgData.getLong("total");
					// Progress counts earlier bytes plus bytes received now: 40 MB resumed plus 10
					// MB of a 100 MB file gives 50. It is applied only when it grows, so repeated
					// or lower values are ignored.
					newProgress = (int) Math.round((float) (currentFile.bytesDone + curKb) / currentFile.fileSize * 100);
					if (newProgress > curProgress) {
						progressText += " " + DisplayUtils.formatByteSize(currentFile.bytesDone + curKb) + " / "
								+ DisplayUtils.formatByteSize(currentFile.fileSize);
					}
				}

				if (newProgress > curProgress) {
					fileProgress.setProgress(newProgress);
					updateText.setText(progressText);
				}
			} else {
				MediaFile outputPath = downloadDir(currentFile);
				final MediaFile tmpFile = new MediaFile(outputPath, currentFile.fileName + ".tmp");
				if (msgCode == 0) {					
					final MediaFile destFile = new MediaFile(outputPath, currentFile.fileName);
					// The .tmp becomes the final file only when its length matches fileSize
					// exactly; a shorter one stays for resuming on the next run, and a failed
					// rename deletes it.
					if (tmpFile.exists2() && tmpFile.length2() == currentFile.fileSize) {
						final boolean result = tmpFile.rename(destFile);
						if (!result) {
							Log.e("dlcheck", "Error! renameWithinSameDirectory() failed for: "+tmpFile.toString()+" to "+destFile.toString()+". Deleting tmpfile");
							tmpFile.delete2();
						}
					}

					// After the network file is replaced, the waterway network is rebuilt from its
					// path.
					if(currentFile.productId == 899000 && currentFile.fileType == 2) {
						WaterwayNetwork.recreate(ActivationManager.getInstance().getNetworkPath(this, true), null);
					}
				}
				
				// Failed items also advance the index, so one bad file does not stop the rest of
				// the queue.
				currentFileIndex++;
				if (aborted == false && currentFileIndex < files.size()) {
					runCheckState();
				} else {
					if (aborted == true) {
						statusText.setText(resources.getString(R.string.statuscheck_aborted));
					} else {
						statusText.setText(resources.getString(R.string.statuscheck_alluptodate));
					}
					updateText.setText(resources.getString(R.string.statuscheck_loadingcharts));

					finishWithResult(true);
				}
			}
		}
	}

	/**
	 * Runs r only when setupLayout has succeeded; otherwise setupLayout has already finished the
	 * activity.
	 */
	private void runWhenReady(Runnable r) {
		if (setupLayout()) {
			r.run();
		}
	}

	/**
	 * Returns false after finishing the activity when there is no network, or when ServerClient
	 * cannot be built. Offline counts as success if cached data is used or a user/app pair is
	 * stored. It also creates handler, chartChecker and the cancel button wiring that the rest of
	 * the flow depends on.
	 */
	private boolean setupLayout() {
		(new MediaFile(storageManager.getChartDir(), "User")).isValid();
		if (!DisplayUtils.isNetworkConnected(this)) {
			boolean isSuccess = useCachedData || !accountManager.getStoredValue(getPackageName(), deviceInfo.toFormattedId()).equals("");

			Toast.makeText(getApplicationContext(), resources.getString(R.string.statuscheck_nointernet), Toast.LENGTH_LONG).show();
			finishWithResult(isSuccess);
			return false;
		}

		setContentView(R.layout.activity_status_check);

		// get reference to the ImageView
		final ImageView iv = (ImageView) findViewById(R.id.imageView1);

		// set title showing marine or marine+
		TextView tvAppName = (TextView) findViewById(R.id.tvApp_name);
		// The stored app id is keyed by a different device id than the "userId_appId" pair, and
		// falls back to the resource app id.
		int appId = accountManager.getStoredInt(getPackageName(), DeviceId.getDeviceId2(this), getResources().getInteger(R.integer.appid));

		if (appId == 69633 || appId == 102403) { // marine+
			tvAppName.setText("WinGPS Marine+");
		} else if (appId == 69632 || appId == 102402) { // marine
			tvAppName.setText("WinGPS Marine");
		}

		totalProgress = (ProgressBar) findViewById(R.id.progressBar2);
		totalProgress.setVisibility(View.GONE);
		fileProgress = (ProgressBar) findViewById(R.id.progressBar1);
		fileProgress.setVisibility(View.GONE);
		statusText = (TextView) findViewById(R.id.tvCheckFiles);
		updateText = (TextView) findViewById(R.id.tvCheckUpdates);
		updateText.setVisibility(View.GONE);

		cancelButton = (Button) findViewById(R.id.buttonChDlCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				cancelCheck();
			}

		});
		cancelButton.setVisibility(View.GONE);

		// Replies from ServerClient and LicenseChecker are delivered through this handler into
		// MessageHandlerCallback.
		handler = new Handler(new MessageHandlerCallback());

		checkState = CheckState.StCheck;
		gPlayChecker = null;
		chartChecker = null;
		// Either exception leaves chartChecker null, which the check below turns into a failed
		// finish.
		try {
			chartChecker = new ServerClient(this, handler);
		} catch (GeometryException e) {
			Log.d("StatusCheck", "Base64DecoderException: " + e.getMessage());
		} catch (IOException e) {
			Log.d("StatusCheck", "IOException: " + e.getMessage());
		}

		if (chartChecker == null) {
			Toast.makeText(getApplicationContext(), resources.getString(R.string.statuscheck_acterror_unknownerror), Toast.LENGTH_LONG).show();
			finishWithResult(false);
			return false;
		}

		// The orientation lock lasts until finishWithResult releases it.
		DisplayUtils.applyOrientationLock(this);
		return true;
	}

	/**
	 * ORs the region flags of every stored activation code; a network download is needed when that
	 * combined value is positive and the network setting is on.
	 */
	private boolean needsNetworkCheck() {
		int numCodes = accountManager.getCodeCount();
		boolean hasNetwork = false;
		if (numCodes > 0) {
			ActivationCode tmpCode = new ActivationCode();
			int loadedUserRegions = 0;
			for (int i = 0; i < numCodes; i++) {
				accountManager.loadActivationCode(i, tmpCode);
				loadedUserRegions |= RegionFlags.findFlags(tmpCode.productId, tmpCode.moduleId);
			}

			boolean loadWwNetwork = AppSettings.getInstance().isLoadWwNetwork();
			if(loadedUserRegions > 0 && loadWwNetwork) {
				hasNetwork = true;
			}
		}

		return hasNetwork;
	}

	/**
	 * Accepts only relative names with no ".." segment, splitting on both slash kinds: "a/b"
	 * passes, while "a/../b", "/a" and "\a" fail, and "..a" passes because it is not a whole
	 * segment.
	 */
	private static boolean isNameWithinDir(String name) {
		if (name == null || name.length() == 0 || name.startsWith("/") || name.startsWith("\\") || new File(name).isAbsolute()) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Called from the download dialog's Yes button; it shows both progress bars and starts the
	 * StGetFile loop at the current index.
	 */
	private void startDownload() {
		if (files.size() > 0) {
			totalProgress.setVisibility(View.VISIBLE);
			fileProgress.setVisibility(View.VISIBLE);

			checkState = CheckState.StGetFile;
			runCheckState();
		}
	}

	/**
	 * With a caller selection it always returns RESULT_OK and carries the outcome in "Success";
	 * otherwise success opens MainActivity and failure just closes this screen.
	 */
	protected void finishWithResult(boolean isSuccess) {
		// Return the result to the caller when started with a chart set selection
		DisplayUtils.unlockOrientation(this);
		if (hasCsResult) {
			Intent result = new Intent();
			result.putExtra("Success", isSuccess);
			result.putExtra("Data", resultData);

			setResult(RESULT_OK, result);
		} else {
			if(isSuccess) {
				startActivity(new Intent(this, MainActivity.class));
			}
		}
		finish();
	}

	/**
	 * The dialog waits for the SD card choice, so its space figures refer to the chosen folder.
	 */
	private void scheduleDownloadDialog(final int count2) {
		ChartStorage.initialize(this).askUseSdcard(new Runnable() {
			@Override
			public void run() {
				showDownloadDialog(count2);
			}
		});
	}

	/**
	 * Offers the queued files, or warns when they will not fit. Cancelling or declining still
	 * finishes successfully.
	 */
	private void showDownloadDialog(final int count) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(resources.getString(R.string.statuscheck_download_title));

		boolean onlyNewFiles = true;
		String message;
		int warning=0;

		long requiredSize = 0;
		// Needed bytes skip what resumable items already have: a new 50 MB file plus an 80 MB file
		// with 30 MB done needs 100 MB.
		for (DownloadItem updateFile : files) {
			requiredSize += updateFile.fileSize;
			if(updateFile.state==FileState.FILEINCOMPLETE)requiredSize-=updateFile.bytesDone;
			if (updateFile.state == FileState.FILEUPDATE) {
				onlyNewFiles = false;
			}
		}

		long freeSize = DisplayUtils.getAvailableBytes(DisplayUtils.resolveExternalFilesDir(this));
		String sizeString = DisplayUtils.formatByteSize(requiredSize);
		// When the queue does not fit, only OK is offered, and it finishes without downloading.
		if (requiredSize >= freeSize) {
			warning=1;
			message = String.format(resources.getString(R.string.statuscheck_download_warning), sizeString, DisplayUtils.formatByteSize(freeSize));
		} else if (onlyNewFiles) {
			// When all the reported files are queued, the message is "new"; otherwise it reports
			// how many are missing. Items that resume from a .tmp do not count as updates here.
			if (files.size() == count) {
				message = String.format(resources.getString(R.string.statuscheck_download_new), sizeString);
			} else {
				message = String.format(resources.getString(R.string.statuscheck_download_missing), String.valueOf(files.size()), sizeString);
			}
		} else {
			message = String.format(resources.getString(R.string.statuscheck_download_updates), String.valueOf(files.size()), sizeString);
		}

		builder.setMessage(message);

		if (warning!=0) {
			builder.setPositiveButton(resources.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishWithResult(true);
				}
			});
		} else {
			builder.setPositiveButton(resources.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDownload();
				}
			});

			builder.setNegativeButton(resources.getString(R.string.button_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishWithResult(true);
				}
			});
		}

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finishWithResult(true);
			}

		});

		if (isFinishing() == false)
			builder.show();
	}

	/**
	 * Maps a result code to a message and sometimes moves checkState, because the OK listener
	 * treats any state other than StCheck and GPlay as success. For example, code 97 during
	 * authentication with a stored pair moves to tides or charts, so OK opens the app with its
	 * stored data.
	 */
	private void showErrorDialog(int errorCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Resources res = getResources();

		builder.setTitle(res.getString(R.string.statuscheck_acterror_title));

		String errorMessage = "";

		// Stored in the field because the OK listener reads it only after this method has
		// returned.
		this.errorCode = errorCode;
		switch (errorCode) {
		case -7: // Unknown product
			errorMessage = res.getString(R.string.statuscheck_acterror_unknownproduct);

			break;
		case -8:
		case -6:
		case -5:
		case -4:
		case 11:
			errorMessage = res.getString(R.string.statuscheck_acterror_servererror);
			break;
		case 97:
			ActivationManager tmpAccountManager = ActivationManager.getInstance();
			if (checkState == CheckState.StCheck
					&& !accountManager.getStoredValue(getPackageName(), deviceInfo.toFormattedId()).equals("")) {
				int appId = tmpAccountManager.getStoredInt(getPackageName(), DeviceId.getDeviceId2(this),
						getResources().getInteger(R.integer.appid));

				if (appId == 69633 || appId == 102403) {
					// Marine+
					checkState = CheckState.StCheckTides;
				} else {
					checkState = CheckState.StCheckCharts;
				}
			}

			errorMessage = res.getString(R.string.statuscheck_noconnection);
			break;

		case 19:
			errorMessage = res.getString(R.string.statuscheck_acterror_chartsubexpired);
			break;

		case 1:
			if (checkState == CheckState.StCheck) {
				errorMessage = res.getString(R.string.statuscheck_acterror_actnotallowed);
			} else {
				errorMessage = res.getString(R.string.statuscheck_acterror_chartactnotallowed);
			}
			break;

		case 4: // Unknown user
			errorMessage = res.getString(R.string.statuscheck_connect_unknownuser);
			break;

		case 6:
			if (checkState == CheckState.StCheck) {
				errorMessage = res.getString(R.string.statuscheck_acterror_notactivated);
			} else {
				errorMessage = res.getString(R.string.statuscheck_acterror_chartnotactivated);
			}
			break;

		case 10: // No results
			errorMessage = res.getString(R.string.statuscheck_acterror_noresults);
			break;

		case 12:
			errorMessage = res.getString(R.string.statuscheck_acterror_chartnotfound);
			break;

		case 13: // Activation blocked
			errorMessage = res.getString(R.string.statuscheck_acterror_actblocked);
			break;

		case 7: // License expired
			errorMessage = res.getString(R.string.statuscheck_acterror_licenseexpired);
			break;

		case 2111: // Fall through
		case 2112:
			errorMessage = res.getString(R.string.statuscheck_acterror_unknownproduct);

			// These codes, and every code from 3000 up, remove the stored key for this package.
			accountManager.removeKey(getPackageName());

			break;
		case 3257:
			errorMessage = res.getString(R.string.statuscheck_noconnection);

			// Without a stored pair a different no-connection text is shown; with one, the state
			// returns to StCheck, so OK finishes with failure.
			if (accountManager.getStoredValue(getPackageName(), deviceInfo.toFormattedId()).equals("")) {
				errorMessage = res.getString(R.string.statuscheck_noconnection2);
			} else {
				checkState = CheckState.StCheck;
			}
			break;
		default:
			if (errorCode >= 3000) {
				accountManager.removeKey(getPackageName());
			} else if (checkState == CheckState.StCheck)
			{
				if (!accountManager.getStoredValue(getPackageName(), deviceInfo.toFormattedId()).equals("")) {
					int appId = ActivationManager.getInstance().getStoredInt(getPackageName(), DeviceId.getDeviceId2(this),
							getResources().getInteger(R.integer.appid));

					if (appId == 69633 || appId == 102403) {
						// Marine+
						checkState = CheckState.StCheckTides;
					} else {
						checkState = CheckState.StCheckCharts;
					}
				}
			}

			errorMessage = res.getString(R.string.statuscheck_acterror_unknownerror);
			break;
		}

		builder.setMessage(errorMessage);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Handle specific actions
				boolean success = true;

				// Code 4 logs the user out and reopens the account screen; its result comes back
				// through onActivityResult case 5.
				switch (StatusCheckActivity.this.errorCode) {
				case 4: // Show user account screen
					accountManager.logout();
					Intent intent = new Intent(appContext, UserAccountActivity.class);
					intent.putExtra("UACancelable", true);
					startActivityForResult(intent, 5);
					break;
				default: // Finish activity
					success = !(checkState == CheckState.StCheck || checkState == CheckState.GPlay);
					finishWithResult(success);
					break;
				}

			}
		});

		if (isFinishing() == false)
			builder.show();
	}

	/**
	 * Offered for expired sets: the lite choice continues with success, and purchase opens the
	 * purchase screen with request code 14.
	 */
	private void showExpiredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Resources res = getResources();

		builder.setTitle(res.getString(R.string.statuscheck_acterror_applicexpiredtitle));

		String errorMessage = "";
		errorMessage = res.getString(R.string.statuscheck_acterror_applicexpired);

		builder.setMessage(errorMessage);

		builder.setPositiveButton("Lite", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Handle specific actions
				finishWithResult(true);
			}
		});

		builder.setNegativeButton(res.getString(R.string.statuscheck_purchase), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Handle specific actions
				openPurchase();
			}
		});

		if (isFinishing() == false)
			builder.show();
	}

	private void openPurchase() {
		startActivityForResult(new Intent(this, IabActivity.class), 14);
	}

	// **************************************
	// Downloader
	// **************************************

	private enum FileState {
		/**
		 * FILENEW downloads from zero, FILEINCOMPLETE resumes from bytesDone, and FILEUPDATE
		 * replaces an older local copy.
		 */
		FILENEW, FILEINCOMPLETE, FILEUPDATE
	};

	private enum CheckState {
		/**
		 * The states run in this order, though tides and network are skipped for some app ids and
		 * settings, and GPlay runs only on a fresh start.
		 */
		GPlay, StCheck, StCheckTides, StCheckNetwork, StCheckCharts, StGetFile
	};

	/**
	 * The folder a download is written to: tides (product 899000, file type 1) and the network
	 * (other 899000 files) have their own folders, charts go to the chart folder.
	 */
	private MediaFile downloadDir(DownloadItem item) {
		MediaFile outputPath;
		
		// Used both for the resume offset and for the final rename, so both look in the same
		// folder.
		if (item.productId == 899000) {
			if(item.fileType == 1) {
				outputPath = new MediaFile(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/tides/"));
			} else {
				outputPath = new MediaFile(new File(ActivationManager.getInstance().getNetworkPath(appContext, false)));
			}
		} else {
			outputPath = storageManager.getChartDir();
		}
		return outputPath;
	}

	/**
	 * One queued download. fileType is 1 for tides, 2 for the network and the subset id for
	 * charts; bytesDone is the .tmp length found when the item was queued.
	 */
	private class DownloadItem {
		String productName;
		int productId;
		int fileType;
		String fileName;
		long fileSize;
		FileState state;
		long bytesDone;
	}

	private class MessageHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			handleCheckMessage(msg);
			// Every message is consumed here, so the handler does no further processing of it.
			return true;

		}

	}
	
}
