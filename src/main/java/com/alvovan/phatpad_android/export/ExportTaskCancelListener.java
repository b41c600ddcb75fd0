/*
 * Cancels its export task when the progress dialog is cancelled.
 */
package com.alvovan.phatpad_android.export;

import android.content.DialogInterface;

final class ExportTaskCancelListener implements DialogInterface.OnCancelListener {

	ExportTaskCancelListener(ExportTask task) {
		        this.task = task;
	}

	final ExportTask task;

    @Override
    public final void onCancel(DialogInterface dialog) {
    	// Passing true allows the running worker thread to be interrupted.
    	task.cancel(true);
	}
}
