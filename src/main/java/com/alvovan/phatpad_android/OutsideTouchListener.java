/*
 * Dismisses the palette dialog on a touch-down that lands outside the palette's area in the top
 * right corner, or in the band above it.
 */
package com.alvovan.phatpad_android;

import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener implements View.OnTouchListener {
	final PaletteDialog fragment;
	final int actionBarHeight;
	
	OutsideTouchListener(PaletteDialog fragment, int actionBarHeight) {
		this.fragment = fragment;
		this.actionBarHeight = actionBarHeight;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        Display display = fragment.getDialog().getWindow().getWindowManager().getDefaultDisplay();
	        int width = display.getWidth();  // deprecated
	        
	        /*
	         * Dismisses the dialog when the touch lands farther from the top right corner than the
	         * width of the palette drawable, or above the palette.
	         */
	        double distanceFromRightTopCorner = Math.sqrt(Math.pow(width - event.getX(), 2) + Math.pow(actionBarHeight - event.getY(), 2));
	        Drawable dr = fragment.getSherlockActivity().getResources().getDrawable(R.drawable.gray_outer_better);
	        // With a display width of 800 and actionBarHeight 48, a touch at (700, 148) is about
	        // 141 px from (800, 48), so it dismisses only if the drawable's minimum width is below
	        // 141.
	        if (Double.compare(distanceFromRightTopCorner, dr.getMinimumWidth()) > 0 || event.getY() < actionBarHeight)
	        {
	        	fragment.getDialog().dismiss();
	        }
			// Returns false in every case, so the touch is never consumed here.
			return false;
		}

		return false;
	}
}
