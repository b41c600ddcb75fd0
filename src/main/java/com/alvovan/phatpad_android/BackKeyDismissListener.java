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

    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
    {
        switch (event.getAction())
        {
        default:
            break;
        // 0 is ACTION_DOWN and 4 is KEYCODE_BACK: back dismisses and consumes the key; key-up and
        // other keys return false.
        case 0:
            if (keyCode == 4)
            {
                this.dialog.dismiss();
                return true;
            }
            break;
        }
        return false;
    }
    
}
