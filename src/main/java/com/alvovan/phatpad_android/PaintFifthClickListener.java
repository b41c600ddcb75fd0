/*
 * Forwards a tap on the fifth paint pot to selectPaint, passing that pot's view id.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PaintFifthClickListener implements View.OnClickListener {
	final PaletteDialog fragment;

	PaintFifthClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		fragment.selectPaint(fragment.paintButton5.getId());
	}
}
