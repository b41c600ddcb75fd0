/*
 * AsyncTask started by DeleteCheckedListener. Through that listener it reaches the activity's
 * items, adapter and checkedPositions. Once the save is done, it reports back by setting RESULT_OK
 * and finishing the activity.
 */
package com.alvovan.phatpad_android.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import java.util.Collections;

/**
 * Rewrites the whole word list off the UI thread. The SDK list is reset, every unchecked entry is
 * learned again and the result is saved, so checked entries are dropped.
 */
final class DeleteCheckedWordPairsTask extends AsyncTask {

	DeleteCheckedWordPairsTask(final DeleteCheckedListener outer, final ProgressDialog dialog) {
		super();
		this.outer = outer;
		this.dialog = dialog;
	}

	final DeleteCheckedListener outer;

	final ProgressDialog dialog;

	@Override
	protected final Object doInBackground(Object[] params) {

		// This uses the same comparator as onWordCorrected, so indices still match the rows the
		// user checked.
		Collections.sort(outer.activity.items, new WordNameComparator());
		// Reset empties the SDK list, so any entry not learned again below is lost.
		PhatPadSDKManager.resetResult();
		// count is taken once before the loop, so the pass covers the adapter's size at the start.
		for (int position = 0, count = outer.activity.adapter.getCount(); position < count; position++) {
			FlaggedEntry item = outer.activity.adapter.getItemAt(position);
			// Only positions missing from checkedPositions are written back.
			if (!outer.activity.checkedPositions.contains(position)) PhatPadSDKManager.autocorrectorLearnWord(
				item.getTitle(), item.getSummary(), item.getFlags(), false);
		}
		// The list is written once, after every remaining entry has been learned.
		PhatPadSDKManager.saveWordList();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		outer.activity.setResult(Activity.RESULT_OK, new Intent());
		// The activity finishes before the dialog is dismissed.
		outer.activity.finish();
		dialog.dismiss();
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
