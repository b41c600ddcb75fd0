/*
 * Key listener for a dialog that dismisses its stored dialog when Back goes down and reports the
 * key as consumed.
 */
package com.alvovan.phatpad_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener 
    implements DialogInterface.OnKeyListener
{
    final DrawingFragment fragment;
    final AlertDialog dialog;

    BackKeyDismissListener(DrawingFragment fragment, AlertDialog dialog)
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * The dialog closed is the one given at construction, not dialogInterface; only ACTION_DOWN is
     * examined, so the matching key-up falls through and returns false.
     */
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
    {
        switch (event.getAction())
        {
        default:
            break;
        // Back dismisses and consumes the key; key-up and other keys return false.
        case KeyEvent.ACTION_DOWN:
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                this.dialog.dismiss();
                return true;
            }
            break;
        }
        return false;
    }
    
}
