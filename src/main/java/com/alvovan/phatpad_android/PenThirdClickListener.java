/*
 * Forwards a tap on the third pen's frame to selectPen, passing the third pen image's id, which
 * selectPen switches on.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PenThirdClickListener implements View.OnClickListener {
	final PaletteDialog fragment;

	PenThirdClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		 fragment.selectPen(fragment.penButton3.getId());
	}
}
