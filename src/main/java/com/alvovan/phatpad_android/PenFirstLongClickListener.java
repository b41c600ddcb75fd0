/*
 * A long press on the first pen's frame opens the pen style dialog for that pen and consumes the
 * press.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PenFirstLongClickListener implements View.OnLongClickListener {
	final PaletteDialog fragment;

	PenFirstLongClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onLongClick(final View view) {
		 fragment.showPenStyleDialog(fragment.penButton1.getId());
		 return true;
	}
}
