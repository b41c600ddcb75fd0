/*
 * Runnable posted to the UI thread after a successful Live sign-in. Through their static instance
 * fields, it finishes the document manager and both settings screens. It then starts SkyDriveSync
 * with the fragment's activity and a LiveConnectClient wrapping the session.
 */
package com.alvovan.phatpad_android;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.preference.SynchronizationSettings;
import com.alvovan.phatpad_android.drive2.SkyDriveSync;

final class SkyDriveLoginSyncStarter 
    implements Runnable
{
    final LiveConnectSession session;
    final SkyDriveLoginListener parent;

    SkyDriveLoginSyncStarter(SkyDriveLoginListener parent, LiveConnectSession session)
    {
      this.parent = parent;
      this.session = session;
    }

    /**
     * Every finish call has its own guard, so one failure leaves the rest and the sync running;
     * the client is built from the session passed in.
     */
    public final void run()
    {
      try
      {
        // If instance is null, the resulting exception is caught and ignored like any other.
        ManageDocumentsActivity.instance.finish();
      }
      catch (Exception e)
      {
      }
      try
      {
        SynchronizationSettings.instance.finish();
      }
      catch (Exception e)
      {
      }
      try
      {
        MainSettings.instance.finish();
      }
      catch (Exception e)
      {
      }
      LiveConnectClient client = new LiveConnectClient(this.session);
      // Called on the UI thread, where AsyncTask.execute must run.
      new SkyDriveSync(this.parent.owner.fragment.getSherlockActivity(), client).execute(new Void[0]);
    }
}
