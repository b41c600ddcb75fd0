/*
 * Negative button of the rename dialog built by DocumentActionModeCallback; that callback finishes
 * the action mode right after showing the dialog, so cancelling returns to an unselected list.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;

/**
 * Cancel button of the rename dialog; it only closes the dialog.
 */
final class CancelRenameDocumentListener implements DialogInterface.OnClickListener {
    final ManageDocumentFragment fragment;

    CancelRenameDocumentListener(ManageDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
