/*
 * Dialog button listener whose click only dismisses the dialog; it keeps a reference to its
 * drawing fragment.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final DrawingFragment	fragment;

	DismissDialogListener(DrawingFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
