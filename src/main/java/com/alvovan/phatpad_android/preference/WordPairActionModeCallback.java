/*
 * Drives the contextual bar for one word pair in the autocorrector list. A long press stores
 * selectedPosition and starts the mode. The inflated delete item then captures the entry at that
 * position and hands it to a background delete task, shown behind a progress dialog. Ending the
 * mode clears the row highlight. All state lives on the shared activity (adapter,
 * selectedPosition, actionMode), so selectedPosition must be set before the delete item can act on
 * the right row.
 */
package com.alvovan.phatpad_android.preference;

import android.app.ProgressDialog;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

/**
 * Contextual action mode started by a long press. Its only action deletes the entry at
 * selectedPosition.
 */
final class WordPairActionModeCallback implements ActionMode.Callback {

	WordPairActionModeCallback(final AutocorrectorListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Shared with the click listeners; the callback reads and writes the activity's fields
	 * directly and keeps no state of its own.
	 */
	final AutocorrectorListActivity activity;

	// Called when the action mode is created; startActionMode() was called
	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Inflate a menu resource providing context menu items
		MenuInflater inflater = activity.getSupportMenuInflater();
		inflater.inflate(R.menu.menu_delete, menu);
		return true;
	}

	// Called each time the action mode is shown. Always called after onCreateActionMode, but
	// may be called multiple times if the mode is invalidated.
	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed, so it is not refreshed.
		return false;
		// Return false if nothing is done
	}

	// Called when the user selects a contextual menu item
	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.delete:
				// The entry is captured now so the task can remove that same object when it
				// finishes.
				final FlaggedEntry wordPair = activity.adapter.getItemAt(activity.selectedPosition);
				// The two true flags make the dialog indeterminate and cancelable; the dialog is
				// handed to the task on the next line.
				final ProgressDialog dialog = ProgressDialog.show(
						activity, "", "Please wait...", true, true);
				new DeleteSelectedWordPairTask(this, dialog, wordPair).execute();
				// Ends the mode right after starting the delete, which triggers
				// onDestroyActionMode.
				activity.actionMode.finish();
			default:
				break;
		}
		// Returns false for every item, the delete included, so the click is reported as not
		// consumed.
		return false;
	}

	// Called when the user exits the action mode
	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		// enabled marks the highlighted row. Clearing it and notifying removes the highlight when
		// the mode ends.
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			FlaggedEntry wordPair = activity.adapter.getItemAt(activity.selectedPosition);
			wordPair.enabled = false;
		}
		activity.adapter.notifyDataSetChanged();
	}

}
