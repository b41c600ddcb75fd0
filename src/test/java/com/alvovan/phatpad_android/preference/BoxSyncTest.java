package com.alvovan.phatpad_android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.alvovan.stubs.server.BoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

/** Box: linking and unlinking in the sync settings, and a sync against the local Box replacement. */
@RunWith(AppTestRunner.class)
public class BoxSyncTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private BoxServer server;
    private File remote;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        remote = temp.newFolder("box");
        server = BoxServer.start(remote, 0);
        System.setProperty("box.server", "127.0.0.1:" + server.getPort());
        SynchronizationSettings.boxClient = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncAfterLinkingUploadsDownloadsAndLetsTheRemoteEditWinUnderDropBox() throws Exception {
        SynchronizationSettings settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        Button link = link(settings);
        assertEquals(context.getString(R.string.unlink_from_box), link.getText().toString());
        ((Spinner) settings.findViewById(R.id.sync_method_spinner)).setSelection(SyncMethod.DropBox.getCode());
        shadowOf(Looper.getMainLooper()).idle();
        long lastSync = System.currentTimeMillis() - 60000;
        MainSettings.setLongPreference(context, R.string.box_last_sync, lastSync);
        File folder = new File(remote, "PhatPad");
        write(new File(folder, "Notes.pwd"), "remote edit", lastSync + 5000);
        write(new File(folder, "Sketch.pwd"), "remote only", lastSync + 5000);
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        write(new File(AppPaths.storageDir, "Notes.pwd"), "local edit", lastSync + 10000);
        write(new File(AppPaths.storageDir, "Notes2.pwd"), "local only", lastSync + 10000);
        new File(AppPaths.storageDir, "Sketch.pwd").delete();

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DrawingFragment.instance.controller.setEditing(true, activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("remote edit", read(new File(AppPaths.storageDir, "Notes.pwd")));
        assertEquals("remote edit", read(new File(folder, "Notes.pwd")));
        assertEquals("local only", read(new File(folder, "Notes2.pwd")));
        assertEquals("remote only", read(new File(AppPaths.storageDir, "Sketch.pwd")));
    }

    @Test
    public void unlinkingForgetsTheStoredClient() {
        SynchronizationSettings settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        link(settings);
        settings.finish();
        settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        Button link = (Button) settings.findViewById(R.id.link_with_to_dropbox);
        assertEquals(context.getString(R.string.unlink_from_box), link.getText().toString());

        link.performClick();
        assertEquals(context.getString(R.string.link_with_box), link.getText().toString());
        assertNull(MainSettings.loadBoxClient(context));
    }

    /** Chooses Box, taps the link button and hands the Box sign-in screen's answer back to the settings screen. */
    private static Button link(SynchronizationSettings settings) {
        ((CheckBox) settings.findViewById(R.id.checkbox_enable_sync_box)).performClick();
        Button link = (Button) settings.findViewById(R.id.link_with_to_dropbox);
        link.performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
        Activity auth = Robolectric.buildActivity(OAuthActivity.class, signIn.intent).setup().get();
        Intent answer = shadowOf(auth).getResultIntent();
        shadowOf(settings).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), answer);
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
