/*
 * Started with the list activity and a progress dialog. doInBackground sorts activity.wordPairs
 * and writes them to the SDK off the UI thread. onPostExecute then rebuilds the activity's rows.
 */
package com.alvovan.phatpad_android.preference;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import java.util.Collections;

/**
 * Saves the whole wordPairs list. The SDK list is reset, each pair is learned in sorted order and
 * the list is saved. The list is then reloaded so the screen matches what is stored.
 */
final class SaveWordPairsTask extends AsyncTask {

	SaveWordPairsTask(final AutocorrectorListActivity activity, final ProgressDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	final AutocorrectorListActivity activity;

	final ProgressDialog dialog;

	@Override
	protected final Object doInBackground(Object[] params) {

		Collections.sort(activity.wordPairs, new CaseInsensitiveWordComparator());
		PhatPadSDKManager.resetResult();
		// An empty wordPairs list still resets and saves, leaving an empty word list.
		for (FlaggedEntry wordPair : activity.wordPairs) {
			PhatPadSDKManager.autocorrectorLearnWord(wordPair.getTitle(), wordPair.getSummary(),
					wordPair.getFlags(), false);
		}
		PhatPadSDKManager.saveWordList();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Reload happens before dismissing, so rows are rebuilt from the SDK while the dialog is
		// still up.
		activity.reloadWords();
		dialog.dismiss();
	}

	@Override
	protected final void onPreExecute() {
		dialog.show();
	}

	@Override
	protected final void onCancelled() {
		// A cancelled task skips the reload, so the rows are not rebuilt from the SDK.
		dialog.dismiss();
	}

}
