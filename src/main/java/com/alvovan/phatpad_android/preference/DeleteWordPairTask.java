/*
 * Holds the list activity, its progress dialog, the chosen FlaggedEntry and the context-menu info.
 * doInBackground works on activity.wordPairs and the SDK word list off the UI thread. The adapter
 * is changed only in onPostExecute.
 */
package com.alvovan.phatpad_android.preference;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.AdapterView;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import java.util.Collections;

/**
 * Deletes one pair chosen from the context menu. The SDK list is reset, every pair except the one
 * at info.position is learned, the list is saved, and the pair is then removed from the adapter.
 */
final class DeleteWordPairTask extends AsyncTask {

	DeleteWordPairTask(final AutocorrectorListActivity activity, final ProgressDialog dialog, final FlaggedEntry wordPair, final AdapterView.AdapterContextMenuInfo info) {
		super();
		this.activity = activity;
		this.dialog = dialog;
		this.wordPair = wordPair;
		this.info = info;
	}

	final AutocorrectorListActivity activity;

	final ProgressDialog dialog;

	final FlaggedEntry wordPair;

	/**
	 * Only its position field is read, to choose the row left out of the rewrite.
	 */
	final AdapterView.AdapterContextMenuInfo info;

	@Override
	protected final Object doInBackground(Object[] params) {

		Collections.sort(activity.wordPairs, new CaseInsensitiveWordComparator());
		PhatPadSDKManager.resetResult();
		// For example, with three pairs and info.position 1, pairs 0 and 2 are learned again and
		// pair 1 is gone once the list is saved.
		for (int position = 0, count = activity.adapter.getCount(); position < count; position++) {
			// Skipping info.position is what drops the chosen pair. The index refers to the sorted
			// order.
			if (position != info.position) {
				FlaggedEntry wordPair = activity.adapter.getItemAt(position);
				PhatPadSDKManager.autocorrectorLearnWord(wordPair.getTitle(), wordPair.getSummary(),
						wordPair.getFlags(), false);
			}
		}
		PhatPadSDKManager.saveWordList();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		dialog.dismiss();
		// The adapter is updated on the UI thread only after the SDK list has been saved.
		activity.adapter.remove(wordPair);
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	protected final void onPreExecute() {
		dialog.show();
	}

	@Override
	protected final void onCancelled() {
		// On cancel only the dialog closes, and the adapter keeps the pair.
		dialog.dismiss();
	}

}
