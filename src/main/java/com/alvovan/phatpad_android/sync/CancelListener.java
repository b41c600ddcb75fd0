/*
 * Cancel handler for the SyncTask progress dialog. It dismisses the dialog and sets the task's
 * cancelled flag, which the background sync polls.
 */
package com.alvovan.phatpad_android.sync;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    final SyncTask task;

    CancelListener(SyncTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.progressDialog.dismiss();
        task.cancelled = true;
    }
}
