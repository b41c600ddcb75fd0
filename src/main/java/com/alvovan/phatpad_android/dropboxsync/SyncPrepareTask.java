/*
 * Works out, for every local document and every remote file under "/PhatPad", whether to copy or
 * delete and on which side, and hands the result to SyncExecuteTask. The constructor captures the
 * sync method, the stored device snapshot and the local document list on the creating thread;
 * prepareSync then runs in the background. On the first sync it chooses by presence, sync mode and
 * dates; after that buildSyncEntries compares dates with the last sync time and the snapshot. A
 * failure shows the error dialog, an empty plan shows a toast, and otherwise the execute task
 * starts.
 */
package com.alvovan.phatpad_android.dropboxsync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.paper.FileAction;
import com.alvovan.phatpad_android.paper.StorageLocation;
import com.alvovan.phatpad_android.paper.SyncMethod;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.util.StorageUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Task that compares the Dropbox metadata with the local documents and builds {@link SyncEntry} entries out of them.
 * 
 */
public final class SyncPrepareTask extends AsyncTask<Void, Void, Boolean>
{
	private Context context;
	private DropboxFileSync manager;
	private String errorMessage = null;
	private boolean forced;
	private boolean showProgress;
	ProgressDialog progressDialog;

	/**
	 * Keyed by file name; a Hashtable, so neither a null name nor a null entry can be stored.
	 */
	Map<String, SyncEntry> pendingEntries;
	private final SyncMethod syncMode;
	/**
	 * Reads the modified strings of Dropbox entries into dates that are compared with file times.
	 */
	private final SimpleDateFormat dateFormat;
	private final List<FileChange> storedFiles;
	private final List<File> localFiles;

	public SyncPrepareTask(DropboxFileSync manager, Context context, boolean showProgress, boolean forced) {
		this.manager = manager;
		this.context = context;
		this.showProgress = showProgress;
		this.forced = forced;
		progressDialog = new ProgressDialog(context);
		pendingEntries = new Hashtable<String, SyncEntry>();
		syncMode = manager.getSyncMethod();
		dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		storedFiles = manager.getStoredEntries();
		localFiles = Arrays.asList(StorageUtils.listDocuments());
	}

