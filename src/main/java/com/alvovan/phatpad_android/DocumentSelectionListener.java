/*
 * Keeps selectedPosition and the grid's checked row on the focused entry, so rename and delete act
 * on it. Outside the action mode focus moves without changing either, and losing the selection
 * changes nothing.
 */
package com.alvovan.phatpad_android;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keyboard or trackball selection moves the checked item only while the action mode is open.
 */
final class DocumentSelectionListener implements AdapterView.OnItemSelectedListener {
    final ManageDocumentFragment fragment;

    DocumentSelectionListener(ManageDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (fragment.actionMode != null) {
            fragment.selectedPosition = position;
            fragment.gridView.setItemChecked(position, true);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {}
}
