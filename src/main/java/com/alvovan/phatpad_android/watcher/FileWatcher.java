/*
 * Watches the app storage directory and mirrors file-system events on folders and .pwd documents
 * into the cache. Each event bit is checked on its own, so a mask with several bits triggers
 * several cache calls, in the order written. context must be set before events arrive, because
 * every handler passes it to CacheManager.getInstance.
 */
package com.alvovan.phatpad_android.watcher;

import android.content.Context;
import android.os.FileObserver;

import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.ChangeState;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.paper.AppPaths;

import java.io.File;

public final class FileWatcher extends FileObserver {

    /**
     * Must be assigned before startWatching, since the handlers read it.
     */
    public Context context;
    public String watchPath;

    public FileWatcher() {
        super(AppPaths.storageDir, FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM
                | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE);
        // watchPath equals the observed directory, so relative event paths resolve against it.
        watchPath = AppPaths.storageDir;
    }

    @Override
    public final void onEvent(final int event, final String path) {
        // Events without a relative path are ignored, so the DELETE_SELF and MOVE_SELF branches
        // below run only when a path is given.
        if (path == null) {
            return;
        }
        // Event paths are relative: "notes.pwd" maps to storageDir + "/notes.pwd".
        final File file = new File(watchPath + "/" + path);
        // Only folders and .pwd documents are tracked
        if (file.isDirectory() || path.endsWith(".pwd")) {
            // Records a removed state with no file attached.
            if ((event & FileObserver.DELETE_SELF) != 0) {
                CacheManager.getInstance(context).addState(ChangeState.removed);
            }
            // CLOSE_WRITE and MODIFY each send a modified change, so a write and the close that
            // follows it update the same document once per event.
            if ((event & FileObserver.CLOSE_WRITE) != 0) {
                final FileChange fileChange = FileChange.forModified(file);
                CacheManager.getInstance(context).updateDocument(fileChange);
            }
            if ((event & FileObserver.CREATE) != 0) {
                final FileChange fileChange = FileChange.forAdded(file);
                // A new file goes through replaceChange, not updateDocument as modifications do.
                CacheManager.getInstance(context).replaceChange(fileChange);
            }
            if ((event & FileObserver.MODIFY) != 0) {
                final FileChange fileChange = FileChange.forModified(file);
                CacheManager.getInstance(context).updateDocument(fileChange);
            }
            // A deleted folder no longer exists, so isDirectory is false and only deleted .pwd
            // files reach this branch.
            if ((event & FileObserver.DELETE) != 0) {
                final FileChange fileChange = FileChange.forRemoved(file);
                // A delete goes through updateState; a move away at MOVED_FROM records the same
                // removed change through updateDocument instead.
                CacheManager.getInstance(context).updateState(fileChange);
            }
            // A rename inside the directory arrives as MOVED_FROM for the old name and MOVED_TO
            // for the new one, so it is stored as a removal plus an addition.
            if ((event & FileObserver.MOVED_FROM) != 0) {
                final FileChange fileChange = FileChange.forRemoved(file);
                CacheManager.getInstance(context).updateDocument(fileChange);
            }
            if ((event & FileObserver.MOVED_TO) != 0) {
                final FileChange fileChange = FileChange.forAdded(file);
                // The arrival side of a move goes through replaceChange.
                CacheManager.getInstance(context).replaceChange(fileChange);
            }
            if ((event & FileObserver.MOVE_SELF) != 0) {
                CacheManager.getInstance(context).addState(ChangeState.removed);
            }
        }
    }

    @Override
    public final void startWatching() {
        // Only delegates; events are delivered after this call.
        super.startWatching();
    }
}
