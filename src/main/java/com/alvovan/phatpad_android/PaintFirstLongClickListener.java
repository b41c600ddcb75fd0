/*
 * A long press on the first paint pot selects it, then opens a color picker seeded with that
 * slot's current color, passing the palette and the pot's id.
 */
package com.alvovan.phatpad_android;

import android.view.View;

import com.alvovan.phatpad_android.widget.InkView;

final class PaintFirstLongClickListener implements View.OnLongClickListener {
	final PaletteDialog fragment;

	PaintFirstLongClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onLongClick(final View view) {
		final int id = view.getId();
		fragment.selectPaint(id);
		
		ColorPickerDialog cp = ColorPickerDialog.newInstance(fragment, id, 
			fragment.firstPaintColor, R.string.color, false, false, InkView.instance, false);
		cp.show(PadState.getInstance().getFragment().getSherlockActivity().getSupportFragmentManager(), "popupPenStyleDialog"); 
		
		// Returning true consumes the long press, so the plain click listener does not also fire.
		return true;
	}
}
