/*
 * Receives the result of a Live auth attempt made with a given LiveAuthClient. It keeps the
 * handler, client and activity so that a failed attempt can be retried through loginToSkyDrive
 * with exactly the same arguments. A session is handed to a SkyDriveInitSyncStarter on the
 * fragment activity's UI thread.
 */
package com.alvovan.phatpad_android;

import android.app.Activity;

import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

final class SkyDriveInitListener implements LiveAuthListener
{
    final DocumentMenuHandler owner;
    final LiveAuthClient authClient;
    final Activity activity;

    SkyDriveInitListener(DocumentMenuHandler owner, LiveAuthClient authClient, Activity activity)
    {
        this.owner = owner;
        this.authClient = authClient;
        this.activity = activity;
    }

    /**
     * A null session falls back to signIn, as an auth error does. With a session, the sync work is
     * posted to the UI thread.
     */
    public final void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState)
    {
        if (session == null)
            DocumentMenuHandler.loginToSkyDrive(this.owner, this.authClient, this.activity);
        else
            this.owner.fragment.getSherlockActivity().runOnUiThread(new SkyDriveInitSyncStarter(this, session));
    }

    public final void onAuthError(LiveAuthException exception, Object userState)
    {
        DocumentMenuHandler.loginToSkyDrive(this.owner, this.authClient, this.activity);
    }
}
