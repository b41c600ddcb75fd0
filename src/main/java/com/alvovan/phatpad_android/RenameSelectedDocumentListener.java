/*
 * Handles the confirm button of a document rename. It builds the old and new paths under
 * AppPaths.storageDir and renames the file on disk. On success it updates the Document entry, the
 * thumbnail and view caches in DocumentListAdapter, the fragment's list, and the open document's
 * path to the new name. A refused rename shows only a toast and leaves every cache and list
 * untouched.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.widget.common.list.item.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Renames the document at the captured position to the entered text plus ".pwd", and moves its
 * cached thumbnail to the new key.
 */
final class RenameSelectedDocumentListener implements DialogInterface.OnClickListener {
    final ManageDocumentFragment fragment;
    final int position;
    final EditText nameField;

    RenameSelectedDocumentListener(final ManageDocumentFragment fragment, int position, final EditText nameField) {
        this.fragment = fragment;
        this.position = position;
        this.nameField = nameField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Looked up by the position captured when the dialog opened; a null entry ends the handler
        // without renaming anything.
        final Document t = (Document) fragment.documents.get(this.position);
        if (t == null)
        {
            return;
        }
        String oldName = AppPaths.storageDir + File.separator + t.getName();
        File oldFile = new File(oldName);
        // The extension is always appended, so typing Notes yields Notes.pwd.
        String newName = nameField.getText() + ".pwd";
        String newNameFull = AppPaths.storageDir + File.separator + newName;
        File newFile = new File(newNameFull);
        // An unchanged name returns at once; an existing target name, or one the file cannot be
        // renamed to, is refused with a toast.
        if ((newNameFull.equals(oldName)))
        {
            return;
        }
        if (newFile.exists() || !oldFile.renameTo(newFile))
        {
            Toast.makeText(fragment.getSherlockActivity(), "Please enter another name!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // grow and shrink the file by one byte to force a write
            try {
                RandomAccessFile raf = new RandomAccessFile(newFile, "rw");
                long len = raf.length();
                raf.setLength(len + 1);
                raf.setLength(len);
                // Any I/O failure in this block is ignored; the rename has already happened and
                // the steps below still run.
                raf.close();
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
            }
            // The renamed file gets the current time as its modification time.
            newFile.setLastModified(new Date().getTime());
            t.setName(newName);
            // Keys are hashCodes of the bare file name, as the loader thread uses. "Notes.pwd" and
            // "Ideas.pwd" hash differently, so the bitmap must move.
            int keyOld = oldFile.getName().hashCode();
            int keyNew = newFile.getName().hashCode();
            // The existing bitmap is stored under the new key before the old entries are removed.
            // The list can then show it at once, and the thumbnail loader skips the document
            // because its key is present.
            DocumentListAdapter.thumbnailCache.put(keyNew, DocumentListAdapter.thumbnailCache.get(keyOld));
            // The cached row view for the old key is dropped rather than moved, so the row is
            // built again for the new name.
            DocumentListAdapter.viewCache.remove(Integer.valueOf(keyOld));
            DocumentListAdapter.thumbnailCache.remove(Integer.valueOf(keyOld));
            // The list is reloaded first, then the adapter redraws from it.
            fragment.reloadDocuments(false);
            fragment.adapter.notifyDataSetChanged();
            // If the open document is the renamed one, its path is switched to the new file.
            if (PadState.getInstance().padCallbacks.currentFile().getFilePath().equals(oldName))
            {
                PadState.getInstance().padCallbacks.setDocumentPath(newNameFull);
                // The dialog is dismissed only in this branch, when the renamed file was the open
                // document.
                dialog.dismiss();
            }
        }
    }
}
