/*
 * Forwards a tap on the fourth pen's frame to selectPen, passing the fourth pen image's id, which
 * selectPen switches on.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PenFourthClickListener implements View.OnClickListener {
	final PaletteDialog fragment;

	PenFourthClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		 fragment.selectPen(fragment.penButton4.getId());
	}
}
