/*
 * Runs when the delete confirmation is accepted: it removes the selected document's file and its
 * list entry, restores the bundled documents if none are left, and reports the first listed name
 * to the calling activity. It reads selectedPosition through the outer callback, which stays valid
 * until actionMode.finish() at the end resets it to -1.
 */
package com.alvovan.phatpad_android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.actionbarsherlock.view.ActionMode;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.util.StorageUtils;
import com.alvovan.phatpad_android.widget.common.list.item.Document;

import java.io.File;

/**
 * Deletes the selected document after confirmation, then returns the first remaining document's
 * name as the result.
 */
final class DeleteSelectedDocumentListener implements DialogInterface.OnClickListener {
    final DocumentActionModeCallback outer;
    final ActionMode actionMode;

    DeleteSelectedDocumentListener(DocumentActionModeCallback outer, ActionMode actionMode) {
        this.outer = outer;
        this.actionMode = actionMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Document t = (Document) outer.fragment.documents.get(outer.fragment.selectedPosition);
        // The file is named after the list entry and sits directly in AppPaths.storageDir.
        File del = new File(AppPaths.storageDir + File.separator + t.getName());
        // If storage is not ready or the file is already gone, nothing changes, but the action
        // mode still ends.
        if (StorageUtils.isExternalStorageReady() && del.exists()) {
            del.delete();

            // The list entry is removed by the same index that found the file.
            outer.fragment.documents.remove(outer.fragment.selectedPosition);
            Intent returnIntent = new Intent();
            // Makes a running thumbnail thread start over, since indices shift after the removal.
            ManageDocumentFragment.restartThumbnails = true;
            // When no documents remain, the assets are copied again and the list reloaded before
            // documents.get(0) below.
            if (CacheManager.getInstance(outer.fragment.getSherlockActivity()).listPwdFiles().size() == 0)
            {
                StorageUtils.copyAssetsToStorage(outer.fragment.getSherlockActivity(), true);
                outer.fragment.reloadDocuments(false);
            }
            outer.fragment.adapter.notifyDataSetChanged();
            // The first remaining entry becomes the result; e.g. deleting the first of three
            // documents returns the former second one.
            returnIntent.putExtra("documentName", ((Document) outer.fragment.documents.get(0)).getName());
            outer.fragment.getSherlockActivity().setResult(Activity.RESULT_OK, returnIntent);
        }
        // Called last because finishing runs onDestroyActionMode, which sets selectedPosition to
        // -1; finishing first would make the reads above use -1.
        actionMode.finish();
    }
}
