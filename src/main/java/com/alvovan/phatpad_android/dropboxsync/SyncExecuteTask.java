/*
 * Carries out the plan held in the manager's entry map on a background thread, uploading,
 * downloading or deleting one file per entry according to its location and action. onPreExecute
 * acquires a dim wake lock and stops the file watcher only when there are entries, and
 * onPostExecute releases the lock. A cancel from the progress dialog sets a flag checked before
 * each entry; the run then stops early, and onPostExecute returns before saving any time or
 * restarting the watcher. Any exception ends the run and becomes one message in the manager's
 * error text.
 */
package com.alvovan.phatpad_android.dropboxsync;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.paper.FileAction;
import com.alvovan.phatpad_android.util.StorageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Task that carries out the {@link SyncEntry} entries prepared by {@link SyncPrepareTask}.
 * 
 */
public final class SyncExecuteTask extends AsyncTask<Void, Long, Boolean>
{
	ProgressDialog progressDialog;
	DropboxFileSync manager;
	/**
	 * Name of the latest uploaded file; its remote date becomes the sync time.
	 */
	String lastUploadedName;

	private Context context;
	private String errorMessage = null;
	private int totalCount;
	private boolean forced;
	Map<String, SyncEntry> entries;
	boolean neverSynced;

	/**
	 * Set by the dialog's cancel listener on the UI thread and read by runSync before each entry.
	 */
	boolean cancelled = false;
	ProgressListener progressListener = new SyncProgressListener(this);
	/**
	 * Sum of the shares of files already finished, so each new file's part of the bar starts where
	 * the last one ended.
	 */
	int lastProgress = 0;
	boolean showProgress;
	PowerManager.WakeLock wakeLock = null;

