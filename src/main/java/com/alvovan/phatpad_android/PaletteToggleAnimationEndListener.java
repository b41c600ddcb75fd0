/*
 * Completes the switch into paint mode: when the fifth pot's slide-in ends, it reapplies the slot
 * colors, which also brings up the selected paint's splat.
 */
package com.alvovan.phatpad_android;

import android.view.animation.Animation;

final class PaletteToggleAnimationEndListener implements Animation.AnimationListener {
	final PaletteToggleAnimationListener parent;

	PaletteToggleAnimationEndListener(PaletteToggleAnimationListener parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		parent.owner.fragment.applyPaintColors();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
	
}
