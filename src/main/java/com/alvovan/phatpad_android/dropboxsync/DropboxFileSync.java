/*
 * Gives the sync tasks one object for all Dropbox and device work: remote names resolve under
 * "/PhatPad", local names under AppPaths.storageDir, and settings, cache and watcher calls pass
 * through it. SyncPrepareTask stores its plan with setSyncEntries, and SyncExecuteTask reads it
 * back with getSyncEntries when it is built, so that map is state shared by the two tasks. Both
 * tasks append failure text to one buffer that getErrorDialog shows. Around a transfer run,
 * stopWatcher comes first, and restartWatching follows only a successful run.
 */
package com.alvovan.phatpad_android.dropboxsync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.watcher.DocumentSync;
import com.alvovan.phatpad_android.watcher.FileWatcher;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.SyncMethod;
import com.alvovan.phatpad_android.preference.MainSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DropboxFileSync
{
	private Context context;
	private PadCallbacks host;
	private DropboxAPI<?> dropboxClient;
	private FileWatcher fileWatcher;
	/**
	 * Only ever appended to, so it holds the text of every failed run since this object was made.
	 */
	private StringBuilder errorMessages;
	/**
	 * Keyed by file name; set by SyncPrepareTask, then read and cleared by SyncExecuteTask.
	 */
	private Map<String, SyncEntry> syncEntries;
	AlertDialog errorDialog;

	public DropboxFileSync(Context context, PadCallbacks host, FileWatcher fileWatcher, DropboxAPI<?> dropboxClient) {
		this.context = context;
		this.host = host;
		this.fileWatcher = fileWatcher;
		this.dropboxClient = dropboxClient;
		this.errorMessages = new StringBuilder();
	}

	/**
	 * Looks up "/PhatPad/<name>", or "/PhatPad" itself when name is empty. Any exception,
	 * including a missing path, gives false. With includeDeleted false, an entry with isDeleted
	 * set counts as absent.
	 */
	public final boolean hasRemoteFile(String name, boolean includeDeleted) {
		boolean result = false;
		try {
			String path = String.format("%s%s", "/PhatPad", name.equals("") ? "" : String.format("/%s", name));
			DropboxAPI.Entry metadata = dropboxClient.metadata(path, 1000, null, true, null);
			result = (metadata != null && includeDeleted) || (metadata != null && !metadata.isDeleted);
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Makes two metadata calls when the file exists: one inside hasRemoteFile to test presence,
	 * then one to fetch the entry. Returns null when the file is absent, or deleted with
	 * includeDeleted false; a failure in the second call throws DropboxException.
	 */
	final DropboxAPI.Entry getRemoteIfExists(String name, boolean includeDeleted) throws DropboxException {
		return hasRemoteFile(name, includeDeleted) ? getMetadata(name) : null;
	}

	public final DropboxAPI.Entry getRootEntry() throws DropboxException {
		return getMetadata("");
	}

	/**
	 * Streams the local file of the same name to "/PhatPad/<name>" with an overwrite request, so
	 * an existing remote copy is replaced; transfer progress goes to progressListener. A missing
	 * local file throws FileNotFoundException before any request is made.
	 */
	public final void uploadFile(String name, ProgressListener progressListener) throws FileNotFoundException, DropboxException {
		File src = new File(getLocalPath(name));
		FileInputStream in = new FileInputStream(src);
		String path = String.format("%s/%s", "/PhatPad", name);
		DropboxAPI.UploadRequest request = dropboxClient.putFileOverwriteRequest(path, in, src.length(), progressListener);
		if (request != null) {
			request.upload();
		}
	}

	public final void deleteRemoteFile(String name) throws DropboxException {
		// A missing or already deleted remote file is skipped, so deleting it does nothing and
		// raises no error.
		if (hasRemoteFile(name, false)) {
			dropboxClient.delete(String.format("%s/%s", "/PhatPad", name));
		}
	}

	/**
	 * createNewFile keeps an existing file. The download goes to a ".part" file beside it, which
	 * replaces it only once the whole file has arrived, so a failed download leaves it as it was.
	 */
	public final void downloadFile(String name, ProgressListener progressListener) throws IOException, DropboxException {
		File dst = new File(getLocalPath(name));
		dst.createNewFile();
		File part = new File(getLocalPath(name + ".part"));
		FileOutputStream out = new FileOutputStream(part);
		String path = String.format("%s/%s", "/PhatPad", name);
		dropboxClient.getFile(path, null, out, progressListener);
		out.close();
		part.renameTo(dst);
	}

	public final void deleteLocalFile(String name) {
		File file = new File(getLocalPath(name));
		if (file.exists()) {
			file.delete();
		}
	}

	public final boolean isNeverSynced() {
		// A stored last sync time of zero marks the first run, which SyncPrepareTask plans without
		// the device snapshot or the date cutoff.
		return MainSettings.getLastSyncTime(context) == 0;
	}

	public final void createRemoteRoot() throws DropboxException {
		dropboxClient.createFolder("/Phatpad");
	}

	public final void notifySyncComplete() {
		host.reopenDocument();
	}

	public final Map<String, SyncEntry> getSyncEntries() {
		return syncEntries;
	}

	public final void setSyncEntries(Map<String, SyncEntry> entries) {
		syncEntries = entries;
	}

	/**
	 * Stores the remote date of the given file. It stores the current time when name is null, the
	 * lookup fails or the date does not parse.
	 */
	public final void saveSyncTime(String name) {
		long lastModified = getModifiedTime(name);
		MainSettings.setLastSyncTime(context, lastModified);
	}

	public final void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public final void appendError(String text) {
		// The tasks call this with a null message after a run without errors, which adds nothing.
		if (text == null || text.trim().equals("")) {
			return;
		}
		errorMessages.append(text);
	}

	final AlertDialog getErrorDialog() {
		// The message is read from errorMessages only here, when the dialog is first built; later
		// calls return the same dialog with that text.
		if (errorDialog == null) {
			errorDialog = new AlertDialog.Builder(context).create();
			errorDialog.setTitle(context.getResources().getString(R.string.dropbox_sync_errors_title));
			// The OK button only closes the dialog.
			errorDialog.setButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
				}
			});
			errorDialog.setMessage(errorMessages.toString());
		}
		return errorDialog;
	}

	/**
	 * The device list recorded by storeFiles after the last sync; SyncPrepareTask compares against
	 * it to tell a removed file from a new one.
	 */
	public final List<FileChange> getStoredEntries() {
		return CacheManager.getInstance(context).getDeviceEntries();
	}

	public final void storeFiles(List<File> files) {
		CacheManager.getInstance(context).replaceDeviceEntries(files);
	}

	public final SyncMethod getSyncMethod() {
		return MainSettings.getSynchronizationMethod(context);
	}

	/**
	 * Matches by exact file name; an empty list gives false.
	 */
	public static boolean containsEntry(List<FileChange> files, String name) {
		boolean result = false;
		for (FileChange file : files) {
			if (file.getName().equals(name)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public final void stopWatcher() {
		fileWatcher.stopWatching();
	}

	public final void restartWatching() {
		CacheManager.getInstance(context).clear();
		DocumentSync.sync(context);
		fileWatcher.startWatching();
	}

	private String getLocalPath(String name) {
		return String.format("%s/%s", AppPaths.storageDir, name);
	}

	private long getModifiedTime(String name) {
		long modified = 0;
		try {
			// English locale so day and month names in Dropbox dates parse whatever the device
			// locale is.
			SimpleDateFormat dropboxDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
			modified = dropboxDateFormat.parse(getMetadata(name).modified).getTime();
		} catch (Exception e) {
			modified = System.currentTimeMillis();
		}
		return modified;
	}

	private DropboxAPI.Entry getMetadata(String name) throws DropboxException {
		// An empty name gives "/PhatPad" itself, "a.pad" gives "/PhatPad/a.pad"; listing up to
		// 1000 children lets getRootEntry read the folder contents.
		String path = String.format("%s%s", "/PhatPad", name.equals("") ? "" : String.format("/%s", name));
		return dropboxClient.metadata(path, 1000, null, true, null);
	}

}
