/*
 * Dismiss listener that saves the current page through the shared sdkManager; the callback never
 * uses the DrawingFragment it holds.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;

final class SavePageOnDismissListener 
    implements DialogInterface.OnDismissListener
{
    final DrawingFragment fragment;
    
    SavePageOnDismissListener(DrawingFragment fragment)
    {
        this.fragment = fragment;
    }
    
    public final void onDismiss(DialogInterface dialog)
    {
        // The ink is committed however the dialog was dismissed.
        PadState.getInstance().sdkManager.saveCurrentPage();
    }
}
