/*
 * Renames the document file named by the title text to the name typed in the dialog, both taken as
 * "<name>.pwd" in the storage directory, and keeps the open document's path in step.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.alvovan.phatpad_android.paper.AppPaths;

import java.io.File;
import java.util.Date;

final class RenameDocumentListener implements DialogInterface.OnClickListener {
	final DrawingFragment	fragment;
	final EditText			renameInput;

	RenameDocumentListener(DrawingFragment frag, EditText input) {
		fragment = frag;
		renameInput = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new StringBuilder().append(fragment.titleText.getText()).append(".pwd").toString();
		// Example: title Notes and input Work move storageDir/Notes.pwd to storageDir/Work.pwd.
		String filePath = AppPaths.storageDir + File.separator + fragment.titleText.getText() + ".pwd";
		new StringBuilder().append(fragment.titleText.getText()).append(".pwd").toString();
		File oldFile = new File(filePath);
		String fileName = new StringBuilder().append(renameInput.getText()).append(".pwd").toString();
		String newFilePath = AppPaths.storageDir + File.separator + fileName;
		File newFile = new File(newFilePath);
		// An unchanged name does nothing. A name that is already taken, or one the file cannot be
		// renamed to, shows a toast and leaves the dialog open.
		if (!newFilePath.equals(filePath)) {
			if (newFile.exists() || !oldFile.renameTo(newFile)) {
				Toast.makeText(fragment.getSherlockActivity(), "Please enter another name!",
						Toast.LENGTH_SHORT).show();
			} else {
				// The renamed file gets the current time as its modification time.
				newFile.setLastModified((new Date()).getTime());
				
				
				// Only when the renamed file is the open document is its path updated through
				// PadState's callbacks and the dialog dismissed.
				if(PadState.getInstance().padCallbacks.currentFile().getFilePath()
						.equals(filePath))
				{
					PadState.getInstance().padCallbacks.setDocumentPath(newFilePath);
					dialog.dismiss();
				}
			}
		}
	}
}
