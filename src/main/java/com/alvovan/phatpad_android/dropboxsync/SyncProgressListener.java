/*
 * Turns each transfer callback into the current file's percentage, for example 50 of 200 bytes
 * gives 25, and forwards only values below 100.
 */
package com.alvovan.phatpad_android.dropboxsync;

import com.dropbox.client2.ProgressListener;

final class SyncProgressListener extends ProgressListener {
	final SyncExecuteTask task;

	SyncProgressListener(SyncExecuteTask task) {
		this.task = task;
	}

	@Override
	public final void onProgress(long current, long total) {
		long perFile = current * 100 / total;
		if (perFile < 100) {
			if (task.showProgress) {
				task.reportProgress(perFile);
			}
		}
	}
}
