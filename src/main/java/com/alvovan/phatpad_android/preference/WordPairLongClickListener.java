/*
 * Starts the delete action mode on a long press. It records the row position, starts the mode with
 * the activity's shared callback, highlights the entry and titles the bar with the pair.
 */
package com.alvovan.phatpad_android.preference;

import android.view.View;
import android.widget.AdapterView;

import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

final class WordPairLongClickListener implements AdapterView.OnItemLongClickListener {

	WordPairLongClickListener(final AutocorrectorListActivity activity) {
		this.activity = activity;
	}

	final AutocorrectorListActivity activity;

	@Override
	public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Set before starting the mode, because the delete action reads selectedPosition.
		activity.selectedPosition = position;
		// The returned mode is stored so the callback can finish it after starting the delete.
		activity.actionMode = activity.startActionMode(activity.actionModeCallback);
		FlaggedEntry wordPair = activity.adapter.getItemAt(activity.selectedPosition);
		// enabled highlights this row until the action mode ends.
		wordPair.enabled = true;
		activity.adapter.notifyDataSetChanged();
		// The title shows the pair as source→replacement. For example, "teh" and "the" give
		// "teh→the".
		activity.actionMode.setTitle((CharSequence) wordPair.getTitle() + "→" + wordPair.getSummary());
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

}
