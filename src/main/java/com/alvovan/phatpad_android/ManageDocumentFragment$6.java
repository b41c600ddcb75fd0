package com.alvovan.phatpad_android;

import android.content.DialogInterface;

/**
 * Cancel button of the rename dialog; it only closes the dialog.
 */
final class ManageDocumentFragment$6 implements DialogInterface.OnClickListener {
    final ManageDocumentFragment fragment;

    ManageDocumentFragment$6(ManageDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
