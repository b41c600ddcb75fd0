/*
 * Forwards a tap on the first paint pot to selectPaint, passing that pot's view id.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PaintFirstClickListener implements View.OnClickListener {
	final PaletteDialog fragment;

	PaintFirstClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		fragment.selectPaint(fragment.paintButton1.getId());
	}
}
