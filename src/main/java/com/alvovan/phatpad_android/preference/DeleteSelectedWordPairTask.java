/*
 * AsyncTask for the action-mode delete. It reads wordPairs, the adapter and selectedPosition
 * through the WordPairActionModeCallback. It rewrites and saves the SDK word list without the
 * selected row, then removes the captured FlaggedEntry from the adapter on the UI thread.
 */
package com.alvovan.phatpad_android.preference;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import java.util.Collections;

/**
 * Same rewrite as the context-menu delete, but it drops the entry at selectedPosition, the row
 * picked by the long press.
 */
final class DeleteSelectedWordPairTask extends AsyncTask {

	DeleteSelectedWordPairTask(final WordPairActionModeCallback outer, final ProgressDialog dialog, final FlaggedEntry wordPair) {
		super();
		this.outer = outer;
		this.dialog = dialog;
		this.wordPair = wordPair;
	}

	final WordPairActionModeCallback outer;

	final ProgressDialog dialog;

	final FlaggedEntry wordPair;

	@Override
	protected final Object doInBackground(Object[] params) {

		// wordPairs is sorted case-insensitively before the loop, which reads entries by position
		// through the adapter.
		Collections.sort(outer.activity.wordPairs, new CaseInsensitiveWordComparator());
		PhatPadSDKManager.resetResult();
		// count is fixed at the start. A selectedPosition outside 0 to count - 1 skips nothing, so
		// every pair is kept.
		for (int position = 0, count = outer.activity.adapter.getCount(); position < count; position++) {
			// Every pair except the long-pressed one is learned again.
			if (position != outer.activity.selectedPosition) {
				FlaggedEntry wordPair = outer.activity.adapter.getItemAt(position);
				PhatPadSDKManager.autocorrectorLearnWord(wordPair.getTitle(), wordPair.getSummary(),
						wordPair.getFlags(), false);
			}
		}
		PhatPadSDKManager.saveWordList();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs only when the task was not cancelled; a cancelled task just dismisses the dialog.
		dialog.dismiss();
		// wordPair was captured before the task started, so this removes that exact object from
		// the adapter.
		outer.activity.adapter.remove(wordPair);
		outer.activity.adapter.notifyDataSetChanged();
	}

	@Override
	protected final void onPreExecute() {
		dialog.show();
	}

	@Override
	protected final void onCancelled() {
		dialog.dismiss();
	}

}
