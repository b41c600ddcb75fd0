/*
 * After the first layout pass, leaves 50 dip below the scene scroller, creates the in-app billing
 * helper for the fragment, then sets the zoom as the file's fit-to-screen flag or the saved zoom
 * decides.
 */
package com.alvovan.phatpad_android;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.android.vending.billing.util.IabHelper;
import com.alvovan.phatpad.sdk.FileAttributes;
import com.alvovan.phatpad_android.preference.MainSettings;

final class IabSetupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final DrawingFragment	fragment;
	final FileAttributes	attributes;

	IabSetupLayoutListener(DrawingFragment frag, FileAttributes attrs) {
		fragment = frag;
		attributes = attrs;
	}

	@Override
	public final void onGlobalLayout() {

		// Example: at a density of 2, 50 dip is 100 px, so a parent measured at 1200 px gives the
		// scroller 1100 px.
		float height = TypedValue.applyDimension(	TypedValue.COMPLEX_UNIT_DIP,
													50,
													fragment.getResources().getDisplayMetrics());

		// Removed before any work so this setup runs once per registration.
		fragment.parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		int startVal = (int) height;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT,
																			fragment.parentView.getMeasuredHeight()
																					- startVal);
		fragment.sceneScroller.setLayoutParams(params);
		fragment.iabHelper = new IabHelper(	fragment.getSherlockActivity(),
											"YOUR_BASE64_ENCODED_PUBLIC_KEY");

		fragment.iabHelper.a(fragment);

		if (attributes.isFitToScreen) {
			fragment.fitPageToScreen();
		} else {
			float savedZoom = MainSettings.getLastDocumentZoom(fragment.getSherlockActivity());
			// Only a positive saved zoom that differs from the current one is applied; otherwise
			// the zoom is reset.
			if (fragment.inkView.zoomFactor != savedZoom && savedZoom > 0)
				fragment.inkView.setZoom(savedZoom);
			else
				fragment.inkView.resetZoom();
		}
	}
}
