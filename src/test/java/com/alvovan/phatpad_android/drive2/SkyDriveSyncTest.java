package com.alvovan.phatpad_android.drive2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.DrawingActivity;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.SyncMethod;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.preference.SynchronizationSettings;
import com.alvovan.stubs.server.SkyDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/** SkyDrive: linking, sign-in and sync (with a remote rename) against the local SkyDrive replacement. */
@RunWith(AppTestRunner.class)
public class SkyDriveSyncTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private SkyDriveServer server;
    private File remote;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] left = new File(AppPaths.storageDir).listFiles();
        for (int i = 0; left != null && i < left.length; i++)
            left[i].delete();
        remote = temp.newFolder("skydrive");
        server = new SkyDriveServer(remote, 0);
        System.setProperty("skydrive.url", server.getUrl());
        // Unset service flags read as on, so each one is set; this service is the only one on.
        for (int service : new int[] {R.string.dropbox_enable_sync_key, R.string.drive_enable_sync_key,
                R.string.skydrive_enable_sync_key, R.string.box_enable_sync_key})
            MainSettings.putBooleanPref(context, service, service == R.string.skydrive_enable_sync_key);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void linkingSignsIn() {
        SynchronizationSettings settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button link = (Button) settings.findViewById(R.id.link_with_to_dropbox);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        link.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.unlink_from_skydrive), link.getText().toString());
    }

    @Test
    public void syncKeepsTheNewerCopyUnderLastModificationDateAndFollowsARemoteRename() throws Exception {
        MainSettings.setSynchronizationMethod(context, SyncMethod.LastModificationDate);
        DrawingActivity activity = startDrawing();
        // No session yet, so this first sync signs in before it makes the app's remote folder.
        sync(activity);
        File folder = remote.listFiles(File::isDirectory)[0];
        long lastSync = MainSettings.getLongPreference(context, R.string.skydrive_last_sync);
        write(new File(folder, "Notes.pwd"), "newer remote edit", lastSync + 30000);
        write(new File(folder, "Remote.pwd"), "remote only", lastSync + 1000);
        write(new File(AppPaths.storageDir, "Notes.pwd"), "older local edit", lastSync + 2000);
        write(new File(AppPaths.storageDir, "Notes2.pwd"), "local only", lastSync + 2000);

        // Notes.pwd is newer remotely, so it is neither uploaded nor kept locally; Notes2.pwd,
        // listed right after it, is still uploaded.
        sync(activity);
        assertEquals("local only", read(new File(folder, "Notes2.pwd")));
        assertEquals("remote only", read(new File(AppPaths.storageDir, "Remote.pwd")));
        assertEquals("newer remote edit", read(new File(AppPaths.storageDir, "Notes.pwd")));
        assertEquals("newer remote edit", read(new File(folder, "Notes.pwd")));

        // Another device renames Notes2.pwd; the next sync renames the local copy.
        ObjectInputStream map = new ObjectInputStream(new FileInputStream(new File(activity.getDir("data", 0), "skydriveMap")));
        String id = ((Map<?, ?>) map.readObject()).get("Notes2.pwd").toString();
        map.close();
        HttpURLConnection rename = (HttpURLConnection) new URL(server.getUrl() + id).openConnection();
        rename.setRequestMethod("PUT");
        rename.setDoOutput(true);
        rename.setRequestProperty("Authorization", "Bearer "
                + context.getSharedPreferences("live_session", 0).getString("access_token", null));
        rename.getOutputStream().write("{\"name\":\"Renamed.pwd\"}".getBytes("UTF-8"));
        assertEquals(200, rename.getResponseCode());
        sync(activity);
        assertEquals("local only", read(new File(AppPaths.storageDir, "Renamed.pwd")));
        assertFalse(new File(AppPaths.storageDir, "Notes2.pwd").exists());
    }

    @Test
    public void failedSignInOpensTheSyncSettings() {
        server.stop();
        DrawingActivity activity = startDrawing();
        shadowOf(activity).clearNextStartedActivities();
        sync(activity);
        assertEquals(SynchronizationSettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static DrawingActivity startDrawing() {
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void sync(DrawingActivity activity) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DrawingFragment.instance.controller.setEditing(false, activity);
        shadowOf(Looper.getMainLooper()).idle();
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
