/*
 * Negative-button handler for the page rename dialog of DrawingFragment; the stored fragment is
 * not used in onClick, so the page name stays as it was.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;

final class CancelRenamePageListener 
    implements DialogInterface.OnClickListener
{
    final DrawingFragment fragment;
    
    CancelRenamePageListener(DrawingFragment fragment)
    {
      this.fragment = fragment;
    }

    /**
     * Closes the dialog without any other change.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
      dialog.dismiss();
    }
}
