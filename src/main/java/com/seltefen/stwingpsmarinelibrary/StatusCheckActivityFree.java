/*
 * Runs the startup chart sync before the main screen opens. It asks for permissions, gets the
 * account credentials, and asks the server which chart files this account may have. It can then
 * add one waterway network file, asks the user to confirm the download, and fetches the files one
 * at a time into ".tmp" files before launching MainActivity. Every ServerClient request answers
 * asynchronously through a Handler into handleMessage3, which reads the reply according to
 * checkState. So checkState, downloadItems and currentIndex form the shared state that carries the
 * flow from one request to the next. initViews must succeed before any request, because it creates
 * the views, the Handler and checkTask.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltefen.chart.ChartStorage;
import com.seltefen.purchase.ActivationManager;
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
import java.util.Iterator;

public class StatusCheckActivityFree extends Activity {

    /**
     * Which server request is outstanding. handleMessage3 uses it to decide how to read the next
     * reply, and runCurrentStep uses it to decide which request to send.
     */
    private enum CheckState {StCheckPem, StCheck, StCheckNetwork, StGetFile}
    /**
     * FILENEW means neither the target nor a usable ".tmp" file exists. FILEINCOMPLETE means a
     * ".tmp" file no larger than fileSize exists and downloading resumes after it. FILEUPDATE
     * means the target exists but is smaller than the listed size and there is no ".tmp" file.
     */
    private enum FileState {FILENEW, FILEINCOMPLETE, FILEUPDATE}

    /**
     * Changed only on the UI thread, by the step methods and the reply handler, so it always
     * matches the request whose reply comes next.
     */
    private CheckState checkState;
    ChartStorage preferences;
    /**
     * Mirrors the stored denied flag. It is set to true when the storage permission is refused and
     * to false when it is granted, exactly as preferences.setStorageDenied is called.
     */
    private boolean storagePermitted;
    private boolean locationPermitted;

    private ProgressBar totalProgress;
    private ProgressBar fileProgress;
    private TextView statusText;
    private TextView detailText;
    private Button cancelButton;
    /**
     * Set by the cancel button or by confirming the back dialog. The download loop checks it
     * between files and after each skipped file.
     */
    private boolean aborted;

    /**
     * One file to fetch. It is built from a server reply and consumed in list order by
     * runCurrentStep and by the StGetFile branch of handleMessage3.
     */
    private class DownloadItem {
      /**
       * For chart files this holds the activation code string of their group, which is passed as
       * the folder to requestFileDownload. It is empty for the network file.
       */
      public String folder;
      public long fileSize;
      /**
       * Length of the existing ".tmp" file when the state is FILEINCOMPLETE, and 0 otherwise. It
       * is subtracted from fileSize to get the bytes still to fetch.
       */
      public long downloadedBytes;
      public String fileName;
      public FileState state;
	  public int pid;
	  public int moduleId;
    }

    /**
     * Index into downloadItems of the file being fetched. It is reset to 0 after the check reply
     * and only moves forward.
     */
    private int currentIndex;
    /**
     * Number of files the server listed, including files that are already current or are rejected
     * by isInsideFolder. showDownloadDialog compares it with the queue size.
     */
    private int totalFiles;

    /**
     * Returning true tells Handler the message is consumed, so no other handling runs after
     * handleMessage3.
     */
    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            handleMessage3(msg);
            return true;
        }
    }
    /**
     * Recreated by each initViews call and handed to ServerClient, which posts its replies through
     * it.
     */
    private Handler handler;
    private Context appContext;
    private ServerClient checkTask;
    /**
     * Filled by the StCheck reply and possibly extended by the StCheckNetwork reply. It is then
     * walked from currentIndex to the end.
     */
    ArrayList<DownloadItem> downloadItems;

    private String username;
    private String password;
	private int pid;
	private int moduleId;
    private MediaFile chartDir;
    private ActivationManager chartStore;

    /**
     * Holds the code last passed to showError, because the OK listener reads this field after the
     * method has returned.
     */
    private int errorCode;
    private Resources resources;

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if(requestCode == 5) {
            if(resultCode == RESULT_OK) {
                String[] result = data.getStringArrayExtra("UAResult");
                // Both entries must be non-empty. Otherwise the screen is shown again, so the
                // check cannot go on without credentials.
                if(result.length == 2 && result[0].length() != 0 && result[1].length() != 0) {
                    // Data OK
                    username = result[0];
                    password = result[1];
                    chartStore.saveCredentials(username, password);
                    checkState  = CheckState.StCheck;
                    runCurrentStep();
                } else {
                    Toast toast = Toast.makeText(this, resources.getString(ResourceIds.StringIds.statuscheck_userpassempty), Toast.LENGTH_LONG);
                    toast.show();
                    // show dialog again
                    Intent intent = new Intent(this, UserAccountActivity.class);
                    // Reopened without "UACancelable", unlike the calls in startCheck and
                    // showError, which pass false.
                    startActivityForResult(intent, 5);
                }
            } else {
                // Cancelling the credentials screen ends the check without opening MainActivity.
                finishCheck(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it asks for confirmation. Choosing yes calls abort, which
        // cancels the task and sets the flag but does not finish the activity itself.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(resources.getString(ResourceIds.StringIds.statuscheck_stopupdate_title));
        alertDialog.setMessage(resources.getString(ResourceIds.StringIds.statuscheck_stopupdate_msg));
        alertDialog.setPositiveButton(resources.getString(ResourceIds.StringIds.button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                abort();
            }
        });
        alertDialog.setNegativeButton(resources.getString(ResourceIds.StringIds.button_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // just exit the dialog
            }
        });

        // The dialog is not shown once the activity is already finishing.
        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aborted = false;
        appContext = getApplicationContext();
        this.resources = this.getResources();
        preferences = ChartStorage.initialize(this);
        // The stored flags are read before ensurePermissions, so a refusal saved earlier is passed
        // on to the permission check.
        storagePermitted = preferences.isStorageDenied();
        locationPermitted = preferences.isLocationDenied();
        // The check starts only through the Runnable given here. onCreate itself sends no request.
        ensurePermissions();
    }

    /**
     * Reads pid and moduleId from integer resources, then prepares the activation store. It then
     * builds the views and either asks for credentials or starts the check straight away.
     */
    private void startCheck() {
        pid = resources.getInteger(ResourceIds.IntegerResources.pid);
        moduleId = resources.getInteger(ResourceIds.IntegerResources.module);

        chartStore = ActivationManager.getInstance();
        chartStore.init(appContext);

        // initViews has already finished the activity when it returns false, so nothing more may
        // run here.
        if(!initViews()) {
            return;
        }

        String tmpValue1 = chartStore.getEmail();
        String tmpValue2 = chartStore.getPassword();
        // With no stored e-mail or no stored password, the credentials screen opens. Its result
        // comes back through onActivityResult with request code 5.
        if(tmpValue1.length() == 0 || tmpValue2.length() == 0) {
            Intent intent = new Intent(this, UserAccountActivity.class);
            intent.putExtra("UACancelable", false);
            startActivityForResult(intent, 5);
        } else {
            username = tmpValue1;
            password = tmpValue2;
            beginCheck();
        }
    }

    /**
     * Passes startCheck as the Runnable to StatusCheckActivity.checkLocationPermission, together
     * with the two stored denied flags.
     */
    private void ensurePermissions() {
        StatusCheckActivity.checkLocationPermission(this, new Runnable() {
            @Override
            public void run() {
                startCheck();
            }
        },storagePermitted,locationPermitted);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 114: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storagePermitted = false;
                    preferences.setStorageDenied(false);
                    ensurePermissions();
                } else {
                    storagePermitted = true;
                    preferences.setStorageDenied(true);
                    ensurePermissions();
                }
                break;
            }
            case 115: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermitted = false;
                    preferences.setLocationDenied(false);
                    ensurePermissions();
                } else {
                    locationPermitted = true;
                    preferences.setLocationDenied(true);
                    ensurePermissions();
                }
                break;
            }
            // Code 120 carries several permissions at once. Each result is matched by name: either
            // storage permission updates the storage flag, and fine location updates the location
            // flag.
            case 120: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                ||
                                permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                ) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                storagePermitted = false;
                                preferences.setStorageDenied(false);
                            } else {
                                storagePermitted = true;
                                preferences.setStorageDenied(true);
                            }
                        } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                locationPermitted = false;
                                preferences.setLocationDenied(false);
                            } else {
                                locationPermitted = true;
                                preferences.setLocationDenied(true);
                            }
                        }
                    }
                    // Runs whether or not any results arrived, so the permission flow always
                    // continues.
                    ensurePermissions();
                } else {
                    ensurePermissions();
                }
                break;
            }
        }
    }

    /**
     * checkTask can be null when initViews failed to create it, so the null check avoids a crash
     * here.
     */
    private void abort()
    {
        if(checkTask != null) {
            checkTask.cancelTask();
        }
        aborted = true;
    }

    /**
     * Always starts with the access request. The file list and the download queue both come from
     * its reply.
     */
    private void beginCheck()
    {
        checkState = CheckState.StCheck;
        runCurrentStep();
    }

    /**
     * Sends the one request that matches checkState. The reply then arrives later in
     * handleMessage3, which calls back here for the next file. Any request that does not return 0
     * ends the check without opening MainActivity.
     */
    private void runCurrentStep()
    {
        // Stays at -1 when no branch matches, for example in StCheckPem, so that case also ends
        // the check as an error.
        int error = -1;

        if(checkState == CheckState.StCheck) {
            String code = chartStore.getCodeKey(pid, moduleId);
            error = checkTask.requestFileAccess(username, password, pid, moduleId, code);
        } else if(checkState == CheckState.StGetFile) {
            // Free space on the external files directory in bytes, which is compared directly with
            // the file byte sizes below.
            long availableMB = DisplayUtils.getAvailableBytes(DisplayUtils.resolveExternalFilesDir(this));

            DownloadItem item = downloadItems.get(currentIndex);

            long toDownload = item.fileSize;
            if(item.state == FileState.FILEINCOMPLETE) {
                toDownload -= item.downloadedBytes;
            }

            // skip all files that are too large to store
            while (toDownload >= availableMB) {
                ++currentIndex;
                if (aborted == false && currentIndex < downloadItems.size()) {
                    item = downloadItems.get(currentIndex);

                    toDownload = item.fileSize;
                    if(item.state == FileState.FILEINCOMPLETE) {
                        toDownload -= item.downloadedBytes;
                    }
                    continue;
                }

                if(aborted) {
                    statusText.setText(resources.getString(ResourceIds.StringIds.statuscheck_aborted));
                } else {
                    statusText.setText(resources.getString(ResourceIds.StringIds.statuscheck_alluptodate));
                }
                detailText.setText(resources.getString(ResourceIds.StringIds.statuscheck_loadingcharts));
                finishCheck(true);
                return;
            }


            fileProgress.setProgress(0);
            // The overall bar shows the files done before this one. For example, index 2 of 8
            // queued files gives 2/8 × 100 = 25.
            totalProgress.setProgress(Math.round(((float)currentIndex / (float)downloadItems.size()) * 100.0f));
            String statusStr = resources.getString(ResourceIds.StringIds.statuscheck_update) + ": " + String.valueOf(currentIndex + 1) + " / " + String.valueOf(downloadItems.size());
            statusText.setText(statusStr);
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(resources.getString(ResourceIds.StringIds.statuscheck_updateprogress) + ":");
            cancelButton.setVisibility(View.VISIBLE);

            MediaFile destFile = new MediaFile(chartDir,item.fileName + ".tmp");
            long tmpSize = 0;
            // tmpSize stays 0, so the transfer starts at the beginning, when no .tmp file exists
            // or its length equals fileSize.
            if(destFile.exists2() && destFile.length2() != item.fileSize) {
                tmpSize = destFile.length2();
            }
            // Items with pid 899000 and module 2 are fetched with requestWebDownload. All others
            // go through requestFileDownload, which also gets the activation store and the folder.
            if (item.pid == 899000 && item.moduleId == 2) {
                error = checkTask.requestWebDownload(item.pid, item.moduleId, item.fileName, tmpSize);
            } else {
                error = checkTask.requestFileDownload(chartStore, item.pid, item.moduleId, item.folder, item.fileName, tmpSize);
            }
        } else if(checkState == CheckState.StCheckNetwork) {
            Log.d("StCheck", "mChartCheckState == StCheckNetwork");
            // ensure destination path is there:
            File check = new File(ActivationManager.getInstance().getNetworkPath(appContext,false));
            check.mkdirs();
            error = checkTask.requestGwd();
        }

        // A request that could not be sent is shown as an unknown error, and the check ends
        // without opening MainActivity.
        if(error != 0) {
            Toast toast = Toast.makeText(getApplicationContext(), resources.getString(ResourceIds.StringIds.statuscheck_acterror_unknownerror), Toast.LENGTH_LONG);
            toast.show();
            finishCheck(false);
        }
    }

    /**
     * Takes every ServerClient reply and reads msg.what according to checkState. 0 means success,
     * 99 is a download progress report in StGetFile, and other values are error codes.
     */
    private void handleMessage3(Message msg) {
        if(checkState == CheckState.StCheckPem) {
            final int msgcode = msg.what;

            // A successful reply in StCheckPem moves on to the access request, unless abort was
            // requested in the meantime.
            if(msgcode == 0) {
                checkState = CheckState.StCheck;
                if(!aborted) {
                    runCurrentStep();
                }
            } else {
                showError(msgcode);
            }
        }
        else if(checkState == CheckState.StCheck) {
            final int msgcode = msg.what;

            if(msgcode == 0) {
                Bundle b = msg.getData();
                String checkData = b.getString("CheckData");
                // A missing "CheckData" string is treated like an empty reply and falls into the
                // server-error exit below.
                String[] split = checkData != null ? checkData.split("\n") : new String[0];

                // A valid reply needs at least the header line and the group count line.
                if(split.length < 2) {
                    Toast toast = Toast.makeText(getApplicationContext(), resources.getString(ResourceIds.StringIds.statuscheck_acterror_servererror), Toast.LENGTH_LONG);
                    toast.show();
                    finishCheck(false);
                    return;
                }

                int groupcount = Integer.valueOf(split[1]);
                int idx = 2;

                totalFiles = 0;
                // A single ActivationCode object is reused for every group. productId and moduleId
                // always come from this activity's resources, not from the reply.
                ActivationManager.ActivationCode code = new ActivationManager.ActivationCode();
                downloadItems = new ArrayList<DownloadItem>();

                ArrayList<String> files = new ArrayList<String>();
                for(int i = 0; i < groupcount; ++i) {
                    files.clear();
                    int appid = Integer.valueOf(split[idx + 0]);
                    int licenceid = Integer.valueOf(split[idx + 1]);

                    code.productId = pid;
                    code.moduleId = moduleId;
                    code.code = split[idx + 2];
                    // The code is stored only when the store has none yet for this pid and
                    // moduleId, so a later group never replaces a saved code.
                    if (chartStore.indexOfCode(code.productId, code.moduleId) == -1 ) {
                        chartStore.saveActivationCode(code);
                    }
                    int filecount = Integer.valueOf(split[idx + 3]);
                    totalFiles += filecount;
                    idx += 4;
                    // Each file takes three lines: name, exact byte size, and a size in thousands
                    // of bytes that decides whether the file is current. idx moves on by 3 on
                    // every path, so a rejected name does not shift the lines that follow.
                    for(int file = 0; file < filecount; ++file) {
                        String filename = split[idx + 0];
                        // Names that resolve outside the app's files directory are neither queued
                        // nor saved with the group's file list.
                        if(!isInsideFolder(appContext.getFilesDir(), filename)) {
                            idx += 3;
                            continue;
                        }
                        files.add(filename);

                        MediaFile check = new MediaFile(chartDir,filename);
                        boolean exists = check.exists2();
                        long filesize = check.length2();
                        // A listed value of 1500 gives 1,500,000 bytes. A local file of 1,499,999
                        // bytes is smaller, so it is queued, while a file of 1,500,000 bytes or
                        // more counts as current.
                        long chunkedsize = Long.valueOf(split[idx + 2]) * 1000;
                        if(exists == false || (exists == true && filesize < chunkedsize)) {
                            DownloadItem item = new DownloadItem();
                            item.folder = code.code;
                            item.pid = code.productId;
                            item.moduleId = code.moduleId;
                            item.fileName = filename;
                            item.fileSize = Long.valueOf(split[idx + 1]);
                            item.downloadedBytes = 0;
                            item.state = FileState.FILEUPDATE;

                            // A ".tmp" file larger than the listed size cannot be resumed, so it
                            // is deleted and the file starts from zero. A smaller or equal one is
                            // resumed from its length.
                            MediaFile file2 = new MediaFile(chartDir, item.fileName + ".tmp");
                            if(file2.exists2() == true) {
                                // examine ".tmp" file
                                if(file2.length2() > item.fileSize) {
                                    // delete corrupt tmp file:
                                    file2.delete2();
                                    item.state = FileState.FILENEW;
                                } else {
                                    item.state = FileState.FILEINCOMPLETE;
                                    item.downloadedBytes = file2.length2();
                                }
                            } else {
                                if (exists == false) {
                                    item.state = FileState.FILENEW;
                                }
                            }

                            // Files that exist and are large enough are not queued, but they were
                            // already added to the group's file list above.
                            downloadItems.add(item);
                        }

                        idx += 3;
                    }

                    // store files for that product
                    chartStore.saveFiles(appid, licenceid, files);
                }

                // Reset before either follow-up step, so both the network reply and the download
                // start from the first queued item.
                currentIndex = 0;
                // The network request runs before the dialog, so the network file can join the
                // same queue and the same confirmation.
                if(needsNetworkCheck()) {
                    checkState = CheckState.StCheckNetwork;
                    runCurrentStep();
                } else {
                    if(downloadItems.size() > 0) {
                        showDownloadDialog(totalFiles);
                    } else {
                        finishCheck(true);
                    }
                }
            }
            else if(msgcode == -1) {
                String status = resources.getString(ResourceIds.StringIds.statuscheck_acterror_connect);
                boolean startApp = false;

                if(chartStore.getCodeCount() == 0) {
                    status = status + " " + resources.getString(ResourceIds.StringIds.statuscheck_acterror_internet);
                } else {
                    status = status + " " + resources.getString(ResourceIds.StringIds.statuscheck_noupdatesapplied);
                    startApp = true;
                }


                Toast toast = Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG);
                toast.show();
                finishCheck(startApp);
            }
            else {
                showError(msgcode);
            }
        }
        else if(checkState == CheckState.StGetFile) {
            // Reads the item at currentIndex, so currentIndex must not change while a download for
            // this item is running.
            final int msgcode = msg.what;
            DownloadItem item = downloadItems.get(currentIndex);

            // Code 99 is progress only. It updates the display and leaves currentIndex and the
            // files unchanged.
            if(msgcode == 99) {
                int percentage = fileProgress.getProgress();

                int percentage2;
                Bundle data = msg.getData();

                String statusStr = resources.getString(ResourceIds.StringIds.statuscheck_updateprogress) + ":";
                if (data != null) {
                    long size = data.getLong("total");
                    // "total" is the number of bytes received in this transfer, added to the
                    // resumed part. For example, 400 resumed plus 100 received, with a fileSize of
                    // 1000, gives 50 percent.
                    percentage2 =  (int)Math.round(((float)(item.downloadedBytes+size) / (float)item.fileSize) * 100.0f);
                    if (percentage2 > percentage) {
                        statusStr = statusStr + " " +
                                    DisplayUtils.formatByteSize(item.downloadedBytes + size) + " / " +
                                    DisplayUtils.formatByteSize(item.fileSize);
                    }
                } else {
                    percentage2 = 0;
			        statusStr = statusStr + " " + DisplayUtils.formatByteSize(item.fileSize);
                }
                
                // The bar and the text change only when the percentage goes up, so repeated or
                // smaller reports leave them as they are.
                if (percentage2 > percentage) {
                    fileProgress.setProgress(percentage2);
			        detailText.setText(statusStr);
                }
            }
            else {
				// Finds the directory the item was written to. For pid 899000, module 1 uses the
				// tides folder and any other module uses the network path; all other items use
				// chartDir.
				MediaFile file;

				if (item.pid == 899000) {
					if (item.moduleId == 1) {
						file = new MediaFile(new File(DisplayUtils.getExternalFilesDir() + "/seltefen/tides/"));
					} else {
						file = new MediaFile(new File(ActivationManager.getInstance().getNetworkPath(appContext,false)));
					}
				} else {
					file = chartDir;
				}
                                MediaFile destFile = new MediaFile(file,item.fileName + ".tmp");
                
                // Any code other than 99 ends the item. Only 0 promotes the ".tmp" file, and after
                // any other code the queue still moves to the next file.
                if(msgcode == 0) {
                    MediaFile orig = new MediaFile(file,item.fileName);
                
                    // The .tmp file replaces the target only when its length matches the expected
                    // size.
                    if(destFile.exists2() && destFile.length2() == item.fileSize) {
                        // If the rename fails, the ".tmp" file is deleted, so the next run
                        // downloads this file again from the start.
                        if(!destFile.rename(orig)) {
                            Log.e("chartsync","Error! renameWithinSameDirectory() failed for: " + destFile.toString() + " to " + orig.toString() + ". Deleting tmpfile");
                            destFile.delete2();
                        }
                    }
                
                    // After the network file arrives, the network is rebuilt from the path
                    // returned by getNetworkPath(this, true).
                    if (item.pid == 899000 && item.moduleId == 2) {
                        //recreate wwnetwork
						WaterwayNetwork.recreate(
							ActivationManager.getInstance().getNetworkPath(this,true),
							null
						);
                    }
                }
                
                // Moves to the next file. The check ends once the queue is exhausted or abort was
                // requested, and in both cases MainActivity opens.
                ++currentIndex;
                if(aborted == true || currentIndex >= downloadItems.size()) {
					if(aborted) {
						statusText.setText(resources.getString(ResourceIds.StringIds.statuscheck_aborted));
					} else {
						statusText.setText(resources.getString(ResourceIds.StringIds.statuscheck_alluptodate));
					}
					detailText.setText(resources.getString(ResourceIds.StringIds.statuscheck_loadingcharts));
					finishCheck(true);
                }
                else {
                    // get next file
                    runCurrentStep();
                }
                
            }
        }
        else if(checkState == CheckState.StCheckNetwork) {
            // Reads the reply to requestGwd. Whatever the outcome, the chart items queued earlier
            // are still offered in the dialog or the check ends.
            final int msgcode = msg.what;

            if(msgcode == 0) {
                Bundle b = msg.getData();
                String xml = b.getString("CheckData");
                String[] split;
                if (xml != null) {
                    split = xml.split("\n");
                } else {
                    split = new String[0];
                }

                // An empty reply shows a server error but does not stop the flow; only the network
                // file is left out.
                if(split.length == 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), resources.getString(ResourceIds.StringIds.statuscheck_acterror_servererror), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    int count = Integer.valueOf(split[0]);
                    if(count == 1 && isInsideFolder(new File(ActivationManager.getInstance().getNetworkPath(appContext,false)), split[1])) {
                        totalFiles += count;
                        String filename = split[1];
                        File check = new File(ActivationManager.getInstance().getNetworkPath(appContext,false),filename);
                        boolean exists = check.exists();
                        long filesize = check.length();
                        long chunkedsize = Long.valueOf(split[2]) * 1000;
                        // The same "is current" rule and ".tmp" handling as for chart files,
                        // applied to the network directory.
                        if (exists == false || (exists == true && filesize < chunkedsize)) {
                            DownloadItem item = new DownloadItem();
                            item.folder = "";
                            item.pid = 899000;
                            item.moduleId = 2; //network dir
                            item.fileName = filename;
                            item.fileSize = Long.valueOf(split[3]);
                            item.downloadedBytes = 0;
                            item.state = FileState.FILEUPDATE;

                            File file2 = new File(ActivationManager.getInstance().getNetworkPath(appContext,false), item.fileName + ".tmp");
                            if(file2.exists() == true) {
                                // examine ".tmp" file
                                if(file2.length() > item.fileSize) {
                                    // delete corrupt tmp file:
                                    file2.delete();
                                    item.state = FileState.FILENEW;
                                } else {
                                    item.state = FileState.FILEINCOMPLETE;
                                    item.downloadedBytes = file2.length();
                                }
                            } else {
                                if (exists == false) {
                                    item.state = FileState.FILENEW;
                                }
                            }

                            downloadItems.add(item);

                            // if a network has been loaded, reset the loaded state
                            if(WaterwayNetwork.createFromContext(this).isLoading()) {
                                WaterwayNetwork.createFromContext(this).cancelLoading();
                            }
                        }
                    }
                }
            }

            if(downloadItems.size() > 0) {
                showDownloadDialog(totalFiles);
            } else {
                finishCheck(true);
            }
        }
    }

    /**
     * Prepares the screen, the directories, the Handler and the ServerClient. It returns false
     * after it has already called finishCheck, so callers must stop.
     */
    private boolean initViews()
    {
        // Fixes the requested orientation to the one currently shown, chosen from the display
        // rotation, so the screen keeps its orientation for the whole check.
        switch(resources.getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
            break;
            case Configuration.ORIENTATION_PORTRAIT: {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            break;
        }

        ChartStorage storage = ChartStorage.initialize(getApplicationContext());
        chartDir = storage.getChartDir();
        chartDir.isValid();
        // Creates the "seltefen" folder under the external files directory before any download
        // needs it.
        new File(DisplayUtils.resolveExternalFilesDir(this) + "/seltefen/").mkdirs();

        // Without a network the check is skipped and MainActivity opens straight away.
        if(DisplayUtils.isNetworkConnected(this) == false) {
            Toast toast = Toast.makeText(getApplicationContext(), resources.getString(ResourceIds.StringIds.statuscheck_nointernet), Toast.LENGTH_LONG);
            toast.show();
            finishCheck(true);
            return false;
        }

        setContentView(ResourceIds.LayoutResources.activity_status_check);
        totalProgress = (ProgressBar) findViewById(ResourceIds.Ids.progressBar2);
        totalProgress.setVisibility(View.GONE);
        fileProgress = (ProgressBar) findViewById(ResourceIds.Ids.progressBar1);
        fileProgress.setVisibility(View.GONE);
        statusText = (TextView) findViewById(ResourceIds.Ids.tvCheckFiles);
        detailText = (TextView) findViewById(ResourceIds.Ids.tvCheckUpdates);
        detailText.setVisibility(View.GONE);
        cancelButton = (Button) findViewById(ResourceIds.Ids.buttonChDlCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abort();
            }
        });
        cancelButton.setVisibility(View.GONE);

        // The Handler is bound to the looper of the thread running initViews, so replies are
        // handled there. The field is replaced on each call.
        handler = new Handler(new MessageCallback());
        // Every fresh start of the views begins in StCheckPem. beginCheck then switches to
        // StCheck.
        checkState = CheckState.StCheckPem;
        checkTask = null;

        // If creating the client throws, it is only logged; the null check below turns that into
        // an unknown-error exit.
        try {
            checkTask = new ServerClient(this, handler);
        } catch (GeometryException e) {
            Log.d("StatusCheck", "Base64DecoderException: " + e.getMessage());
        } catch (IOException e) {
            Log.d("StatusCheck", "IOException: " + e.getMessage());
        }

        if(checkTask == null) {
            Toast toast = Toast.makeText(getApplicationContext(), resources.getString(ResourceIds.StringIds.statuscheck_acterror_unknownerror), Toast.LENGTH_LONG);
            toast.show();
            finishCheck(false);
            return false;
        }

        return true;
    }

    /**
     * Runs only after the user confirms the dialog. It switches to StGetFile and fetches the item
     * at currentIndex, which the reply handlers left at 0.
     */
    private void startDownload()
    {
        if(downloadItems.size() > 0) {
            totalProgress.setVisibility(View.VISIBLE);
            fileProgress.setVisibility(View.VISIBLE);
            checkState = CheckState.StGetFile;
            runCurrentStep();
        }
    }

    /**
     * Every path that leaves the check ends here. startApp decides whether MainActivity opens
     * before this activity finishes.
     */
    protected void finishCheck(boolean startApp) {
        if(startApp) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Sums the bytes still to fetch, picks one message from free space and item states, and offers
     * either start/skip or just OK. total is the listed file count used to tell new charts from
     * missing ones.
     */
    private void showDownloadDialog(int total) {
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    long downloadSize = 0;
	    boolean warning = false;
	    boolean newCharts = true;
	    Iterator<DownloadItem> iter = downloadItems.iterator();
	    while(iter.hasNext()) {
	        DownloadItem item = iter.next();
		    // A resumable file counts only its remainder. For example, 1000 bytes with 400 already
		    // present adds 600.
		    downloadSize += item.fileSize;

            if(item.state == FileState.FILEINCOMPLETE) {
                downloadSize -= item.downloadedBytes;
            }

          // newCharts stays true only when no queued item is an update of an existing file.
          if (item.state == FileState.FILEUPDATE) {
                newCharts = false;
            }
    }

    long availableMB = DisplayUtils.getAvailableBytes(DisplayUtils.resolveExternalFilesDir(this));

    String message = "";
    // When the total does not fit in free space, only an OK button is offered and it opens the app
    // without downloading.
    if(downloadSize >= availableMB) {
        warning = true;
		message = String.format(resources.getString(ResourceIds.StringIds.statuscheck_download_warning),
                                DisplayUtils.formatByteSize(downloadSize),
                                DisplayUtils.formatByteSize(availableMB));
	}
	else {
		if (newCharts == true) {
			// When every listed file is queued the charts are new; otherwise only some are
			// missing. For example, 3 queued of 10 listed uses the "missing" text with the count
			// 3.
			if (downloadItems.size() == total) {
				message = String.format(resources.getString(ResourceIds.StringIds.statuscheck_download_new),
										DisplayUtils.formatByteSize(downloadSize));
			} else {
				message = String.format(resources.getString(ResourceIds.StringIds.statuscheck_download_missing),
										String.valueOf(downloadItems.size()),
										DisplayUtils.formatByteSize(downloadSize));
			}
		} else {
			message = String.format(resources.getString(ResourceIds.StringIds.statuscheck_download_updates),
									String.valueOf(downloadItems.size()),
									DisplayUtils.formatByteSize(downloadSize));
		}
	}


    alertDialog.setTitle(resources.getString(ResourceIds.StringIds.statuscheck_download_title));
    alertDialog.setMessage(message);
    // In the warning case the dialog has no negative button, so OK and cancel both lead to
    // finishCheck(true).
    if(warning) {
        alertDialog.setPositiveButton(resources.getString(ResourceIds.StringIds.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                finishCheck(true);
            }
        });
    }
    else {
        alertDialog.setPositiveButton(resources.getString(ResourceIds.StringIds.button_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startDownload();
            }
        });
        alertDialog.setNegativeButton(resources.getString(ResourceIds.StringIds.button_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishCheck(true);
            }
        });
    }
	// Dismissing the dialog with back or a tap outside also opens the app without downloading.
	alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            finishCheck(true);
        }
    });

    if(isFinishing() == false) {
	    alertDialog.show();
    }
  }


    /**
     * Resolves both paths canonically, so "..", "." and links are removed before the prefix test.
     * Any I/O failure rejects the name.
     */
    private static boolean isInsideFolder(File base, String name) {
        try {
            String basePath = base.getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            // A trailing separator is added before the prefix test. With base /a/b, the name
            // "../bc" resolves to /a/bc, which does not start with "/a/b/", so it is rejected; the
            // name "x" gives /a/b/x, which is accepted.
            return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * ORs together the region flags of every stored activation code. The network is requested only
     * when some flag bit is set and the waterway-network setting is on.
     */
    private boolean needsNetworkCheck() {
        if(chartStore.getCodeCount() > 0) {
            int regions = 0;
            ActivationManager.ActivationCode tempCode = new ActivationManager.ActivationCode();
            for (int i = 0; i < chartStore.getCodeCount(); ++i)  {
                chartStore.loadActivationCode(i, tempCode);
                regions |= RegionFlags.findFlags(tempCode.productId, tempCode.moduleId);
            }

            // load WaterwayNetwork preference
            boolean loadWw = AppSettings.getInstance().isLoadWwNetwork();
            if(regions > 0 && loadWw) {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps a server or client error code to a message and shows it in a dialog. Codes without
     * their own message fall back to the unknown-error text.
     */
    private void showError(int errorcode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        Resources res = getResources();
        String title = res.getString(ResourceIds.StringIds.statuscheck_acterror_title);
        alert.setTitle(title);

        String message;
        // Copied into the field so the OK listener below can see which code was shown.
        errorCode = errorcode;

        switch(errorCode) {
            case 6:
                message = res.getString(ResourceIds.StringIds.statuscheck_acterror_chartnotactivated);
                break;
            case 12:
                message = res.getString(ResourceIds.StringIds.statuscheck_acterror_chartnotfound);
                break;
            case 10:
                message = res.getString(ResourceIds.StringIds.statuscheck_acterror_noresults);
                break;
            case 13:
                message = res.getString(ResourceIds.StringIds.statuscheck_acterror_actblocked);
                break;
            case 11:
                message = res.getString(ResourceIds.StringIds.statuscheck_acterror_servererror);
                break;
            case 1:
                message = res.getString(ResourceIds.StringIds.statuscheck_acterror_chartactnotallowed);
                break;
            case -7:
            case 2111:
            case 2112:
                message = res.getString(ResourceIds.StringIds.statuscheck_acterror_unknownproduct);
                break;
            case -8:
            case -6:
            case -5:
            case -4:
                message = res.getString(ResourceIds.StringIds.statuscheck_acterror_servererror);
                break;
            case 4:
                message = res.getString(ResourceIds.StringIds.statuscheck_connect_unknownuser);
                break;
            default:
                message = res.getString(ResourceIds.StringIds.statuscheck_acterror_unknownerror);
                break;
        }

        alert.setMessage(message);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Code 4 clears the stored credentials and asks for them again. The new result
                // returns through onActivityResult with request code 5; every other code opens the
                // app.
                if(errorCode == 4) {
                    chartStore.saveCredentials("", "");
                    Intent intent = new Intent(appContext, UserAccountActivity.class);
                    intent.putExtra("UACancelable", false);
                    startActivityForResult(intent, 5);
                }
                else {
                    finishCheck(true);
                }
            }
        });

        if(isFinishing() == false) {
            alert.show();
        }
    }
}
