/*
 * Tap handler for the document grid; whether it selects or opens depends on fragment.actionMode,
 * which DocumentLongClickListener sets and onDestroyActionMode clears. The chosen name travels in
 * the result Intent under documentName, the same key the delete path uses.
 */
package com.alvovan.phatpad_android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alvovan.phatpad_android.widget.common.list.item.Document;

/**
 * While the action mode is open, a tap only moves the selection. Otherwise the tapped name is
 * returned as RESULT_OK and the activity closes.
 */
final class DocumentClickListener implements AdapterView.OnItemClickListener {
    final ManageDocumentFragment fragment;

    DocumentClickListener(ManageDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (fragment.actionMode != null) {
            // Only the index changes; item checked state and grid choices stay as they were.
            fragment.selectedPosition = position;
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("documentName", ((Document) fragment.documents.get(position)).getName());
        fragment.getSherlockActivity().setResult(SherlockFragmentActivity.RESULT_OK, intent);
        fragment.getSherlockActivity().finish();
    }
}
