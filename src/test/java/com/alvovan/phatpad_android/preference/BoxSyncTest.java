/*
 * Checks Box linking and syncing through the settings screen and the SyncHost rule for Box.
 * Linking goes through the private link helper, which clicks the link button, runs the Box
 * OAuthActivity with the intent the screen started, and hands its result back to the screen. The
 * sync tests then set the box_last_sync preference, seed dated changes with writeChanges and start
 * the app. SynchronizationSettings.boxClient is static, so it is reset before each test. The
 * cancel test captures AsyncTasks so it can cancel the progress dialog before the sync task runs.
 */
package com.alvovan.phatpad_android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.DrawingActivity;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.SyncHost;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.SyncMethod;
import com.box.boxandroidlibv2.activities.OAuthActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Box: linking and unlinking in the sync settings, and a sync against the local Box replacement. */
@RunWith(AppTestRunner.class)
public class BoxSyncTest {

    @Rule
    public final SyncHost host = new SyncHost(SyncHost.Service.BOX);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheClient() {
        // The static client would otherwise outlive a test, and the next test would start already
        // linked.
        SynchronizationSettings.boxClient = null;
    }

    @Test
    public void syncAfterLinkingUploadsDownloadsAndLetsTheRemoteEditWinUnderDropBox() throws Exception {
        SynchronizationSettings settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        Button link = link(settings);
        assertEquals(context.getString(R.string.unlink_from_box), link.getText().toString());
        ((Spinner) settings.findViewById(R.id.sync_method_spinner)).setSelection(SyncMethod.DropBox.getCode());
        // Lets the spinner's selection reach the screen through the main looper before the sync
        // depends on the chosen method.
        shadowOf(Looper.getMainLooper()).idle();
        // This is a minute ago, so the changes seeded 5 s and 10 s after it are still in the past.
        // The same times give "local edit" under LastModificationDate in DropboxSyncTest, so here
        // it is the DropBox method that makes the remote edit win.
        long lastSync = System.currentTimeMillis() - 60000;
        MainSettings.setLongPreference(context, R.string.box_last_sync, lastSync);
        host.writeChanges(lastSync + 5000, lastSync + 10000);
        // synced before and removed on the server since, while another document is open
        File old = new File(AppPaths.storageDir, "Old.pwd");
        Files.copy(new File(AppPaths.storageDir, "Notes2.pwd").toPath(), old.toPath());
        // Dated 5 s before the last sync, Old.pwd looks unchanged since then, so its absence on
        // the server leads to its local deletion, as checked below.
        old.setLastModified(lastSync - 5000);
        // Makes Notes2.pwd the open document, so Old.pwd is not the one in use when it is deleted.
        MainSettings.setLastDocumentName(context, "Notes2.pwd");

        SyncHost.sync(SyncHost.startApp());

        host.assertSynced("remote edit");
        assertFalse(old.exists());
        // Notes2.pwd, open during the sync, still holds its local content afterwards.
        assertEquals("local only", SyncHost.readDocument(new File(AppPaths.storageDir, "Notes2.pwd")));
    }

    @Test
    public void cancelledSyncKeepsTheLastSyncTime() {
        link(Robolectric.buildActivity(SynchronizationSettings.class).setup().get());
        long lastSync = System.currentTimeMillis() - 60000;
        MainSettings.setLongPreference(context, R.string.box_last_sync, lastSync);
        host.writeChanges(lastSync + 5000, lastSync + 10000);
        DrawingActivity activity = SyncHost.startApp();
        List<Runnable> started = new ArrayList<Runnable>();
        // Collects the sync's AsyncTask instead of running it, so the dialog can be cancelled
        // first.
        ShadowPausedAsyncTask.overrideExecutor(started::add);

        // the user cancels the progress dialog before the sync gets to its first file
        DrawingFragment.instance.controller.synchronize(false, activity);
        // The latest dialog is the progress dialog that synchronize has just shown.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The task runs only now, after the cancel was handled on the main looper, and it must not
        // store a new sync time.
        started.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lastSync, MainSettings.getLongPreference(context, R.string.box_last_sync));
    }

    @Test
    public void unlinkingForgetsTheStoredClient() {
        SynchronizationSettings settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        link(settings);
        // The second screen must still show the account as linked after the first screen has
        // finished.
        settings.finish();
        settings = Robolectric.buildActivity(SynchronizationSettings.class).setup().get();
        Button link = (Button) settings.findViewById(R.id.link_with_to_dropbox);
        assertEquals(context.getString(R.string.unlink_from_box), link.getText().toString());

        link.performClick();
        assertEquals(context.getString(R.string.link_with_box), link.getText().toString());
        // Unlinking clears the client saved in the settings, not only the label.
        assertNull(MainSettings.loadBoxClient(context));
        // a sync while unlinked opens the sync settings
        DrawingActivity activity = SyncHost.startApp();
        SyncHost.sync(activity);
        // Finding no client, the sync sends the user to the sync settings instead.
        assertEquals(SynchronizationSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the link button and hands the Box sign-in screen's answer back to the settings screen. */
    private static Button link(SynchronizationSettings settings) {
        Button link = (Button) settings.findViewById(R.id.link_with_to_dropbox);
        link.performClick();
        // The click started the Box sign-in screen for a result; its intent is reused to build
        // that screen.
        ShadowActivity.IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
        // setup runs the sign-in activity's lifecycle, and the result it set is read back on the
        // next lines.
        Activity auth = Robolectric.buildActivity(OAuthActivity.class, signIn.intent).setup().get();
        Intent answer = shadowOf(auth).getResultIntent();
        // Delivers that result the way onActivityResult would, so the settings screen completes
        // the link with the answer.
        shadowOf(settings).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), answer);
        return link;
    }
}
