/*
 * A long press on the fourth pen's frame opens the pen style dialog for that pen and consumes the
 * press.
 */
package com.alvovan.phatpad_android;

import android.view.View;

final class PenFourthLongClickListener implements View.OnLongClickListener {
	final PaletteDialog fragment;

	PenFourthLongClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onLongClick(final View view) {
		 fragment.showPenStyleDialog(fragment.penButton4.getId());
		 return true;
	}
}
