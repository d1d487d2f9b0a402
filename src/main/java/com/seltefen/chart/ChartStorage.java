/*
 * Decides where chart files are stored, either a DKW2 folder under the app's external files
 * directory or a folder on a removable SD card reached through a document URI, and saves that
 * choice in preferences. Switching storage follows one path: askUseSdcard, onSdCardPicked or
 * showWrongSdcardDialog call switchStorage, which calls setUseSdcard. That sets previousChartDir
 * and chartDir and calls moveCharts, and moveCharts calls copyChartFiles, which starts
 * CopyChartsTask on a background thread. The screen orientation is locked while dialogs or copying
 * are active and unlocked when they finish. The class also keeps the chart column list and the
 * tile-cache and chart-source options in the same preferences.
 */
package com.seltefen.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.seltefen.settings.AppSettings;
import com.seltefen.util.DisplayUtils;
import com.seltefen.util.MediaFile;
import com.seltefen.util.Resources2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of chart storage settings, kept in the "com.seltefen.dkw2.settings"
 * preferences. initialize creates it once, and getInstance returns null until then.
 */
public class ChartStorage {

    public Fragment fragment = null;

    /**
     * Single shared instance; created only in initialize.
     */
    private static ChartStorage instance = null;
    /**
     * Replaced on each later initialize call; dialogs and Activity casts below use whichever
     * context was stored last.
     */
    public Context context;

    /**
     * Child folder name that every chart directory builder appends to its base directory.
     */
    private final String folderName = "DKW2/";
    com.seltefen.util.MediaFile chartDir;
    private ArrayList<String> chartColumnNames;

    private SharedPreferences prefs = null;

    private float tileCachePercentage = 0.3f;
    private boolean useSdcard = false;
    private boolean useOsm = true;
    private boolean useNoaa = false;

    private Runnable pendingCallback = null;

    private ChartStorage(Context context) {
        this.context = context;

        // prefs must be assigned first, because syncStorage and getDefaultChartDir read from it.
        prefs = context.getSharedPreferences("com.seltefen.dkw2.settings", Context.MODE_PRIVATE);

        this.syncStorage();

        tileCachePercentage = prefs.getFloat("tileCachePercentage", 0.3f);
        // The stored value overrides the field's initial true; with no saved key useOsm becomes
        // false.
        useOsm = prefs.getBoolean("useOSM", false);
        useNoaa = prefs.getBoolean("useNOAA", false);

        // Column names are stored as chartcolcount plus chartcolname0 to chartcolname(count-1);
        // only that many keys are read, so leftover higher-numbered keys are ignored.
        int columnCount = prefs.getInt("chartcolcount", 0);
        chartColumnNames = new ArrayList<>(columnCount);
        for (int n = 0; n < columnCount; n++) {
            String colName = prefs.getString("chartcolname" + n, "");
            chartColumnNames.add(colName);
        }

        useSdcard = prefs.getBoolean("SP_OPTION_USE_SDCARD", false);
        // set default chart dir
        chartDir = this.getDefaultChartDir();

        // if sdcard is to be used:
        if (useSdcard && this.hasSdCard()) {
            // The SD card directory is chosen only when the option is saved and a card is present;
            // otherwise the default directory set above stays.
            chartDir = getDkwDir(new MediaFile(DisplayUtils.getSdCardDir()));
        }
    }

