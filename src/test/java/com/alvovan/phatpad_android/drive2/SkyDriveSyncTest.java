/*
 * Drives the app's SkyDrive sync end to end through the SyncHost rule, which supplies the server
 * (host.server), seeds documents dated relative to the last sync with writeChanges and checks the
 * outcome with assertSynced. Each test starts the app with SyncHost.startApp and triggers syncs
 * with SyncHost.sync. It then inspects what the app left behind: the link button's label, the
 * skydrive_last_sync preference, documents under AppPaths.storageDir, the next started activity or
 * the latest toast. The rename test depends on order: a first sync must sign in and record the
 * name-to-id map before the remote rename can address the file.
 */
package com.alvovan.phatpad_android.drive2;

import static com.alvovan.phatpad_android.SyncHost.readDocument;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** SkyDrive: linking, sign-in and sync (with a remote rename) against the local SkyDrive replacement. */
@RunWith(AppTestRunner.class)
public class SkyDriveSyncTest {

    @Rule
    public final SyncHost host = new SyncHost(SyncHost.Service.SKYDRIVE);
    /**
     * The application context is shared with the app, so preferences written or read here are the
     * ones the code under test uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void linkingSignsIn() {
        SynchronizationSettings settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        // Runs what setup posted to the main looper, so the screen is settled before the click.
        shadowOf(Looper.getMainLooper()).idle();
        Button link = (Button) settings.findViewById(R.id.link_with_to_dropbox);
        link.performClick();
        // The label is read only after whatever the click posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        // The same link_with_to_dropbox button serves SkyDrive here; once signed in it offers
        // unlinking.
        assertEquals(settings.getString(R.string.unlink_from_skydrive), link.getText().toString());
    }

    @Test
    public void syncKeepsTheNewerCopyUnderLastModificationDateAndFollowsARemoteRename() throws Exception {
        MainSettings.setSynchronizationMethod(context, SyncMethod.LastModificationDate);
        DrawingActivity activity = SyncHost.startApp();
        // No session yet, so this first sync signs in before it makes the app's remote folder.
        SyncHost.sync(activity);
        // The first sync recorded this time, and the seeded changes are dated after it.
        long lastSync = MainSettings.getLongPreference(context, R.string.skydrive_last_sync);
        // Both times lie after lastSync, 30 s and 2 s past it, and the first is the later one.
        // Under LastModificationDate the result expected below is "remote edit", whereas
        // DropboxSyncTest, whose second time is the later, expects "local edit".
        host.writeChanges(lastSync + 30000, lastSync + 2000);

        // Notes.pwd is newer remotely, so it is neither uploaded nor kept locally; Notes2.pwd,
        // listed right after it, is still uploaded.
        SyncHost.sync(activity);
        host.assertSynced("remote edit");

        // Another device renames Notes2.pwd; the next sync renames the local copy.
        ObjectInputStream map = new ObjectInputStream(new FileInputStream(new File(activity.getDir("data", 0), "skydriveMap")));
        // The sync saved a serialized Map from local file name to remote id in the app's data dir;
        // that id is how the server addresses the file.
        String id = ((Map<?, ?>) map.readObject()).get("Notes2.pwd").toString();
        map.close();
        // The id is appended to the server's base URL as it is.
        HttpURLConnection rename = (HttpURLConnection) new URL(host.server.getUrl() + id).openConnection();
        rename.setRequestMethod("PUT");
        rename.setDoOutput(true);
        // Reuses the access_token the app's sign-in saved under live_session, so the rename
        // carries the same session as the app.
        rename.setRequestProperty("Authorization", "Bearer "
                + context.getSharedPreferences("live_session", 0).getString("access_token", null));
        rename.getOutputStream().write("{\"name\":\"Renamed.pwd\"}".getBytes("UTF-8"));
        // Checked here so that a refused rename fails on this line rather than as a missing file
        // after the next sync.
        assertEquals(200, rename.getResponseCode());
        SyncHost.sync(activity);
        assertEquals("local only", readDocument(new File(AppPaths.storageDir, "Renamed.pwd")));
        // The old name must be gone too; otherwise the document would only have been copied, not
        // renamed.
        assertFalse(new File(AppPaths.storageDir, "Notes2.pwd").exists());
    }

    @Test
    public void refusedListingIsShownFromTheSyncThread() throws Exception {
        DrawingActivity activity = SyncHost.startApp();
        // a session the server no longer knows, so it refuses the listing
        context.getSharedPreferences("live_session", 0).edit().putString("access_token", "expired").commit();
        List<Runnable> started = new ArrayList<Runnable>();
        // AsyncTasks are now collected instead of run, so the test decides which thread runs the
        // sync.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        SyncHost.sync(activity);

        // the sync runs off the main thread, as on a device
        Thread worker = new Thread(started.get(0));
        // Runs the captured sync task on a thread other than the main one; join waits until it has
        // finished before the main looper is idled.
        worker.start();
        worker.join();
        // Whatever the worker handed to the main looper runs now, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The access token isn't valid.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSignInOpensTheSyncSettings() {
        // With the server down, the sign-in that the first sync starts cannot succeed.
        host.server.stop();
        DrawingActivity activity = SyncHost.startApp();
        // Drops the activities started while the app opened, so the next one checked is the one
        // the failed sync started.
        shadowOf(activity).clearNextStartedActivities();
        SyncHost.sync(activity);
        assertEquals(SynchronizationSettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
