/*
 * Receives the result of a Live sign-in. With a session, a SkyDriveLoginSyncStarter is posted to
 * the fragment activity's UI thread to close screens and start syncing. Without one, the user is
 * sent to the SynchronizationSettings screen. Unlike SkyDriveInitListener, a failure here never
 * calls sign-in again.
 */
package com.alvovan.phatpad_android;

import android.app.Activity;
import android.content.Intent;

import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;
import com.alvovan.phatpad_android.preference.SynchronizationSettings;
import com.alvovan.phatpad_android.cache.CacheManager;

final class SkyDriveLoginListener implements LiveAuthListener
{
    final DocumentMenuHandler owner;
    /**
     * Activity used to start the settings screen. It can differ from the fragment's activity,
     * which supplies the context lookup and the UI thread.
     */
    final Activity activity;

    SkyDriveLoginListener(DocumentMenuHandler owner, Activity activity)
    {
        this.owner = owner;
        this.activity = activity;
    }
    
    /**
     * Without a session, syncInProgress is set and the sync settings screen opens instead of
     * syncing. The intent takes the CacheManager context but is started from the stored activity.
     */
    public final void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState)
    {
        if (session == null)
        {
            // Static flag on SynchronizationSettings, set just before the screen is opened.
            SynchronizationSettings.syncInProgress = true;
            Intent intent = new Intent(CacheManager.getInstance(owner.fragment.getSherlockActivity()).context, SynchronizationSettings.class);
            activity.startActivity(intent);
        }
        else
        {
            // The listener itself is passed so the starter can reach owner.fragment.
            owner.fragment.getSherlockActivity().runOnUiThread(new SkyDriveLoginSyncStarter(this, session));
        }
    }
    
    /**
     * An auth error opens the same settings screen but leaves syncInProgress unchanged.
     */
    public final void onAuthError(LiveAuthException exception, Object userState)
    {
        Intent intent = new Intent(CacheManager.getInstance(owner.fragment.getSherlockActivity()).context, SynchronizationSettings.class);
        activity.startActivity(intent);
    }
}
