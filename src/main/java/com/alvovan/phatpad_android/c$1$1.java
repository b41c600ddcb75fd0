/*
 * Runs on the UI thread once the ad-free purchase is confirmed, resizing the scene scroller to the
 * parent's measured height and hiding the ad view.
 */
package com.alvovan.phatpad_android;

import android.util.TypedValue;
import android.widget.LinearLayout;

final class c$1$1 
    implements Runnable
{
    final c$1 owner;

    c$1$1(c$1 owner)
    {
      this.owner = owner;
    }

    public final void run()
    {
      float offset = TypedValue.applyDimension(1, 0.0F, this.owner.fragment.getResources().getDisplayMetrics());
      // Width -1 is MATCH_PARENT; the height subtracts the offset, which is converted from 0 dip
      // and so comes to 0 pixels.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, this.owner.fragment.parentView.getMeasuredHeight() - (int)offset);
      this.owner.fragment.sceneScroller.setLayoutParams(layoutParams);
      this.owner.fragment.adView.setVisibility(8);
    }
}
