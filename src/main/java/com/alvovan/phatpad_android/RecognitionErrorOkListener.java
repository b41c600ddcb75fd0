/*
 * Click listener for a dialog button that keeps a DrawingFragment reference it never reads, so
 * clicking performs no work of its own.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;

final class RecognitionErrorOkListener 
    implements DialogInterface.OnClickListener
{
    final DrawingFragment fragment;
    
    RecognitionErrorOkListener(DrawingFragment fragment)
    {
      this.fragment = fragment;
    }
    
    /**
     * No action; an AlertDialog button click dismisses the dialog on its own.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
