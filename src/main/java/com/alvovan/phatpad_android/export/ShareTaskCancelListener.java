package com.alvovan.phatpad_android.export;

import android.content.DialogInterface;

/**
 * Cancels the share task when its progress dialog is cancelled, so no file gets sent.
 */
final class ShareTaskCancelListener implements DialogInterface.OnCancelListener {

	ShareTaskCancelListener(ShareTask task) {
		        this.task = task;
	}

	final ShareTask task;

    @Override
    public final void onCancel(DialogInterface dialog) {
    	task.cancel(true);
	}
}
