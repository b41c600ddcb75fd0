/*
 * Handles a choice in the document options dialog by index: 0 opens the fragment's rename dialog,
 * 1 asks for delete confirmation, and any other index does nothing.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;

final class DocumentOptionsListener implements DialogInterface.OnClickListener {
	final DrawingFragment	fragment;

	DocumentOptionsListener(DrawingFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		default:
			break;

		case 1:
			// If confirmed, DeleteConfirmListener deletes the document and reloads the list.
			ConfirmDialogFragment yesNoDialog = new ConfirmDialogFragment(	fragment.getSherlockActivity(),
																			"Delete document",
																			"Are you sure you want to delete the current document?",
																			new DeleteConfirmListener(this));
			// The confirmation is shown through the fragment's manager under the tag
			// "YesNoDialog".
			yesNoDialog.show(	fragment.getFragmentManager(),
								"YesNoDialog");
			break;

		case 0:
			fragment.createRenameDocumentDialog().show();
			break;
		}
	}
}
