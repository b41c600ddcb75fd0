/*
 * Click handler for the cancel button of the delete-list screen: it sets a result and closes the
 * activity without reading the checked positions.
 */
package com.alvovan.phatpad_android.preference;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class CancelDeleteListener implements View.OnClickListener {

	CancelDeleteListener(final AutocorrectorDeleteListActivity activity) {
		this.activity = activity;
	}

	final AutocorrectorDeleteListActivity activity;

	@Override
	public final void onClick(View view) {
		// Cancel also returns RESULT_OK with an empty intent, and it changes nothing in the SDK
		// word list.
		activity.setResult(Activity.RESULT_OK, new Intent());
		activity.finish();
	}
}
