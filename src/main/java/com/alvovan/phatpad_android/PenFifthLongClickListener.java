/*
 * A long press on the fifth pen's frame opens the pen style dialog for that pen and consumes the
 * press.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PenFifthLongClickListener implements View.OnLongClickListener {
	final PaletteDialog fragment;

	PenFifthLongClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onLongClick(final View view) {
		 fragment.showPenStyleDialog(fragment.penButton5.getId());
		 return true;
	}
}
