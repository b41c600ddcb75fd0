/*
 * Runnable posted to the UI thread once a Live session exists. It closes the document manager and
 * both settings screens through their static instance fields. It then starts a SkyDriveSync task
 * with the fragment's activity and a LiveConnectClient for the session.
 */
package com.alvovan.phatpad_android;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.preference.SynchronizationSettings;
import com.alvovan.phatpad_android.drive2.SkyDriveSync;

final class SkyDriveInitSyncStarter 
    implements Runnable
{
    final LiveConnectSession session;
    final SkyDriveInitListener parent;

    SkyDriveInitSyncStarter(SkyDriveInitListener parent, LiveConnectSession session)
    {
      this.parent = parent;
      this.session = session;
    }

    /**
     * Each finish is guarded on its own, so a screen that is gone does not stop the others or the
     * sync. The sync then starts with a client built on this session.
     */
    public final void run()
    {
      try
      {
        // A null instance throws here and is swallowed like any other exception from finish.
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
      // The task is started from the UI thread, where AsyncTask.execute must be called.
      new SkyDriveSync(this.parent.owner.fragment.getSherlockActivity(), client).execute(new Void[0]);
    }
}