    // assumes prefs are loaded
    public void syncStorage() {
        // When AppSettings says the folder check is not needed, no files are moved.
        if (!AppSettings.getInstance().shouldCheckDkwFolder()) {
            return;
        }
        if (useSdcard && this.hasSdCard()) {
            MediaFile oldDir = null;
            // if we have uri and path, use it as source.
            Uri uri = getSdCardUri();
            if (uri != null) {
                // The source is rebuilt from the saved document URI and path; without a saved URI,
                // oldDir stays null and nothing is moved.
                oldDir = getSdCardChartDir(uri, getSdCardPath());
            }
            // if the sdcard is properly writable and the source exists and has a writable child
            if (oldDir != null && DisplayUtils.canWriteTo(oldDir.file) && oldDir.exists2() && oldDir.hasWritableChild()) {
                // remove the old dir after a successful move
                if (MediaFile.moveFile(oldDir, new MediaFile(DisplayUtils.getSdCardDir()))) {
                    // The source is deleted only when moveFile reports success, so a failed move
                    // leaves the original files in place.
                    oldDir.delete2();
                }
            }
        }
        // if we are not using an SD card, sync from sdcard directory to app directory
        else {
            if (DisplayUtils.canWriteTo(Environment.getExternalStorageDirectory())) {
                // Legacy folder named dkw2 at the root of external storage, moved into the app's
                // external files directory.
                MediaFile oldDir = new MediaFile(Environment.getExternalStorageDirectory() + "/dkw2/");
                if (oldDir.exists2() && oldDir.hasWritableChild()) {
                    MediaFile targetDir = new MediaFile(DisplayUtils.resolveExternalFilesDir(this.context));
                    if (MediaFile.moveFile(oldDir, targetDir)) {
                        oldDir.delete2();
                    }
                }
            }
        }
    }


    /**
     * Uses the saved dkw2ChartsDir path when one exists, else the app's external files directory,
     * and appends DKW2/ to it.
     */
    public MediaFile getDefaultChartDir() {
        // get directory from settings or application chart directory
        File baseDir = new File(prefs.getString("dkw2ChartsDir", DisplayUtils.resolveExternalFilesDir(this.context).getAbsolutePath()));
        // wrap in mediafile
        MediaFile baseMediaDir = new MediaFile(baseDir);
        // get DKW2 child dir
        MediaFile dkw2Dir = new MediaFile(baseMediaDir, folderName);
        dkw2Dir.isValid();
        // return
        return dkw2Dir;
    }

    /**
     * Uses the SD card root from the URI, narrowed to the given path when the path is non-empty,
     * and appends DKW2/.
     */
    private MediaFile getSdCardChartDir(Uri sdCardUri, String path) {

        // Get root as document file
        final androidx.documentfile.provider.DocumentFile root;
        root = DisplayUtils.toDocumentFile(this.context, sdCardUri);

        // if we have a path, get media file
        MediaFile baseDir;
        if (path != null && path.length() > 0) {
            File file = new File(path);
            baseDir = new MediaFile(root, file);
        } else {
            baseDir = new MediaFile(root);
        }

        MediaFile dkw2Dir = new MediaFile(baseDir, folderName);
        dkw2Dir.isValid();
        // return
        return dkw2Dir;
    }

    private MediaFile getDkwDir(MediaFile mediaFile) {
        MediaFile dkw2Dir = new MediaFile(mediaFile, folderName);
        dkw2Dir.isValid();
        return dkw2Dir;
    }

    public static ChartStorage getInstance() {
        return ChartStorage.instance;
    }

