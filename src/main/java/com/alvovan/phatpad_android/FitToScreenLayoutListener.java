/*
 * After the first layout pass, sizes the scene scroller to the parent's measured height, hides the
 * ad view and then sets the zoom: fit-to-screen when the file asks for it, else the last saved
 * zoom.
 */
package com.alvovan.phatpad_android;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.alvovan.phatpad.sdk.FileAttributes;
import com.alvovan.phatpad_android.preference.MainSettings;

final class FitToScreenLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final DrawingFragment	fragment;
	final FileAttributes	attributes;

	FitToScreenLayoutListener(DrawingFragment frag, FileAttributes attrs) {
		fragment = frag;
		attributes = attrs;
	}

	@Override
	public final void onGlobalLayout() {

		// Zero dip converts to 0 px, so the scroller takes the parent's full measured height.
		float offset = TypedValue.applyDimension(	TypedValue.COMPLEX_UNIT_DIP,
													0,
													fragment.getResources().getDisplayMetrics());

		// Removed at once so later layout passes do not resize again.
		fragment.parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT,
																			fragment.parentView.getMeasuredHeight()
																					- (int) offset);
		fragment.sceneScroller.setLayoutParams(params);
		fragment.adView.setVisibility(View.GONE);
		if (attributes.isFitToScreen) {
			fragment.fitPageToScreen();
		} else {
			float savedZoom = MainSettings.getLastDocumentZoom(fragment.getSherlockActivity());
			// A saved zoom of 0 or less, or one equal to the current factor, leads to resetZoom.
			if (fragment.inkView.zoomFactor != savedZoom && savedZoom > 0)
				fragment.inkView.setZoom(savedZoom);
			else
				fragment.inkView.resetZoom();
		}
	}
}
