/*
 * Long-press handler for the document grid that marks exactly one entry as checked and, when no
 * mode exists yet, starts the document action mode, storing it on the fragment so taps and
 * selection events see it.
 */
package com.alvovan.phatpad_android;

import android.view.View;
import android.widget.AdapterView;

import com.alvovan.phatpad_android.widget.common.list.item.ListItem;

/**
 * A long press checks only the pressed item and opens the contextual action bar; if one is already
 * open, it moves the selection and returns false.
 */
final class DocumentLongClickListener implements AdapterView.OnItemLongClickListener {
    final ManageDocumentFragment fragment;

    DocumentLongClickListener(ManageDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        fragment.selectedPosition = position;
        // All entries are unchecked first so only the pressed one stays checked;
        // notifyDataSetChanged then redraws them.
        for (ListItem l : fragment.documents)
        {
            l.setChecked(false);
        }

        fragment.documents.get(position).setChecked(true);

        fragment.adapter.notifyDataSetChanged();

        if (fragment.actionMode != null) {
            // False reports the long press as not consumed while a mode is already open.
            return false;
        }

        // Start the contextual action bar
        fragment.actionMode = fragment.getSherlockActivity().startActionMode(fragment.actionModeCallback);
        return true;
    }
}
