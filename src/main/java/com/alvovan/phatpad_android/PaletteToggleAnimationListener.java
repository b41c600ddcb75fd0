/*
 * Runs when the toggle button's fade-out ends and completes the mode switch begun by
 * PaletteToggleClickListener. It swaps the toggle image and fades it back in, shows the row for
 * the new mode, hides the other, and slides each of that row's five buttons in along the path
 * given to the constructor while fading them from transparent to opaque over 200 ms. The fifth
 * paint pot's animation carries PaletteToggleAnimationEndListener, so the selected splat appears
 * only after the pots arrive. Finally it stores the new mode under isPaint, which onViewCreated
 * reads.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class PaletteToggleAnimationListener implements Animation.AnimationListener  {
	final PaletteToggleClickListener owner;

	/**
	 * Per-button values computed by the click listener: Target values are fractions of the
	 * parent's size and Start values are fractions of the button's own size. Here they are used in
	 * reverse, so the new row enters from the point where the old row left.
	 */
	final float pen1TargetX;
	final float pen1StartX;
	final float pen1TargetY;
	final float pen1StartY;

	final float pen2TargetX;
	final float pen2StartX;
	final float pen2TargetY;
	final float pen2StartY;

	final float pen3TargetX;
	final float pen3StartX;
	final float pen3TargetY;
	final float pen3StartY;

	final float pen4TargetX;
	final float pen4StartX;
	final float pen4TargetY;
	final float pen4StartY;

	final float pen5TargetX;
	final float pen5StartX;
	final float pen5TargetY;
	final float pen5StartY;

	PaletteToggleAnimationListener(final PaletteToggleClickListener owner, final float pen1TargetX, final float pen1StartX, final float pen1TargetY, final float pen1StartY,
			final float pen2TargetX, final float pen2StartX, final float pen2TargetY, final float pen2StartY,
			final float pen3TargetX, final float pen3StartX, final float pen3TargetY, final float pen3StartY,
			final float pen4TargetX, final float pen4StartX, final float pen4TargetY, final float pen4StartY,
			final float pen5TargetX, final float pen5StartX, final float pen5TargetY, final float pen5StartY) {
		
		this.owner = owner;
		
		this.pen1TargetX = pen1TargetX;
		this.pen1StartX = pen1StartX;
		this.pen1TargetY = pen1TargetY;
		this.pen1StartY = pen1StartY;

		this.pen2TargetX = pen2TargetX;
		this.pen2StartX = pen2StartX;
		this.pen2TargetY = pen2TargetY;
		this.pen2StartY = pen2StartY;

		this.pen3TargetX = pen3TargetX;
		this.pen3StartX = pen3StartX;
		this.pen3TargetY = pen3TargetY;
		this.pen3StartY = pen3StartY;

		this.pen4TargetX = pen4TargetX;
		this.pen4StartX = pen4StartX;
		this.pen4TargetY = pen4TargetY;
		this.pen4StartY = pen4StartY;

		this.pen5TargetX = pen5TargetX;
		this.pen5StartX = pen5StartX;
		this.pen5TargetY = pen5TargetY;
		this.pen5StartY = pen5StartY;
	}
	
	@Override
	public final void onAnimationEnd(final Animation animation) {
		AnimationSet animSet;
		// Fading from 0.5 back to full opacity mirrors the toggle's fade-out from 1 to 0.5, both
		// over 200 ms.
		final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.5f, 1);
		fadeInAnimation.setDuration(200);

        // isPaintMode was already flipped by the click listener, so it names the mode being
        // entered.
        if (owner.fragment.isPaintMode) {
        	owner.fragment.colorToggle.setImageResource(R.drawable.pens_button);
        	owner.fragment.colorToggle.startAnimation(fadeInAnimation);

    		// Visibility is switched before the slide-ins start, so the entering buttons can be
    		// seen while they move.
    		owner.fragment.setPenButtonsVisible(false);
    		owner.fragment.setPaintButtonsVisible(true);

            // Sliding paint1 back in with fading in
            animSet = new AnimationSet(true);
            // AnimationSet(true) makes the translate and the fade share the set's linear
            // interpolator, and the set's 200 ms duration is applied to both children.
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            // Moves from an offset given in parent units to one given in the button's own units;
            // with a target of -0.99 and a start of 0, the pot travels from nearly one parent
            // width to the left back to its laid-out position.
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen1TargetX, Animation.RELATIVE_TO_SELF, pen1StartX, Animation.RELATIVE_TO_PARENT, pen1TargetY, Animation.RELATIVE_TO_SELF, pen1StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            owner.fragment.paintButton1.startAnimation(animSet);
            // Sliding paint2 back in with fading in
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen2TargetX, Animation.RELATIVE_TO_SELF, pen2StartX, Animation.RELATIVE_TO_PARENT, pen2TargetY, Animation.RELATIVE_TO_SELF, pen2StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            owner.fragment.paintButton2.startAnimation(animSet);
            // Sliding paint3 back in with fading in
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen3TargetX, Animation.RELATIVE_TO_SELF, pen3StartX, Animation.RELATIVE_TO_PARENT, pen3TargetY, Animation.RELATIVE_TO_SELF, pen3StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            owner.fragment.paintButton3.startAnimation(animSet);
            // Sliding paint4 back in with fading in
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen4TargetX, Animation.RELATIVE_TO_SELF, pen4StartX, Animation.RELATIVE_TO_PARENT, pen4TargetY, Animation.RELATIVE_TO_SELF, pen4StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            owner.fragment.paintButton4.startAnimation(animSet);
            // Sliding paint5 back in with fading in; the splat is shown when it ends
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen5TargetX, Animation.RELATIVE_TO_SELF, pen5StartX, Animation.RELATIVE_TO_PARENT, pen5TargetY, Animation.RELATIVE_TO_SELF, pen5StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            // Only the fifth set gets the end listener; all five sets start together with the same
            // duration, so its end marks the end of the whole slide-in.
            animSet.setAnimationListener(new PaletteToggleAnimationEndListener(this));
            owner.fragment.paintButton5.startAnimation(animSet);     
        } 
        else 
        {
        	owner.fragment.colorToggle.setImageResource(R.drawable.paint_button);
        	owner.fragment.colorToggle.startAnimation(fadeInAnimation);

        	// Entering pen mode hides the splats and reruns applyPenWidths, so the selected pen's
        	// tint reflects any paint chosen while in paint mode.
        	owner.fragment.hidePaintSplats();
        	owner.fragment.applyPenWidths();
        	owner.fragment.setPaintButtonsVisible(false);
        	owner.fragment.setPenButtonsVisible(true);
        	
            // Sliding pen1 back in with fading in
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            // The pens reuse the same five coordinate sets as the pots, so pen N travels along pot
            // N's path.
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen1TargetX, Animation.RELATIVE_TO_SELF, pen1StartX, Animation.RELATIVE_TO_PARENT, pen1TargetY, Animation.RELATIVE_TO_SELF, pen1StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            owner.fragment.penButton1.startAnimation(animSet);
            // Sliding pen2 back in with fading in
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen2TargetX, Animation.RELATIVE_TO_SELF, pen2StartX, Animation.RELATIVE_TO_PARENT, pen2TargetY, Animation.RELATIVE_TO_SELF, pen2StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            owner.fragment.penButton2.startAnimation(animSet);
            // Sliding pen3 back in with fading in
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen3TargetX, Animation.RELATIVE_TO_SELF, pen3StartX, Animation.RELATIVE_TO_PARENT, pen3TargetY, Animation.RELATIVE_TO_SELF, pen3StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            owner.fragment.penButton3.startAnimation(animSet);
            // Sliding pen4 back in with fading in
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen4TargetX, Animation.RELATIVE_TO_SELF, pen4StartX, Animation.RELATIVE_TO_PARENT, pen4TargetY, Animation.RELATIVE_TO_SELF, pen4StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            owner.fragment.penButton4.startAnimation(animSet);
            // Sliding pen5 back in with fading in
            animSet = new AnimationSet(true);
            animSet.setInterpolator(new LinearInterpolator());
            animSet.setDuration(200);
            animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, pen5TargetX, Animation.RELATIVE_TO_SELF, pen5StartX, Animation.RELATIVE_TO_PARENT, pen5TargetY, Animation.RELATIVE_TO_SELF, pen5StartY));
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            owner.fragment.penButton5.startAnimation(animSet);
        }
        
		// Write current state to the preferences
		SharedPreferences pref = owner.fragment.getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
		// Committed synchronously after the animations have started, so the next onViewCreated
		// restores this mode.
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putBoolean("isPaint", owner.fragment.isPaintMode);
		prefEdit.commit();		
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
		// Empty. Didn't need it.
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
		// Empty. Didn't need it.
	}
}
