/*
 * Forwards a tap on the fifth pen's frame to selectPen, passing the fifth pen image's id, which
 * selectPen switches on.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PenFifthClickListener implements View.OnClickListener {
	final PaletteDialog fragment;

	PenFifthClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		 fragment.selectPen(fragment.penButton5.getId());
	}
}
