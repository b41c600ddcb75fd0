/*
 * Reconciles the cached document list with the documents on disk. Files unknown to the cache are
 * inserted as added, files whose last-modified time differs are updated as modified, and cache
 * entries with no matching file are marked removed and updated. The method is synchronized, so two
 * runs cannot interleave. A RuntimeException ends the run silently and skips any cache writes not
 * yet made.
 */
package com.alvovan.phatpad_android.watcher;

import android.content.Context;

import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.ChangeState;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.util.StorageUtils;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public final class DocumentSync {

    public static synchronized void sync(Context context) {

        try {

            final File[] files = StorageUtils.listDocuments();
            final List<FileChange> cacheChanges = CacheManager.getInstance(context).getAll();
            final Collection<FileChange> added = new LinkedList<>();
            final Collection<FileChange> altered = new LinkedList<>();

            for (File file : files) {
                FileChange fileChange = null;
                boolean isChanged = false;
                // This is a linear scan where only names are compared; the first cached entry with
                // the same name is the match.
                for (FileChange candidate : cacheChanges) {
                    if (candidate.getName().equals(file.getName())) {
                        long cachedModified = candidate.getLastModified();
                        long fileModified = file.lastModified();
                        // Only a differing timestamp counts: cached 1000 against file 2000 marks
                        // the file altered, while equal times write nothing for it.
                        if (cachedModified != fileModified) {

                            isChanged = true;
                        }
                        fileChange = candidate;
                        break;
                    }
                }
                if (fileChange == null) {

                    // A file with no cached name becomes an added change, inserted after the
                    // updates below.
                    added.add(FileChange.forAdded(file));
                } else {


                    FileChange modified = FileChange.forModified(file);
                    if (isChanged) {
                        altered.add(modified);
                    }

                    // Takes the entry out of the working list so the loop below does not mark it
                    // removed. Removal matches by equals against the newly built change, not
                    // against the candidate object.
                    cacheChanges.remove(modified);
                }
            }
            // Whatever is left in the cache no longer exists on disk
            for (FileChange change : cacheChanges) {

                // Each leftover entry is changed in place and then sent to updateDocuments
                // together with the altered changes.
                change.setState(ChangeState.removed);
            }
            altered.addAll(cacheChanges);
            // Updates run before inserts.
            CacheManager.getInstance(context).updateDocuments(altered);
            CacheManager.getInstance(context).insertDocuments(added);
        } catch (RuntimeException ignored) {
        }
    }
}
