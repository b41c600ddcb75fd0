/*
 * Forwards a tap on the third paint pot to selectPaint, passing that pot's view id.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PaintThirdClickListener implements View.OnClickListener {
	final PaletteDialog fragment;

	PaintThirdClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		fragment.selectPaint(fragment.paintButton3.getId());
	}
}
