/*
 * Forwards a tap on the fourth paint pot to selectPaint, passing that pot's view id.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PaintFourthClickListener implements View.OnClickListener {
	final PaletteDialog fragment;

	PaintFourthClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		fragment.selectPaint(fragment.paintButton4.getId());
	}
}
