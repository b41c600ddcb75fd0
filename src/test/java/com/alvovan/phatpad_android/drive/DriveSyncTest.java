package com.alvovan.phatpad_android.drive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.alvovan.stubs.server.DriveServer;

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

/** Google Drive: linking in the sync settings, and a sync against the local Drive replacement. */
@RunWith(AppTestRunner.class)
public class DriveSyncTest {

    private static final String ACCOUNT = "user@example.com";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DriveServer server;
    private File remote;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File[] left = new File(AppPaths.storageDir).listFiles();
        for (int i = 0; left != null && i < left.length; i++)
            left[i].delete();
        remote = temp.newFolder("drive");
        server = new DriveServer(remote, 0);
        System.setProperty("drive.root.url", server.getUrl());
        shadowOf(AccountManager.get(context)).addAccount(new Account(ACCOUNT, "com.google"));
        // Unset service flags read as on, so each one is set; this service is the only one on.
        for (int service : new int[] {R.string.dropbox_enable_sync_key, R.string.drive_enable_sync_key,
                R.string.skydrive_enable_sync_key, R.string.box_enable_sync_key})
            MainSettings.putBooleanPref(context, service, service == R.string.drive_enable_sync_key);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void linkingStoresTheChosenAccountOnceDriveAnswers() throws Exception {
        SynchronizationSettings settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        Button link = (Button) settings.findViewById(R.id.link_with_to_dropbox);
        link.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(101, chooser.requestCode);
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        String unlink = settings.getString(R.string.unlink_from_drive);
        for (int i = 0; i < 500 && !unlink.contentEquals(link.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(unlink, link.getText().toString());
        assertEquals(ACCOUNT, MainSettings.getDriveAccountName(settings));
    }

    @Test
    public void syncUploadsDownloadsAndLetsTheRemoteEditWinUnderDropBox() throws Exception {
        MainSettings.setDriveAccountName(context, ACCOUNT);
        MainSettings.setSynchronizationMethod(context, SyncMethod.DropBox);
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sync(activity);
        File folder = remote.listFiles(File::isDirectory)[0];
        long lastSync = MainSettings.getLongPreference(context, R.string.drive_last_sync);
        write(new File(folder, "Notes.pwd"), "remote edit", lastSync + 1000);
        write(new File(folder, "Remote.pwd"), "remote only", lastSync + 1000);
        write(new File(AppPaths.storageDir, "Notes.pwd"), "local edit", lastSync + 2000);
        write(new File(AppPaths.storageDir, "Notes2.pwd"), "local only", lastSync + 2000);

        // Notes.pwd changed on both sides: DropBox keeps the remote copy. Notes2.pwd, listed right
        // after the skipped Notes.pwd, must still be uploaded.
        sync(activity);
        assertEquals("local only", read(new File(folder, "Notes2.pwd")));
        assertEquals("remote only", read(new File(AppPaths.storageDir, "Remote.pwd")));
        assertEquals("remote edit", read(new File(AppPaths.storageDir, "Notes.pwd")));
        assertEquals("remote edit", read(new File(folder, "Notes.pwd")));
    }

    private static void sync(DrawingActivity activity) {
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
