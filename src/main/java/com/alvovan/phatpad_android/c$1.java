/*
 * Checks the in-app billing inventory off the UI thread for the ad_off purchase. When it is owned,
 * the thread saves the ads-disabled setting and hands the layout change to the UI thread.
 */
package com.alvovan.phatpad_android;

import com.android.vending.billing.util.IabException;
import com.alvovan.phatpad_android.preference.MainSettings;

final class c$1 extends Thread
{
  final DrawingFragment fragment;

  c$1(DrawingFragment fragment)
  {
    this.fragment = fragment;
  }

  public final void run()
  {
    try
    {
      // Billing, state or null-pointer failures are caught and ignored, so nothing changes.
      if (this.fragment.iabHelper.queryInventory(false, null).hasPurchase("ad_off"))
      {
        MainSettings.setAdsDisabled(this.fragment.getSherlockActivity(), true);
        // Views may only be touched on the UI thread, so this thread posts the change there.
        this.fragment.getSherlockActivity().runOnUiThread(new c$1$1(this));
      }
    }
    catch (IabException e)
    {
    }
    catch (IllegalStateException e)
    {
    }
    catch (NullPointerException e)
    {
    }
  }
}
