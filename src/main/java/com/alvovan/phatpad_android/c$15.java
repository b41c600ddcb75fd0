package com.alvovan.phatpad_android;

import android.content.DialogInterface;

final class c$15 
    implements DialogInterface.OnDismissListener
{
    final DrawingFragment fragment;
    
    c$15(DrawingFragment fragment)
    {
        this.fragment = fragment;
    }
    
    public final void onDismiss(DialogInterface dialog)
    {
        // The ink is committed however the dialog was dismissed.
        PadState.getInstance().sdkManager.saveCurrentPage();
    }
}
