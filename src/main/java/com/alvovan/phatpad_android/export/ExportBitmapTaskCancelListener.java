/*
 * Links the bitmap export's progress dialog to its task, so cancelling the dialog cancels the
 * task.
 */
package com.alvovan.phatpad_android.export;

import android.content.DialogInterface;

final class ExportBitmapTaskCancelListener implements DialogInterface.OnCancelListener {

	ExportBitmapTaskCancelListener(ExportBitmapTask task) {
		        this.task = task;
	}

	final ExportBitmapTask task;

    @Override
    public final void onCancel(DialogInterface dialog) {
    	task.cancel(true);
	}
}