    /**
     * The first call builds the instance with this context's preferences. Later calls only swap
     * the context, so prefs stay bound to the first context.
     */
    public static ChartStorage initialize(final Context context) {
        if (instance == null) {
            instance = new ChartStorage(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Duplicates are ignored. After a new name is added, every name is rewritten under indices 0
     * to size-1 together with the new count.
     */
    public void addChartColumn(String col) {
        if (!chartColumnNames.contains(col)) {
            // add
            chartColumnNames.add(col);
            // update settings
            SharedPreferences.Editor editor = prefs.edit();
            for (int n = 0; n < chartColumnNames.size(); n++) {
                editor.putString("chartcolname" + n, chartColumnNames.get(n));
            }
            editor.putInt("chartcolcount", chartColumnNames.size());
            editor.commit();
        }
    }

    public void copyChartColumnNames(ArrayList<String> list) {
        // The given list is emptied first, so afterwards it holds exactly the current names in
        // stored order.
        list.clear();
        for (int n = 0; n < chartColumnNames.size(); n++) {
            list.add(chartColumnNames.get(n));
        }
    }

    public boolean hasChartColumn(String col) {
        return chartColumnNames.contains(col);
    }

    public MediaFile getChartDir() {
        assert chartDir.file != null;
        return chartDir;
    }

    public float getTileCachePercentage() {
        return tileCachePercentage;
    }

    public boolean isUseOsm() {
        return useOsm;
    }

    public boolean isUseNoaa() {
        return useNoaa;
    }

    public void removeChartColumn(String col) {
        // Only the first match is removed. The names after it shift down one index and are
        // rewritten, and the count drops by one. The old last key stays in prefs but is ignored
        // because reads stop at the count.
        int index = chartColumnNames.indexOf(col);
        if (index > -1) {
            // remove
            chartColumnNames.remove(index);
            // update settings
            SharedPreferences.Editor editor = prefs.edit();
            for (int n = 0; n < chartColumnNames.size(); n++) {
                editor.putString("chartcolname" + n, chartColumnNames.get(n));
            }
            editor.putInt("chartcolcount", chartColumnNames.size());
            editor.commit();
        }
    }

    /**
     * Clamps to the range 0.3 to 0.6 before storing, so 0.75 is saved as 0.6 and 0.1 as 0.3.
     */
    public void setTileCachePercentage(float tileCachePercentage) {
        // check bound
        if (tileCachePercentage > 0.6) {
            tileCachePercentage = 0.6f;
        } else if (tileCachePercentage < 0.3) {
            tileCachePercentage = 0.3f;
        }
        // save
        this.tileCachePercentage = tileCachePercentage;
        // update settings
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("tileCachePercentage", tileCachePercentage);
        editor.commit();
    }

    public void setUseOsm(boolean useOsm) {
        this.useOsm = useOsm;
        // update settings
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("useOSM", useOsm);
        editor.commit();
    }

    public void setUseNoaa(boolean useNoaa) {
        this.useNoaa = useNoaa;
        // update settings
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("useNOAA", useNoaa);
        editor.commit();
    }

    /**
     * done saves the new flag and then runs the callback. Enabling from off with a card sets
     * previousChartDir to the default directory and chartDir to the card, and done runs only after
     * the copy. Enabling without a card runs the callback and leaves both the flag and prefs
     * unchanged. Disabling moves chartDir back to the default. When nothing changes, done runs at
     * once.
     */
    public void setUseSdcard(final boolean enable, final Runnable callback) {
        Runnable done = new Runnable() {
            @Override
            public void run() {
                useSdcard = enable;

                // save to preferences
                prefs.edit().putBoolean("SP_OPTION_USE_SDCARD", useSdcard).commit();

                // run callback
                if (callback != null) {
                    callback.run();
                }
            }
        };

        if (!this.useSdcard && enable) {
            if (hasSdCard()) {
                previousChartDir = getDefaultChartDir();
                chartDir = getDkwDir(new MediaFile(DisplayUtils.getSdCardDir()));
                // The flag is not set here; done sets it once moveCharts finishes.
                this.moveCharts(true, done);
                return;
            } else {
                if (callback != null) {
                    callback.run();
                }
                return;
            }
        }
        if (this.useSdcard && !enable) {
            previousChartDir = chartDir;
            chartDir = getDefaultChartDir();
            this.moveCharts(false, done);
            return;
        }
        done.run();
    }

    public boolean hasSdCard() {
        return DisplayUtils.getSdCardDir() != null;
    }

    /**
     * Unlocks the orientation before switching, because the copy step locks it again while it
     * runs.
     */
    public void switchStorage(final boolean enable, final Runnable callback) {
        if (this.context instanceof Activity) {
            DisplayUtils.unlockOrientation(((Activity) this.context));
        }

        this.setUseSdcard(enable, callback);
    }

    public void askUseSdcard(final Runnable callback) {
        String question = context.getString(Resources2.Strings.statuscheck_question_use_sdcard_to_save_charts_non_KITKAT);
        boolean has = hasSdCard();

        // ask only if we have an sdcard and if we haven't asked before
        if (has && !prefs.getBoolean("SP_ASKED_USE_SDCARD", false)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(question);
            builder.setPositiveButton(context.getString(Resources2.Strings.button_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes goes through runWithStorageAccess, which switches storage on and runs
                    // the callback after any copy.
                    runWithStorageAccess(callback);
                }
            });
            builder.setNegativeButton(context.getString(Resources2.Strings.button_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (context instanceof Activity) {
                        DisplayUtils.unlockOrientation(((Activity) context));
                    }
                    // run callback
                    if (callback != null) {
                        callback.run();
                    }
                }
            });

            // set asked
            prefs.edit().putBoolean("SP_ASKED_USE_SDCARD", true).commit();
            if (this.context instanceof Activity) {
                DisplayUtils.applyOrientationLock(((Activity) this.context));
            }

            if (!((Activity) this.context).isFinishing()) {
                //show dialog
                builder.show();
            }

        } else if (callback != null) {
            callback.run();
        }
    }

    public boolean isUseSdcard() {
        return this.useSdcard;
    }

    /**
     * Returns without storing anything when the URI cannot be turned into a document file or a
     * file. Otherwise it saves the URI, saves the path if it is non-empty, and points chartDir at
     * that location, keeping the old one as previousChartDir.
     */
    public void setSdCardUri(Uri uri) {
        // Get root as document file
        androidx.documentfile.provider.DocumentFile fullPath = DisplayUtils.toDocumentFile(this.context, uri);
        if (fullPath == null) return;

        // Get full path as file
        File file = new MediaFile(fullPath).file;
        if (file == null) return;

        String filePath = file.getAbsolutePath();
        // write both uri and file path
        prefs.edit().putString("SP_OPTION_SDCARD_URI", uri.toString()).commit();
        if (filePath != null && filePath.length() > 0) {
            prefs.edit().putString("SP_OPTION_SDCARD_FILEPATH", filePath).commit();
        }
        previousChartDir = chartDir;
        chartDir = getSdCardChartDir(uri, filePath);
    }

    public Uri getSdCardUri() {
        String sduri = prefs.getString("SP_OPTION_SDCARD_URI", "");
        return sduri.length() > 0 ? Uri.parse(sduri) : null;
    }

    public String getSdCardPath() {
        return prefs.getString("SP_OPTION_SDCARD_FILEPATH", "");
    }

    MediaFile previousChartDir;
    private ProgressDialog progressDialog;

    /**
     * done unlocks the orientation before the caller's callback runs.
     */
    private void moveCharts(boolean useSdcard, final Runnable callback) {

        final Runnable done = new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    DisplayUtils.unlockOrientation(((Activity) context));
                }

                if (callback != null) {
                    callback.run();
                }
            }
        };

        // only if we have permission to read the previous chart dir
        if (previousChartDir != null && previousChartDir.exists2() && previousChartDir.isDirectory() && previousChartDir.hasWritableChild()) {
            copyChartFiles(previousChartDir, chartDir, done);
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Locks the orientation and shows a progress dialog that cannot be cancelled. CopyChartsTask
     * then copies from previousChartDir to chartDir, which callers must set first, rather than
     * from the parameters.
     */
    final void copyChartFiles(MediaFile source, MediaFile destination, Runnable callback) {
        if (this.context instanceof Activity) {
            DisplayUtils.applyOrientationLock(((Activity) this.context));
        }
        if (!((Activity) this.context).isFinishing()) {
            // show progress dialog
            progressDialog = ProgressDialog.show(context, this.context.getResources().getString(Resources2.Strings.statuscheck_title_copying), this.context.getResources().getString(Resources2.Strings.tv_pleasewait), true, false);
        }
        final CopyChartsTask task = new CopyChartsTask(progressDialog, callback);

        // The thread pool executor runs the copy away from the UI thread; the completion handling
        // runs later on the main thread.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

    }


    public boolean isStorageDenied() {
        return prefs.getBoolean("SP_PERMISSION_STORAGE_DENIED", false);
    }

    public void setStorageDenied(boolean storageDenied) {
        prefs.edit().putBoolean("SP_PERMISSION_STORAGE_DENIED", storageDenied).commit();
    }

    public boolean isLocationDenied() {
        return prefs.getBoolean("SP_PERMISSION_LOCATION_DENIED", false);
    }

    public void setLocationDenied(boolean locationDenied) {
        prefs.edit().putBoolean("SP_PERMISSION_LOCATION_DENIED", locationDenied).commit();
    }

    /**
     * The callback runs on dismissal, so the flow continues however the dialog is closed.
     */
    private void showCopyFailed(final Runnable callBack) {
        AlertDialog dlg = new AlertDialog.Builder(this.context, Resources2.Styles.DialogThemeMorePadding)
                .setTitle(Resources2.Strings.statuscheck_title_copying)
                .setMessage(Resources2.Strings.statuscheck_copying_failed)
                .setPositiveButton(Resources2.Strings.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //nothing
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callBack != null) {
                            callBack.run();
                        }
                    }
                })
                .create();

        if (!((Activity) this.context).isFinishing()) {
            //show dialog
            dlg.show();
        }
    }


    public static boolean skipUriCheck = false;

    /**
     * Returns true below Lollipop or when skipUriCheck is set. Otherwise it returns true only if a
     * persisted permission matches the saved SD URI exactly, and false when no URI is saved.
     */
    public boolean hasPersistedPermission(ContentResolver resolver) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !skipUriCheck) {
            Uri uri = this.getSdCardUri();
            if (uri != null) {
                List<UriPermission> persistedPermissions = resolver.getPersistedUriPermissions();
                for (UriPermission permission :
                        persistedPermissions) {
                    Uri persistedUri = permission.getUri();
                    if (persistedUri.equals(uri)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public void onSdCardPicked(int resultCode, Intent resultData) {
        // result of our sdcard folder picker dialog.
        if (resultCode == Activity.RESULT_OK) {

            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri uri = resultData.getData();
            androidx.documentfile.provider.DocumentFile docFile = DisplayUtils.toDocumentFile(this.context, uri);
            MediaFile file = new MediaFile(docFile);
            Uri fileUri = file.getUri();
            // Examples: "primary:" fails because it is the primary volume, "ABCD-1234:Charts"
            // fails because the colon is not the last character, and "ABCD-1234:" passes as the
            // root of another volume.
            String shortUri = fileUri.getLastPathSegment();
            // only the root of a non-primary storage volume is accepted
            boolean isPrimarySd = shortUri.toLowerCase().startsWith("primary:");
            boolean isRootDir = shortUri.indexOf(":") == shortUri.length() - 1;
            boolean isSecondarySd = !isPrimarySd && isRootDir;

            boolean isValid = isSecondarySd;

            if (!isValid) {
                showWrongSdcardDialog();
                return;
            }

            // else take persistable permissions.
            int takeFlags = resultData.getFlags();
            // Keeps only the read and write grant bits from the result intent, which are the ones
            // the persistable permission takes.
            takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // write to prefs
            this.setSdCardUri(uri);
            // This check compares against the URI just stored by setSdCardUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !this.hasPersistedPermission(context.getContentResolver())) {
                context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            }

            // Switching runs only after the URI is saved, so chartDir already points at the picked
            // card when the copy starts.
            this.switchStorage(true, this.pendingCallback);
        } else {
            showWrongSdcardDialog();
        }
    }

    // export dir on sdcard invalid
    public void showWrongSdcardDialog() {
        AlertDialog dlg = new AlertDialog.Builder(context, Resources2.Styles.DialogThemeMorePadding)
                .setMessage(Resources2.Strings.statuscheck_wrong_sdcard_LOLLIPOP)
                .setPositiveButton(Resources2.Strings.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the system folder picker again with request code 16, so the user
                        // can choose another location.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        ((Activity) context).startActivityForResult(intent, 16);
                    }
                })
                .setNegativeButton(Resources2.Strings.button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No turns the SD card option off.
                        ChartStorage.this.switchStorage(false, ChartStorage.this.pendingCallback);
                    }
                }).create();

        if (!((Activity) this.context).isFinishing()) {
            //show dialog
            dlg.show();
        }
    }

    public void runWithStorageAccess(Runnable runnable) {
        this.runAfterStorageCheck(runnable, this.context);
    }

    /**
     * caller is not used; storage is switched to the SD card directly.
     */
    public void runAfterStorageCheck(Runnable callback, Object caller) {
        this.switchStorage(true, callback);
    }


