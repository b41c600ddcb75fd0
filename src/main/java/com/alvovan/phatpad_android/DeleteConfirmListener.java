package com.alvovan.phatpad_android;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DocumentOptionsListener	options;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		options.fragment.loadDocumentList();
	}

	DeleteConfirmListener(DocumentOptionsListener listener) {
		options = listener;
	}
}
