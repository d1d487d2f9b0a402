package com.seltefen.chart;

import android.content.DialogInterface;

/**
 * Dismisses the dialog first, then copies previousChartDir into chartDir. Both fields must be set
 * before the click.
 */
class CopyConfirmListener implements DialogInterface.OnClickListener {
    final ChartStorage storage;
    final Runnable callback;

    CopyConfirmListener(final ChartStorage storage, final Runnable callback) {
        this.storage = storage;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // copy chart files from the previous chart dir to the new chart dir
        this.storage.copyChartFiles(this.storage.previousChartDir, this.storage.chartDir, this.callback);
    }
}
