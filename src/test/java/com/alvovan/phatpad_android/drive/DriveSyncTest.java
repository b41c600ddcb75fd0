/*
 * Tests linking Google Drive in the sync settings and syncing against the local Drive server that
 * the SyncHost rule runs. An account is added to Robolectric's account manager before each test.
 * Linking is driven through the account picker result and then polled until the background work
 * updates the button. The sync tests start the app, run SyncHost.sync and check the files on both
 * sides, the stored account name, or a listing that spans more than one page.
 */
package com.alvovan.phatpad_android.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.DrawingActivity;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.SyncHost;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.SyncMethod;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.preference.SynchronizationSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Google Drive: linking in the sync settings, and a sync against the local Drive replacement. */
@RunWith(AppTestRunner.class)
public class DriveSyncTest {

    /**
     * The account added to the account manager and expected in the settings after linking.
     */
    private static final String ACCOUNT = "user@example.com";

    @Rule
    public final SyncHost host = new SyncHost(SyncHost.Service.DRIVE);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void addTheAccount() {
        // The "com.google" type makes the account one that the Drive picker can offer.
        shadowOf(AccountManager.get(context)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    @Test
    public void linkingStoresTheChosenAccountOnceDriveAnswers() throws Exception {
        SynchronizationSettings settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        // The Drive settings screen uses the button with this id for linking.
        Button link = (Button) settings.findViewById(R.id.link_with_to_dropbox);
        link.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        // The picker is started with request code 101, and the result below is delivered for that
        // request.
        assertEquals(101, chooser.requestCode);
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        String unlink = settings.getString(R.string.unlink_from_drive);
        // Waits up to 500 rounds of 10 ms, about 5 s, for the link to finish in the background;
        // each idle runs what it posted to the main thread, until the button reads unlink.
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
        // Under the DropBox method, a document changed on both sides keeps the remote copy, as
        // asserted below.
        MainSettings.setSynchronizationMethod(context, SyncMethod.DropBox);
        DrawingActivity activity = SyncHost.startApp();
        // The first sync records drive_last_sync, and the changes below are timed after it.
        SyncHost.sync(activity);
        long lastSync = MainSettings.getLongPreference(context, R.string.drive_last_sync);
        // The remote copy is 1000 ms and the local copy 2000 ms after the last sync, so both count
        // as changed and the local copy is the newer one.
        host.writeChanges(lastSync + 1000, lastSync + 2000);

        // Notes.pwd changed on both sides: DropBox keeps the remote copy. Notes2.pwd, listed right
        // after the skipped Notes.pwd, must still be uploaded.
        SyncHost.sync(activity);
        host.assertSynced("remote edit");
    }

    @Test
    public void syncTheServerRefusesSignsOutOfDrive() {
        MainSettings.setDriveAccountName(context, ACCOUNT);
        DrawingActivity activity = SyncHost.startApp();
        // With the server stopped, every request of the sync fails.
        host.server.stop();
        SyncHost.sync(activity);
        // A failed sync clears the stored Drive account name to an empty string.
        assertEquals("", MainSettings.getDriveAccountName(context));
    }

    @Test
    public void syncReadsEveryPageOfTheFolderListing() throws Exception {
        MainSettings.setDriveAccountName(context, ACCOUNT);
        File folder = new File(host.remote, "PhatPad");
        folder.mkdirs();
        // one file more than the first page of a listing holds
        for (int i = 0; i <= 100; i++) {
            Files.write(new File(folder, String.format("Page%03d.pwd", i)).toPath(), new byte[] {1});
        }
        SyncHost.sync(SyncHost.startApp());
        // Page100.pwd is the 101st file, so it comes only from a second page of the listing.
        assertTrue(new File(AppPaths.storageDir, "Page100.pwd").exists());
    }
}
