/*
 * Drives the contextual action bar opened by a long press on a document: it inflates the menu,
 * opens a rename dialog or a delete confirmation for the entry at selectedPosition, and on close
 * clears the grid's checked state. Rename captures the position and then finishes the mode at
 * once, while delete leaves the mode open until its listener finishes it. Clearing
 * fragment.actionMode on close lets the long-click listener start a new mode.
 */
package com.alvovan.phatpad_android;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvovan.phatpad_android.widget.common.list.item.Document;

/**
 * Contextual action bar for the selected document, offering rename and delete.
 */
final class DocumentActionModeCallback implements ActionMode.Callback {
    final ManageDocumentFragment fragment;

    DocumentActionModeCallback(ManageDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The support inflater is used because the menu is an ActionBarSherlock Menu.
        MenuInflater menuInflater = fragment.getSherlockActivity().getSupportMenuInflater();
        menuInflater.inflate(R.menu.manage_documents_action_menu, menu);
        // Returning true lets the mode start.
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // An item id matching neither case returns false, leaving the click unhandled.
        boolean bool = false;
        switch (item.getItemId()) {
            case R.id.rename_document:
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getSherlockActivity());
                builder.setTitle(R.string.rename_document);
                View view = fragment.getSherlockActivity().getLayoutInflater().inflate(R.layout.rename_document_layout, null, false);
                // The font is loaded from assets each time the dialog opens.
                Typeface typeface = Typeface.createFromAsset(fragment.getSherlockActivity().getAssets(), "fonts/Roboto-Regular.ttf");
                final EditText nameField = (EditText) view.findViewById(R.id.renamed_edit_text);
                nameField.setTypeface(typeface);
                // The ".pwd" extension is removed for editing; the rename listener adds it back.
                nameField.setText(((Document) fragment.documents.get(fragment.selectedPosition)).getName().replace(".pwd", ""));
                nameField.selectAll();
                builder.setView(view);
                // The position is captured now because mode.finish() below resets selectedPosition
                // to -1 before the dialog is answered.
                final int position = fragment.selectedPosition;
                // nameField is passed so the listener reads the edited text only when Rename is
                // pressed.
                builder.setPositiveButton(R.string.rename, new RenameSelectedDocumentListener(fragment, position, nameField));
                builder.setNegativeButton(R.string.cancel, new CancelRenameDocumentListener(fragment));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                // Finishing here clears the selection and checked state while the dialog is still
                // on screen.
                mode.finish();
                bool = true;
                break;

            case R.id.delete_document:
                (new ConfirmDialogFragment(fragment.getSherlockActivity(), "Delete document", "Are you sure you want to delete the current document?", new DeleteSelectedDocumentListener(this, mode)))
                    .show(fragment.getFragmentManager(), "YesNoDialog");
                bool = true;
                break;
        }

        return bool;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        fragment.actionMode = null;

        // Guarded like onViewCreated, for platforms that lack these calls.
        try {
            fragment.gridView.clearChoices();
            // Runs with the old position, before selectedPosition is reset below.
            fragment.gridView.setItemChecked(fragment.selectedPosition, false);
            fragment.gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        }
        catch (NoSuchMethodError noSuchMethodError) {}

        // -1 means no selection until a click or long click sets it again.
        fragment.selectedPosition = -1;
    }
}
