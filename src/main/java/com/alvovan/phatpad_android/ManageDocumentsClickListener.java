/*
 * Click handler that opens the document-management activity for a result with request code 4,
 * delivered back to this fragment when that screen finishes.
 */
package com.alvovan.phatpad_android;

import android.content.Intent;
import android.view.View;

final class ManageDocumentsClickListener implements View.OnClickListener {
	final DrawingFragment	fragment;

	ManageDocumentsClickListener(DrawingFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(View v) {
		// Go to Manage Documents screen
		fragment.startActivityForResult(new Intent(	fragment.getSherlockActivity(),
													ManageDocumentsActivity.class),
										4);
	}
}
