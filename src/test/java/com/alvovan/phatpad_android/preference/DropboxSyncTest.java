package com.alvovan.phatpad_android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.DrawingActivity;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.SyncMethod;
import com.alvovan.stubs.server.DropboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

/** Dropbox: linking and unlinking in the sync settings, and syncs against the local Dropbox replacement. */
@RunWith(AppTestRunner.class)
public class DropboxSyncTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DropboxServer server;
    private File remote;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        remote = temp.newFolder("dropbox");
        server = DropboxServer.start(remote, 0);
        System.setProperty("dropbox.server", "127.0.0.1:" + server.getPort());
        SynchronizationSettings.dropboxApi = null;
        SynchronizationSettings.linkInProgress = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void linkingStoresTheTokenAndUnlinkingClearsIt() {
        ActivityController<SynchronizationSettings> screen = Robolectric.buildActivity(SynchronizationSettings.class).setup();
        Button link = link(screen);
        assertEquals(context.getString(R.string.unlink_from_dropbox), link.getText().toString());
        assertNotEquals("", MainSettings.getDropboxAccessKey(context));
        assertNotEquals("", MainSettings.getDropboxAccessSecret(context));

        link.performClick();
        assertEquals(context.getString(R.string.link_with_dropbox), link.getText().toString());
        assertEquals("", MainSettings.getDropboxAccessKey(context));
        assertEquals("", MainSettings.getDropboxAccessSecret(context));
    }

    @Test
    public void autoSyncOnOpenUploadsDownloadsAndKeepsTheNewerCopy() throws Exception {
        ActivityController<SynchronizationSettings> screen = Robolectric.buildActivity(SynchronizationSettings.class).setup();
        link(screen);
        ((CheckBox) screen.get().findViewById(R.id.checkbox_auto_sync)).performClick();
        ((Spinner) screen.get().findViewById(R.id.sync_method_spinner)).setSelection(SyncMethod.LastModificationDate.getCode());
        shadowOf(Looper.getMainLooper()).idle();
        long lastSync = System.currentTimeMillis() - 60000;
        MainSettings.setLastSyncTime(context, lastSync);
        File folder = new File(remote, "PhatPad");
        write(new File(folder, "Notes.pwd"), "remote edit", lastSync + 5000);
        write(new File(folder, "Sketch.pwd"), "remote only", lastSync + 5000);
        write(new File(AppPaths.storageDir, "Notes.pwd"), "local edit", lastSync + 10000);
        write(new File(AppPaths.storageDir, "Notes2.pwd"), "local only", lastSync + 10000);
        new File(AppPaths.storageDir, "Sketch.pwd").delete();

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(DrawingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("local edit", read(new File(folder, "Notes.pwd")));
        assertEquals("local only", read(new File(folder, "Notes2.pwd")));
        assertEquals("remote only", read(new File(AppPaths.storageDir, "Sketch.pwd")));
    }

    @Test
    public void syncWhileUnlinkedOpensTheSyncSettings() {
        MainSettings.putBooleanPref(context, R.string.dropbox_enable_sync_key, true);
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawingFragment.instance.controller.setEditing(true, activity);
        assertEquals(SynchronizationSettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Chooses Dropbox and taps the link button; the sign-in completes at once and the screen finishes it on its return. */
    private static Button link(ActivityController<SynchronizationSettings> screen) {
        ((CheckBox) screen.get().findViewById(R.id.checkbox_enable_sync_dropbox)).performClick();
        Button link = (Button) screen.get().findViewById(R.id.link_with_to_dropbox);
        link.performClick();
        screen.pause().resume();
        return link;
    }

    private static void write(File file, String text, long modified) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        file.setLastModified(modified);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
