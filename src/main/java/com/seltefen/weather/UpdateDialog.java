/*
 * Retained, non-cancelable fragment showing a horizontal 0–100 progress dialog for an update task.
 * It cancels the task when dismissed and dismisses itself on resume once the task has finished.
 */
package com.seltefen.weather;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

public class UpdateDialog extends androidx.fragment.app.DialogFragment {
    /**
     * Static and replaced by each onCreateDialog, so all instances share the latest dialog.
     */
    public static ProgressDialog progressDialog;
    public AsyncTask<String,Integer,Void> updateTask=null;

    @Override
    @SuppressLint(value={"NewApi"})
    public Dialog onCreateDialog(Bundle bundle) {
        this.setRetainInstance(true);
        this.setCancelable(false);
        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setTitle("Update");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(1);
        progressDialog.setCanceledOnTouchOutside(false);
        // -2 is the negative button. Its listener is empty, but clicking it still dismisses the
        // dialog, which reaches onDismiss and cancels the task.
        progressDialog.setButton(-2, "Cancel", new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int n) {
            }
        });
        progressDialog.setMessage("Preparing...");
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                progressDialog.setProgressNumberFormat("");
            }
        }
        catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
        return progressDialog;
    }

    @Override
    public void onDestroyView() {
        if (this.getDialog() != null && this.getRetainInstance()) {
            // Clearing the dismiss message keeps the retained dialog from being dismissed when its
            // view is torn down on a configuration change.
            this.getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        AsyncTask<String, Integer, Void> asyncTask=this.updateTask;
        if (asyncTask!=null)
        asyncTask.cancel(false);
    }

    
    @Override
    public void onResume() {
        super.onResume();
        if (this.updateTask!=null && this.updateTask.getStatus()==AsyncTask.Status.FINISHED){
            // Allowing state loss lets the dialog close even if the task finished after state was
            // saved.
            dismissAllowingStateLoss();
        }
    }
}
