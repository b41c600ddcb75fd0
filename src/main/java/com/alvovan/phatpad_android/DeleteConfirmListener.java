package com.alvovan.phatpad_android;

import android.content.DialogInterface;

import com.alvovan.phatpad_android.paper.AppPaths;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final DocumentOptionsListener	options;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The file named after the current title plus ".pwd" is deleted here, not in
		// loadDocumentList, which also reloads the list after a sync.
		File oldFile = new File(AppPaths.storageDir + File.separator + options.fragment.titleText.getText() + ".pwd");
		if (oldFile.exists()) {
			oldFile.delete();
		}
		options.fragment.loadDocumentList();
	}

	DeleteConfirmListener(DocumentOptionsListener listener) {
		options = listener;
	}
}
