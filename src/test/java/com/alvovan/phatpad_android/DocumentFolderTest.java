/*
 * Checks that the app's document cache records .pwd files being added and removed, both between
 * two launches and while the app runs, reading the cache through CacheManager.getAll. A launch
 * followed by endProcess plays the part of one process lifetime. The second test also clears the
 * CacheManager singleton so that the next launch builds a cache with a watcher of its own. The
 * watcher reports from another thread, so changes made while the app runs are polled for until
 * they appear.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.ChangeState;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.paper.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The cache of the document folder: watched while the app runs, reconciled with the disk at its start. */
@RunWith(AppTestRunner.class)
public class DocumentFolderTest {

    private static CacheManager cache() {
        return CacheManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The state the cache holds for the document, or null when it holds none. */
    private static ChangeState cached(String name) {
        // Scans every change record and returns the state of the first one whose name matches;
        // null means the cache holds no record for that name.
        for (FileChange change : cache().getAll()) {
            if (change.getName().equals(name)) {
                return change.getState();
            }
        }
        return null;
    }

    /** The app's process ends, and its folder watcher with it. */
    private static void endProcess() {
        // Once the watcher is stopped, later file changes can only be picked up by the
        // reconciliation at the next start.
        cache().fileWatcher.stopWatching();
    }

    /** A document copied into the folder, as a file manager or a cable does. */
    private static File copyOfTheFirstDocument(String name) throws Exception {
        File copy = new File(AppPaths.storageDir, name);
        // Copies the Document1.pwd that the first start leaves in the storage folder under a new
        // name, failing if that name already exists.
        Files.copy(new File(AppPaths.storageDir, "Document1.pwd").toPath(), copy.toPath());
        return copy;
    }

    @Test
    public void documentsAddedAndRemovedWhileTheAppIsClosedAreReconciledAtItsStart() throws Exception {
        AppLauncher.start(AppLauncher.emptySdcard());
        endProcess();
        File copy = copyOfTheFirstDocument("Carried.pwd");
        // Nothing is watching the folder now, so the copy is not yet in the cache.
        assertNull(cached("Carried.pwd"));

        // Starting again on the same card makes the start-up reconciliation record the copy as
        // added.
        AppLauncher.start(AppLauncher.TEST_SDCARD);
        assertEquals(ChangeState.added, cached("Carried.pwd"));
        endProcess();
        // The file is deleted while the watcher is stopped again, so only the next start can
        // record the removal.
        copy.delete();
        AppLauncher.start(AppLauncher.TEST_SDCARD);
        assertEquals(ChangeState.removed, cached("Carried.pwd"));
    }

    @Test
    public void documentsAddedAndRemovedWhileTheAppRunsAreRecorded() throws Exception {
        AppLauncher.start(AppLauncher.emptySdcard());
        endProcess();
        // A new process makes its own cache, whose watcher finds the folder the first start made
        // (the host keeps one cache for the run).
        Field instance = CacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field through reflection leaves the next CacheManager.getInstance
        // with no instance to return.
        instance.set(null, null);
        AppLauncher.start(AppLauncher.TEST_SDCARD);

        File copy = copyOfTheFirstDocument("Dropped.pwd");
        // The copy may be recorded as added or as modified; either state passes.
        awaitState("Dropped.pwd", ChangeState.added, ChangeState.modified);
        copy.delete();
        awaitState("Dropped.pwd", ChangeState.removed);
    }

    /** The watcher reports on its own thread. */
    private static void awaitState(String name, ChangeState... states) throws InterruptedException {
        ChangeState state = null;
        // Polls up to 200 times, 50 ms apart, which is about 10 s before giving up.
        for (int i = 0; i < 200; i++) {
            state = cached(name);
            for (ChangeState expected : states) {
                if (expected == state) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        // The message names the last state seen, which is null if the cache never held the name.
        throw new AssertionError(name + " is " + state);
    }
}
