package com.alvovan.phatpad_android.dropboxsync;

import com.alvovan.phatpad_android.paper.FileAction;
import com.alvovan.phatpad_android.paper.StorageLocation;

import java.io.File;

/**
 * This class represents a single file synchronization entry. It stores the remote Dropbox entry,
 * the local file, the {@link StorageLocation} the change comes from and the {@link FileAction}
 * that should be performed.
 * 
 */
public final class SyncEntry
{
	/**
	 * remoteEntry is null when the file exists only locally, and localFile is null when it exists
	 * only remotely. location is the side whose state wins, and action is applied toward the other
	 * side.
	 */
	com.dropbox.client2.DropboxAPI.Entry remoteEntry;
	File localFile;
	StorageLocation location;
	FileAction action;

	public SyncEntry(com.dropbox.client2.DropboxAPI.Entry remote, File local, StorageLocation location, FileAction action) {
		this.remoteEntry = remote;
		this.localFile = local;
		this.location = location;
		this.action = action;
	}
}