// -------------------------------------------------------------------------------------------------

    public class CopyChartsTask extends AsyncTask<Void, String, Void> {
        /**
         * May be null when the activity was finishing, so every use checks it first.
         */
        ProgressDialog progressDialog;
        /**
         * Written on the background thread and read in onCopyFinished after the copy has finished.
         */
        boolean copySucceeded = false;
        final Runnable onDone;

        CopyChartsTask(ProgressDialog progressDialog, final Runnable onDone) {
            this.progressDialog = progressDialog;
            this.onDone = onDone;
        }

        @Override
        protected Void doInBackground(Void... nothing) {

            // do the copy and return a status (true: done, false: failed);
            MediaFile from = previousChartDir;
            // copyDirectory recreates the source folder by name inside its target, so passing
            // chartDir's parent puts the copy in a child named after the source folder.
            MediaFile to = chartDir.getParentFile();
            copySucceeded = copyDirectory(from, to);

            if (copySucceeded) {
                this.publishProgress(context.getResources().getString(Resources2.Strings.statuscheck_title_deleting_old_files));
                // The old directory is deleted only after the whole copy succeeds; on failure both
                // copies remain.
                from.delete2();
            }

            // refresh the new chart dir
            try {
                // A NullPointerException from the refresh is swallowed, so it never turns a
                // finished copy into a crash.
                chartDir.refreshChildren(true);
            } catch (NullPointerException e) {
                // nothing
            }

            return null;
        }

        public void updateProgressMessage(String message) {
            if (this.progressDialog != null) {
                this.publishProgress(message);
            }
        }

        /**
         * Recurses depth-first and stops at the first failure. A file is handed to copyTo with
         * this task for progress reporting, and a directory is recreated under the target before
         * its children are copied. An entry that is neither a file nor a directory is skipped and
         * counts as success.
         */
        private boolean copyDirectory(MediaFile fileFrom, MediaFile fileToDir) {
            if (fileFrom.isFile()) {
                MediaFile toFile = fileToDir;
                String progressName = fileFrom.getName();
                this.updateProgressMessage(progressName);
                if (!fileFrom.copyTo(context, toFile, this)) {
                    // Clears the progress text when a file copy fails.
                    this.publishProgress("");
                    return false;
                }
            }
            else if (fileFrom.isDirectory()) {
                MediaFile toDir = new MediaFile(fileToDir, fileFrom.getName());
                if (!toDir.isValid()) {
                    return false;
                }
                MediaFile[] children = fileFrom.listFiles2();
                for (MediaFile child : children) {
                    if (!copyDirectory(child, toDir)) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (this.progressDialog != null) {
                // Runs on the main thread, so the dialog text can be updated here safely.
                this.progressDialog.setMessage(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            this.onCopyFinished(result);
        }

        /**
         * Dismisses the dialog first. On success onDone runs at once; on failure it runs when the
         * error dialog is dismissed. The orientation is unlocked in both cases.
         */
        protected void onCopyFinished(Void v) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (copySucceeded) {
                if (this.onDone != null) {
                    this.onDone.run();
                }
            } else {
                // failed, show dialog
                showCopyFailed(this.onDone);
            }
            if (context instanceof Activity) {
                DisplayUtils.unlockOrientation(((Activity) context));
            }
        }
    }

}
