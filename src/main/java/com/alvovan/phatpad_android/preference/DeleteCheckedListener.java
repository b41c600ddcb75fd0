/*
 * Click handler that begins deleting the checked word pairs. It opens a progress dialog and passes
 * it, with this listener, to a DeleteCheckedWordPairsTask that reaches the activity through the
 * listener.
 */
package com.alvovan.phatpad_android.preference;

import android.app.ProgressDialog;
import android.view.View;

final class DeleteCheckedListener implements View.OnClickListener {

	DeleteCheckedListener(final AutocorrectorDeleteListActivity activity) {
		this.activity = activity;
	}

	final AutocorrectorDeleteListActivity activity;

	@Override
	public final void onClick(View view) {
		// The dialog is indeterminate and cancelable. The task dismisses it after saving or on
		// cancel.
		final ProgressDialog dialog = ProgressDialog.show(
			activity, "", "Please wait...", true, true);
		new DeleteCheckedWordPairsTask(this, dialog).execute();
	}
}
