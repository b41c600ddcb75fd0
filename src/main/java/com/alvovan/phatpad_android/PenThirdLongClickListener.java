/*
 * A long press on the third pen's frame opens the pen style dialog for that pen and consumes the
 * press.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PenThirdLongClickListener implements View.OnLongClickListener {
	final PaletteDialog fragment;

	PenThirdLongClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onLongClick(final View view) {
		 fragment.showPenStyleDialog(fragment.penButton3.getId());
		 return true;
	}
}
