/*
 * Checks Dropbox linking, unlinking and syncing through the settings screen and the SyncHost rule
 * for Dropbox. The private link helper does the linking: a click starts it, and pausing then
 * resuming the screen completes it, after which the access key and secret are stored in
 * MainSettings. The sync tests pick a method on the spinner, set the shared last sync time, seed
 * dated changes with writeChanges and open the app. The sync itself comes either from auto sync or
 * from an explicit synchronize call. The static dropboxApi and linkInProgress fields are reset
 * before each test so no link state carries over.
 */
package com.alvovan.phatpad_android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.DrawingActivity;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.SyncHost;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.SyncMethod;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Dropbox: linking and unlinking in the sync settings, and syncs against the local Dropbox replacement. */
@RunWith(AppTestRunner.class)
public class DropboxSyncTest {

    @Rule
    public final SyncHost host = new SyncHost(SyncHost.Service.DROPBOX);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheSession() {
        SynchronizationSettings.dropboxApi = null;
        // linkInProgress is static as well, so it is cleared and each test's link starts from
        // false.
        SynchronizationSettings.linkInProgress = false;
    }

    @Test
    public void linkingStoresTheTokenAndUnlinkingClearsIt() {
        ActivityController<SynchronizationSettings> screen = Robolectric.buildActivity(SynchronizationSettings.class).setup();
        Button link = link(screen);
        assertEquals(context.getString(R.string.unlink_from_dropbox), link.getText().toString());
        // Linking stores a non-empty key and secret; unlinking below sets both back to the empty
        // string.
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
        // Lets the checkbox and spinner changes reach the screen before the app is opened.
        shadowOf(Looper.getMainLooper()).idle();
        long lastSync = System.currentTimeMillis() - 60000;
        MainSettings.setLastSyncTime(context, lastSync);
        // Under LastModificationDate the change dated 10 s after the last sync is the later one,
        // and the result expected below is "local edit".
        host.writeChanges(lastSync + 5000, lastSync + 10000);

        // There is no explicit sync call: with auto sync checked, opening the app is what syncs.
        SyncHost.startApp();

        host.assertSynced("local edit");
    }

    @Test
    public void failedBackgroundSyncKeepsTheLocalDocumentAndTheLastSyncTime() {
        ActivityController<SynchronizationSettings> screen = Robolectric.buildActivity(SynchronizationSettings.class).setup();
        link(screen);
        ((Spinner) screen.get().findViewById(R.id.sync_method_spinner)).setSelection(SyncMethod.DropBox.getCode());
        shadowOf(Looper.getMainLooper()).idle();
        MainSettings.setLastSyncTime(context, System.currentTimeMillis() - 60000);
        // Read back so that the check at the end compares against exactly what was stored.
        long lastSync = MainSettings.getLastSyncTime(context);
        host.writeChanges(lastSync + 5000, lastSync + 10000);
        DrawingActivity activity = SyncHost.startApp();

        // another device deletes Notes.pwd once the preparation has chosen to download it
        DrawingFragment.instance.controller.synchronize(false, activity);
        // The remote copy is deleted after synchronize was called but before the main looper is
        // idled, so the sync can no longer find the file it meant to fetch.
        assertTrue(new File(host.remote, "PhatPad/Notes.pwd").delete());
        // Runs the rest of the sync, which now fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("local edit", SyncHost.readDocument(new File(AppPaths.storageDir, "Notes.pwd")));
        // A failed sync must not record a new sync time, so the next sync still compares against
        // the old one.
        assertEquals(lastSync, MainSettings.getLastSyncTime(context));
    }

    @Test
    public void syncWhileUnlinkedOpensTheSyncSettings() {
        DrawingActivity activity = SyncHost.startApp();
        SyncHost.sync(activity);
        // Without a linked account, the sync opens the sync settings instead.
        assertEquals(SynchronizationSettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the link button; the sign-in completes at once and the screen finishes it on its return. */
    private static Button link(ActivityController<SynchronizationSettings> screen) {
        Button link = (Button) screen.get().findViewById(R.id.link_with_to_dropbox);
        link.performClick();
        // Pausing and resuming makes the screen finish the sign-in the click began, as on return
        // from a real sign-in.
        screen.pause().resume();
        return link;
    }
}
