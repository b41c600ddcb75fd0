/*
 * A long press on the second pen's frame opens the pen style dialog for that pen and consumes the
 * press.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PenSecondLongClickListener implements View.OnLongClickListener {
	final PaletteDialog fragment;

	PenSecondLongClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onLongClick(final View view) {
		 fragment.showPenStyleDialog(fragment.penButton2.getId());
		 return true;
	}
}