	public SyncExecuteTask(DropboxFileSync manager, Context context, boolean showProgress, boolean forced) {
		this.manager = manager;
		this.context = context;
		this.showProgress = showProgress;
		this.forced = forced;
		entries = manager.getSyncEntries();
		neverSynced = manager.isNeverSynced();
		cancelled = false;
		if (showProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMax(100);
			progressDialog.setMessage("Synchronizing ...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					progressDialog.dismiss();
					cancelled = true;
				}
			});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
		}
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return runSync();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		if (cancelled) {
			return;
		}
		if (showProgress) {
			publishProgress(100L);
			progressDialog.dismiss();
		}
		// A failed run saves no time and keeps its entries; only a run with a progress dialog shows
		// the errors.
		if (!result) {
			if (showProgress) {
				manager.getErrorDialog().show();
			}
		} else {
			// The last uploaded file gives the sync time. If nothing was uploaded the name is null, and
			// the current time is stored instead.
			manager.saveSyncTime(lastUploadedName);
			lastUploadedName = null;
			entries.clear();
			manager.restartWatching();
			if (showProgress) {
				if (!forced) {
					manager.notifySyncComplete();
				}
			}
		}
	}

	@Override
	protected final void onProgressUpdate(Long... progress) {
		if (!showProgress) {
			return;
		}
		// Each file gets 100 / totalCount points of the bar in integer division. With four entries
		// that is 25, so a listener report of 40 shows as lastProgress + 10, and the 100 published
		// after each file adds 25 and moves lastProgress forward. With more than 100 entries the
		// share is 0 and the bar does not move.
		int perFile = totalCount != 0 ? (int) (progress[0] * (100 / totalCount) / 100) : 0;
		if (perFile > 0) {
			progressDialog.setProgress(perFile + lastProgress);
			if (progress[0] == 100) {
				lastProgress = progressDialog.getProgress();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		if (entries.size() > 0) {
			if (showProgress) {
				progressDialog.show();
			}
			// disable power saving
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Keeps the CPU and a dimmed screen on during transfers; onPostExecute releases it
			// whether or not the run was cancelled.
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "PhatPad");
			wakeLock.acquire();
			// Only a successful run restarts the watcher, through restartWatching in
			// onPostExecute.
			manager.stopWatcher();
		}
	}

	/**
	 * Called by SyncProgressListener during a transfer; publishProgress hands the value to
	 * onProgressUpdate on the UI thread.
	 */
	void reportProgress(long progress) {
		publishProgress(progress);
	}

	private Boolean runSync() {
		// A cancel breaks out of the labelled try, skipping storeFiles and the clear; errorMessage
		// stays null, so true is returned, but onPostExecute stops at its cancelled check.
		sync:
		try {
			// On the first sync every entry is a copy, so only the location matters: device
			// uploads and server downloads.
			if (neverSynced) {
				totalCount = entries.entrySet().size();
				for (Map.Entry<String, SyncEntry> item : entries.entrySet()) {
					if (cancelled) {
						break sync;
					}
					switch (item.getValue().location) {
					case device:
						manager.uploadFile(item.getKey(), progressListener);
						lastUploadedName = item.getKey();
						break;
					case server:
						manager.downloadFile(item.getKey(), progressListener);
						break;
					}
					if (showProgress) {
						publishProgress(100L);
					}
				}
				// The documents present after all transfers become the device snapshot that the
				// next SyncPrepareTask compares against.
				List<File> files = Arrays.asList(StorageUtils.listDocuments());
				manager.storeFiles(files);
				entries.clear();
			} else {
				totalCount = entries.entrySet().size();
				for (Map.Entry<String, SyncEntry> item : entries.entrySet()) {
					if (cancelled) {
						break sync;
					}
					SyncEntry entry = item.getValue();
					// Location names the side whose state is applied: device copy uploads, device
					// delete removes the remote file, server copy downloads and server delete
					// removes the local file.
					switch (entry.location) {
					case device:
						if (entry.action == FileAction.copy) {
							manager.uploadFile(item.getKey(), progressListener);
							lastUploadedName = item.getKey();
						} else {
							manager.deleteRemoteFile(item.getKey());
						}
						break;
					case server:
						if (entry.action == FileAction.copy) {
							manager.downloadFile(item.getKey(), progressListener);
						} else {
							manager.deleteLocalFile(item.getKey());
						}
						break;
					}
					if (showProgress) {
						publishProgress(100L);
					}
				}
				List<File> files = Arrays.asList(StorageUtils.listDocuments());
				manager.storeFiles(files);
				entries.clear();
			}
		} catch (DropboxUnlinkedException e) {
			// Specific Dropbox exceptions come before DropboxException and Exception, since Java
			// rejects a catch placed after one for its superclass; each maps to a single message.
			errorMessage = context.getResources().getString(R.string.dropbox_auth_error);
		} catch (com.dropbox.client2.exception.DropboxFileSizeException e) {
			errorMessage = context.getResources().getString(R.string.dropbox_file_too_big);
		} catch (DropboxPartialFileException e) {
			errorMessage = context.getResources().getString(R.string.dropbox_upload_canceled);
		} catch (com.dropbox.client2.exception.DropboxServerException e) {
			if (e.body.userError == null) {
				errorMessage = e.body.error;
			} else {
				errorMessage = e.body.userError;
			}
		} catch (com.dropbox.client2.exception.DropboxIOException e) {
			errorMessage = context.getResources().getString(R.string.dropbox_network_error);
		} catch (DropboxParseException e) {
			errorMessage = context.getResources().getString(R.string.dropbox_error);
		} catch (com.dropbox.client2.exception.DropboxException e) {
			errorMessage = String.format("%s \r\n %s", context.getResources().getString(R.string.dropbox_unknown_error),
					e.getMessage());
		} catch (Exception e) {
			errorMessage = String.format("%s \r\n %s", context.getResources().getString(R.string.dropbox_unknown_error),
					e.getMessage());
		}
		// A run without an exception leaves errorMessage null, which appendError ignores and which
		// makes the result true.
		manager.appendError(errorMessage);
		return errorMessage == null;
	}
}
