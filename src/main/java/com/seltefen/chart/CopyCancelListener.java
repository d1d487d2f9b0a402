/*
 * A dialog button handler that changes no storage directory and only runs its callback, which must
 * not be null.
 */
package com.seltefen.chart;

import android.content.DialogInterface;

class CopyCancelListener implements DialogInterface.OnClickListener {
    final ChartStorage storage;
    final Runnable callback;

    CopyCancelListener(final ChartStorage storage, final Runnable callback) {
        this.storage = storage;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // keep the old chartdir
        this.callback.run();
    }
}
