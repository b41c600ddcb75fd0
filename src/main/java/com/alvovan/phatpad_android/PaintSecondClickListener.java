/*
 * Forwards a tap on the second paint pot to selectPaint, passing that pot's view id.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PaintSecondClickListener implements View.OnClickListener {
	final PaletteDialog fragment;

	PaintSecondClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		fragment.selectPaint(fragment.paintButton2.getId());
	}
}