	@Override
	protected final void onPreExecute() {
		if (showProgress) {
			progressDialog.setMessage("Preparing data ...");
			progressDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return prepareSync();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		if (showProgress) {
			progressDialog.dismiss();
		}
		if (!result) {
			manager.getErrorDialog().show();
		} else {
			// The map is stored before the execute task is built, since its constructor reads it
			// through getSyncEntries.
			manager.setSyncEntries(pendingEntries);
			if (pendingEntries.size() > 0) {
				SyncExecuteTask task = new SyncExecuteTask(manager, context, showProgress, forced);
				task.execute();
			} else {
				manager.showToast(context.getResources().getString(R.string.dropbox_no_data_for_sync));
			}
		}
	}

	private Boolean prepareSync() {
		try {
			// Passing true means a root entry with isDeleted set still counts as present and is
			// not created again.
			if (!manager.hasRemoteFile("", true)) {
				manager.createRemoteRoot();
			}
			// A first sync has no snapshot or last time to compare against, so every planned entry
			// is a copy.
			if (manager.isNeverSynced()) {
				for (File doc : localFiles) {
					if (doc == null) {
						continue;
					}
					com.dropbox.client2.DropboxAPI.Entry remote = manager.getRemoteIfExists(doc.getName(), true);
					// A remote folder with a document's name is skipped.
					if (remote != null && remote.isDir) {
						continue; 
					}
					// No remote file means the document exists only on the device. When both
					// exist, DropBox mode takes the server copy, PhatPad mode the device copy, and
					// any other mode leaves both for the date test below.
					StorageLocation location = remote == null ? StorageLocation.device : null;
					if (location == null) {
						if (syncMode == SyncMethod.DropBox) {
							location = StorageLocation.server;
						}
						else if (syncMode == SyncMethod.PhatPad) {
							location = StorageLocation.device;
						}
						else {
							location = StorageLocation.both;
						}
					}
					if (location == StorageLocation.both) {
						Date serverDate = dateFormat.parse(remote.modified);
						Date localDate = new Date(doc.lastModified());
						// The later time wins and equal times keep the device copy; for example, a
						// server date one second after the local lastModified gives server.
						location = serverDate.getTime() > localDate.getTime() ? StorageLocation.server
								: StorageLocation.device;
					}
					SyncEntry entry = new SyncEntry(remote, doc, location, FileAction.copy);
					pendingEntries.put(doc.getName(), entry);
				}
				com.dropbox.client2.DropboxAPI.Entry root = manager.getRootEntry();
				for (com.dropbox.client2.DropboxAPI.Entry entry : root.contents) {
					// Names already planned in the local pass keep that decision; the remaining
					// remote files are downloaded.
					if ((entry != null && entry.isDir) || pendingEntries.containsKey(entry.fileName())) {
						continue;
					}
					pendingEntries.put(entry.fileName(), new SyncEntry(entry, null, StorageLocation.server, FileAction.copy));
				}
			} else {
				buildSyncEntries();
			}
		} catch (DropboxUnlinkedException e) {
			errorMessage = context.getResources().getString(R.string.dropbox_auth_error);
		} catch (com.dropbox.client2.exception.DropboxFileSizeException e) {
			errorMessage = context.getResources().getString(R.string.dropbox_file_too_big);
		} catch (DropboxPartialFileException e) {
			errorMessage = context.getResources().getString(R.string.dropbox_upload_canceled);
		} catch (com.dropbox.client2.exception.DropboxServerException e) {
			// The message meant for the user is shown when the server gives one.
			if (e.body.userError == null) {
				errorMessage = e.body.error;
			} else {
				errorMessage = e.body.userError;
			}
		} catch (com.dropbox.client2.exception.DropboxIOException e) {
			errorMessage = context.getResources().getString(R.string.dropbox_network_error);
		} catch (com.dropbox.client2.exception.DropboxParseException e) {
			errorMessage = context.getResources().getString(R.string.dropbox_error);
		} catch (com.dropbox.client2.exception.DropboxException e) {
			errorMessage = String.format("%s \r\n %s", context.getResources().getString(R.string.dropbox_unknown_error),
					e.getMessage());
		} catch (Exception e) {
			errorMessage = String.format("%s \r\n %s", context.getResources().getString(R.string.dropbox_unknown_error),
					e.getMessage());
		}
		manager.appendError(errorMessage);
		return errorMessage == null;
	}

	private void buildSyncEntries() throws ParseException, com.dropbox.client2.exception.DropboxException {
		long lastSync = MainSettings.getLastSyncTime(context);
		for (File doc : Arrays.asList(StorageUtils.listDocuments())) {
			// Passing false means a remote entry with isDeleted set counts as absent, so it is
			// handled like a missing file.
			com.dropbox.client2.DropboxAPI.Entry remote = manager.getRemoteIfExists(doc.getName(), false);
			if (remote != null && remote.isDir) {
				continue;
			}
			SyncEntry syncEntry;
			// No remote copy: a name missing from the snapshot is new on the device and is
			// uploaded; a name in the snapshot was synced before, so its removal on the server is
			// applied by deleting the local file.
			if (remote == null) {
				if (!DropboxFileSync.containsEntry(storedFiles, doc.getName())) {
					syncEntry = new SyncEntry(remote, doc, StorageLocation.device, FileAction.copy);
				} else {
					syncEntry = new SyncEntry(remote, doc, StorageLocation.server, FileAction.delete);
				}
			} else {
				Date serverDate = dateFormat.parse(remote.modified);
				Date localDate = new Date(doc.lastModified());
				// Times are compared with the last sync time. With lastSync 1000: local 900 and
				// server 800 is skipped, local 1500 and server 800 uploads, and local 900 and
				// server 1200 downloads. Local 1500 and server 1200 changed on both sides, so the
				// sync mode decides, and in other modes the newer time does, here the device. A
				// time exactly equal to lastSync fails every test and also falls through to the
				// mode.
				if (localDate.getTime() < lastSync && serverDate.getTime() < lastSync) {
					continue;
				}
				StorageLocation location = null;
				if (localDate.getTime() > lastSync && serverDate.getTime() < lastSync) {
					location = StorageLocation.device;
				} else if (localDate.getTime() < lastSync && serverDate.getTime() > lastSync) {
					location = StorageLocation.server;
				} else if (syncMode == SyncMethod.DropBox) {
					location = StorageLocation.server;
				} else if (syncMode == SyncMethod.PhatPad) {
					location = StorageLocation.device;
				} else {
					location = serverDate.getTime() > localDate.getTime() ? StorageLocation.server
							: StorageLocation.device;
				}
				syncEntry = new SyncEntry(remote, doc, location, FileAction.copy);
			}
			pendingEntries.put(doc.getName(), syncEntry);
		}

		com.dropbox.client2.DropboxAPI.Entry root = manager.getRootEntry();
		// Only remote entries with no local document and isDeleted unset are considered here.
		for (com.dropbox.client2.DropboxAPI.Entry entry : root.contents) {
			if (entry != null && entry.isDir) {
				continue;
			}
			// The date is parsed before the existence check, so any unparsable date in the listing
			// throws ParseException and fails the whole preparation.
			Date serverDate = dateFormat.parse(entry.modified);
			if (!StorageUtils.documentExists(entry.fileName()) && !entry.isDeleted) {
				SyncEntry syncEntry;
				// Not in the snapshot: a new remote file, downloaded unless its date is before the
				// last sync. In the snapshot: it was removed from the device, so the remote copy
				// is deleted.
				if (!DropboxFileSync.containsEntry(storedFiles, entry.fileName())) {
					if (serverDate.getTime() < lastSync) {
						continue;
					}
					syncEntry = new SyncEntry(entry, null, StorageLocation.server, FileAction.copy);
				} else {
					syncEntry = new SyncEntry(entry, null, StorageLocation.device, FileAction.delete);
				}
				pendingEntries.put(entry.fileName(), syncEntry);
			}
		}
	}
}
