/*
 * Opens the edit dialog for a tapped word pair, passing the activity twice, once as the dialog's
 * context.
 */
package com.alvovan.phatpad_android.preference;

import android.view.View;
import android.widget.AdapterView;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

final class WordPairClickListener implements AdapterView.OnItemClickListener {

	WordPairClickListener(final AutocorrectorListActivity activity) {
		this.activity = activity;
	}

	final AutocorrectorListActivity activity;

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Passing the real position makes onItemEdited overwrite this entry instead of appending a
		// new one.
		FlaggedEntry wordPair = activity.wordPairs.get(position);
		PreferenceDialogs.createEditAutocorrectorDialog(
			activity,
			R.string.edit_word_pairs, wordPair,
			activity,
			position).show();
	}

}
