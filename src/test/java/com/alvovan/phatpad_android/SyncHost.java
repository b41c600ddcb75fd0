/*
 * A JUnit rule that prepares one cloud service for a sync test and tears it down afterwards.
 * before() clears the app's storage, starts that service's local server on a temporary folder and
 * points the client at it through a system property. It then turns sync on for that service alone
 * and makes AsyncTasks run inline. writeChanges and assertSynced build and check one fixed set of
 * documents through the same static SDK calls the app uses. startApp and sync then run the app and
 * its sync in between.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import com.alvovan.phatpad.sdk.FileAttributes;
import com.alvovan.phatpad.sdk.PageAttributes;
import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.stubs.server.BoxServer;
import com.alvovan.stubs.server.DriveServer;
import com.alvovan.stubs.server.DropboxServer;
import com.alvovan.stubs.server.LocalServer;
import com.alvovan.stubs.server.SkyDriveServer;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * What the cloud sync tests share, as a rule: the app's storage mounted and empty, the replacement
 * of one service's server on a folder of its own with the client pointed at it, that service's
 * sync the only one turned on, and background tasks run at once. Documents are written and read
 * with the app's own file code, as the app opens every document it lists.
 */
public final class SyncHost extends TemporaryFolder {

    /** The setting that turns each service's sync on, and the property that points its client at its server. */
    public enum Service {
        /**
         * Each constant pairs the preference resource that enables its sync with the system
         * property that its client reads to find the server.
         */
        DROPBOX(R.string.dropbox_enable_sync_key, "dropbox.server"),
        BOX(R.string.box_enable_sync_key, "box.server"),
        DRIVE(R.string.drive_enable_sync_key, "drive.root.url"),
        SKYDRIVE(R.string.skydrive_enable_sync_key, "skydrive.url");

        /**
         * Resource id of the preference key that enables this service's sync.
         */
        private final int enabled;
        private final String property;

        Service(int enabled, String property) {
            this.enabled = enabled;
            this.property = property;
        }

        /** Starts the server replacement on folder and points the client at it. */
        LocalServer serve(File folder) throws IOException {
            LocalServer server = this == DROPBOX ? new DropboxServer(folder, 0) : this == BOX ? new BoxServer(folder, 0)
                    : this == DRIVE ? new DriveServer(folder, 0) : new SkyDriveServer(folder, 0);
            // the Dropbox and Box clients take host:port, the others a URL
            System.setProperty(property, this == DROPBOX || this == BOX ? "127.0.0.1:" + server.getPort() : server.getUrl());
            return server;
        }
    }

    /**
     * The one service whose server this rule runs and whose sync it enables.
     */
    private final Service service;
    /** The server's folder, which holds the remote files. */
    public File remote;
    /**
     * Started in before and stopped in after; a test may stop it early to make requests fail.
     */
    public LocalServer server;

    public SyncHost(Service service) {
        this.service = service;
    }

    @Override
    protected void before() throws Throwable {
        // The superclass creates the temporary root first, and newFolder needs that root.
        super.before();
        // Clears the app's storage so each test starts with no local documents.
        AppLauncher.emptySdcard();
        // A folder named after the constant in lower case, for example "drive" for DRIVE.
        remote = newFolder(service.name().toLowerCase(Locale.ROOT));
        server = service.serve(remote);
        Context context = RuntimeEnvironment.getApplication();
        // an unset flag reads as on, so each one is set
        for (Service each : Service.values()) {
            // True only for this rule's service, false for the other three.
            MainSettings.putBooleanPref(context, each.enabled, each == service);
        }
        // Runs sync tasks on the calling thread, so a call to sync() returns only after they have
        // finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        // Stops the server before the superclass deletes the folder it serves.
        server.stop();
        super.after();
    }

    /** Starts the app on the test SD card as it stands. */
    public static DrawingActivity startApp() {
        return AppLauncher.start(AppLauncher.TEST_SDCARD).get();
    }

    /** Syncs as the drawing screen does when a document opens with auto-sync on. */
    public static void sync(DrawingActivity activity) {
        // Uses the fragment instance of the app that was last started, so startApp must run first.
        // The looper idle then runs whatever the sync posted to the main thread.
        DrawingFragment.instance.controller.synchronize(false, activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the documents a sync has to sort out, in the app's folder on the server and on the
     * device: Notes.pwd changed on both sides ("remote edit", "local edit"), Remote.pwd only on the
     * server and Notes2.pwd only on the device.
     */
    public void writeChanges(long remoteModified, long localModified) {
        // The "PhatPad" folder on the server holds what the app's storage folder holds on the
        // device.
        File folder = new File(remote, "PhatPad");
        writeDocument(new File(folder, "Notes.pwd"), "remote edit", remoteModified);
        writeDocument(new File(folder, "Remote.pwd"), "remote only", remoteModified);
        // The two times are separate, so a test can place each side before or after the last sync;
        // DriveSyncTest, for example, puts the remote copy 1000 ms and the local copy 2000 ms
        // after it, so both sides count as changed.
        writeDocument(new File(AppPaths.storageDir, "Notes.pwd"), "local edit", localModified);
        writeDocument(new File(AppPaths.storageDir, "Notes2.pwd"), "local only", localModified);
    }

    /** Asserts that Notes2.pwd was uploaded, Remote.pwd downloaded, and both sides hold the kept edit of Notes.pwd. */
    public void assertSynced(String keptEdit) {
        File folder = new File(remote, "PhatPad");
        assertEquals("local only", readDocument(new File(folder, "Notes2.pwd")));
        assertEquals("remote only", readDocument(new File(AppPaths.storageDir, "Remote.pwd")));
        assertEquals(keptEdit, readDocument(new File(AppPaths.storageDir, "Notes.pwd")));
        assertEquals(keptEdit, readDocument(new File(folder, "Notes.pwd")));
    }

    /** Writes a document of one page named text, with the app's own file code, modified at the given time. */
    private static void writeDocument(File file, String text, long modified) {
        // Creates the server folder before the SDK writes into it.
        file.getParentFile().mkdirs();
        // The SDK calls are static and act on the file that fileCreate opened, so the save and
        // close must follow in this order before another document is written.
        PhatPadSDKManager.fileCreate(new FileAttributes(PaperSize.m640x640, 1, false, false, file.getPath()));
        // The text goes into the page name, which readDocument reads back.
        PhatPadSDKManager.saveToFile(RuntimeEnvironment.getApplication(), new PageAttributes(null, Color.WHITE, 0, text));
        PhatPadSDKManager.closeFile();
        // Set after the file is closed, because the write itself would otherwise set the modified
        // time.
        file.setLastModified(modified);
    }

    /** The name of the document's first page as the app reads it, or null when the app can't open the file. */
    public static String readDocument(File file) {
        // openFile gives null for a file it cannot open, and that comes back as null here instead
        // of an exception.
        if (PhatPadSDKManager.openFile(file.getPath()) == null) {
            return null;
        }
        PageAttributes page = PhatPadSDKManager.loadPage();
        // Closed before returning, so the next open or create starts clean.
        PhatPadSDKManager.closeFile();
        return page == null ? null : page.getPageName();
    }
}
