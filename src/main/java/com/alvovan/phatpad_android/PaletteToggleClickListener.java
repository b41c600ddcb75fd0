/*
 * Starts a palette mode switch: it flips isPaintMode, fades the toggle button to half opacity and,
 * on API levels above 10, slides the five buttons of the row being left off screen while fading
 * them out. Each exit path is computed from the on-screen position of the matching pen frame and a
 * fixed angle. The same twenty values go to PaletteToggleAnimationListener, which finishes the
 * switch when the toggle's fade-out ends. At API level 10 or lower, the old row does not move and
 * simply disappears when that listener swaps visibility.
 */
package com.alvovan.phatpad_android;

import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

final class PaletteToggleClickListener implements View.OnClickListener {
	final PaletteDialog fragment;
	
	PaletteToggleClickListener(PaletteDialog fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View view) {
		// Flipped first; the animation listener reads the new value to decide which row to bring
		// in.
		fragment.isPaintMode = !fragment.isPaintMode;
		
        // Switching the image of the button
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0.5f);
        fadeOutAnimation.setDuration(200);

        Display display = fragment.getDialog().getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated
        // radius is the shorter screen side and sets the length of every exit path, for example
        // 480 on a 480 x 800 portrait screen.
        int radius = width >= height? height: width;
        
        // Compute the destination coordinates of pens and paints dots on swiping out of screen;
        // the start positions use integer division.
        int[] a = new int[2];
        // All five paths start from the pen frames' positions, even when the paint row is the one
        // leaving.
        fragment.penFrame1.getLocationOnScreen(a);
        // a[1] and height are both ints, so the quotient is truncated before it becomes a float; a
        // frame at y 300 on an 800-pixel-high screen gives 0.
        float fromYDelta = a[1]/height;
        // The exit point adds radius times sin(angle) downward and subtracts radius times
        // cos(angle) leftward, then scales by the screen size; at 7 degrees with radius 480 and a
        // start of 0, toYDelta is about 58.5/800, or 0.073, and toXDelta is about -476.4/480, or
        // -0.993.
        float toYDelta = (float) (radius * Math.sin(Math.toRadians(7)) + fromYDelta)/height;
        float fromXDelta = a[0]/width;
        float toXDelta = (float) (fromXDelta - (radius * Math.cos(Math.toRadians(7))))/width;

        // Pens two to five repeat this with angles of 24, 40, 63 and 82 degrees, so the paths fan
        // out from nearly level to nearly straight down.
        fragment.penFrame2.getLocationOnScreen(a);
        float fromYDelta2 = a[1]/height;
        float toYDelta2 = (float) (radius * Math.sin(Math.toRadians(24)) + fromYDelta2)/height;
        float fromXDelta2 = a[0]/width;
        float toXDelta2 = (float) (fromXDelta2 - (radius * Math.cos(Math.toRadians(24))))/width;

        fragment.penFrame3.getLocationOnScreen(a);
        float fromYDelta3 = a[1]/height;
        float toYDelta3 = (float) (radius * Math.sin(Math.toRadians(40)) + fromYDelta3)/height;
        float fromXDelta3 = a[0]/width;
        float toXDelta3 = (float) (fromXDelta3 - (radius * Math.cos(Math.toRadians(40))))/width;

        fragment.penFrame4.getLocationOnScreen(a);
        float fromYDelta4 = a[1]/height;
        float toYDelta4 = (float) (radius * Math.sin(Math.toRadians(63)) + fromYDelta4)/height;
        float fromXDelta4 = a[0]/width;
        float toXDelta4 = (float) (fromXDelta4 - (radius * Math.cos(Math.toRadians(63))))/width;

        fragment.penFrame5.getLocationOnScreen(a);
        float fromYDelta5 = a[1]/height;
        float toYDelta5 = (float) (radius * Math.sin(Math.toRadians(82)) + fromYDelta5)/height;
        float fromXDelta5 = a[0]/width;
        float toXDelta5 = (float) (fromXDelta5 - (radius * Math.cos(Math.toRadians(82))))/width;
        
        // The listener receives every value now, because the end of the fade-out, not this method,
        // completes the switch; for each button the order is target X, start X, target Y, start Y.
        fadeOutAnimation.setAnimationListener(new PaletteToggleAnimationListener(this,
        		toXDelta, fromXDelta, toYDelta, fromYDelta,
        		toXDelta2, fromXDelta2, toYDelta2, fromYDelta2,
        		toXDelta3, fromXDelta3, toYDelta3, fromYDelta3,
        		toXDelta4, fromXDelta4, toYDelta4, fromYDelta4,
        		toXDelta5, fromXDelta5, toYDelta5, fromYDelta5));

        // The toggle's 200 ms fade lasts as long as the button exits, so the new row starts
        // entering about when the old one has gone.
        fragment.colorToggle.startAnimation(fadeOutAnimation);
        
        AnimationSet animSet;
        // Applying above changes.
        if (fragment.isPaintMode) {
            // isPaintMode already holds the new mode, so this branch moves the pen row out.
            if (Build.VERSION.SDK_INT > 10) {
                // Swiping pen1 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                // Moves from an offset in the button's own units to a point in parent units, the
                // reverse of the slide-in, while alpha goes from 1 to 0 over 200 ms.
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_PARENT, toYDelta));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.penButton1.startAnimation(animSet);
                // Swiping pen2 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta2, Animation.RELATIVE_TO_PARENT, toXDelta2, Animation.RELATIVE_TO_SELF, fromYDelta2, Animation.RELATIVE_TO_PARENT, toYDelta2));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.penButton2.startAnimation(animSet);
                // Swiping pen3 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta3, Animation.RELATIVE_TO_PARENT, toXDelta3, Animation.RELATIVE_TO_SELF, fromYDelta3, Animation.RELATIVE_TO_PARENT, toYDelta3));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.penButton3.startAnimation(animSet);
                // Swiping pen4 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta4, Animation.RELATIVE_TO_PARENT, toXDelta4, Animation.RELATIVE_TO_SELF, fromYDelta4, Animation.RELATIVE_TO_PARENT, toYDelta4));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.penButton4.startAnimation(animSet);
                // Swiping pen5 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta5, Animation.RELATIVE_TO_PARENT, toXDelta5, Animation.RELATIVE_TO_SELF, fromYDelta5, Animation.RELATIVE_TO_PARENT, toYDelta5));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.penButton5.startAnimation(animSet);
            }
        } 
        else 
        {
        	// Leaving paint mode hides the splats at once, since they have no exit animation.
        	fragment.hidePaintSplats();
            if (Build.VERSION.SDK_INT > 10) 
            {
                // Swiping paint1 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                // The pots reuse the pen-derived coordinates, so pot N leaves along pen N's path.
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_PARENT, toYDelta));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.paintButton1.startAnimation(animSet);
                // Swiping paint2 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta2, Animation.RELATIVE_TO_PARENT, toXDelta2, Animation.RELATIVE_TO_SELF, fromYDelta2, Animation.RELATIVE_TO_PARENT, toYDelta2));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.paintButton2.startAnimation(animSet);
                // Swiping paint3 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta3, Animation.RELATIVE_TO_PARENT, toXDelta3, Animation.RELATIVE_TO_SELF, fromYDelta3, Animation.RELATIVE_TO_PARENT, toYDelta3));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.paintButton3.startAnimation(animSet);
                // Swiping paint4 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta4, Animation.RELATIVE_TO_PARENT, toXDelta4, Animation.RELATIVE_TO_SELF, fromYDelta4, Animation.RELATIVE_TO_PARENT, toYDelta4));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.paintButton4.startAnimation(animSet);
                // Swiping paint5 out of the screen with fading away
                animSet = new AnimationSet(true);
                animSet.setInterpolator(new LinearInterpolator());
                animSet.setDuration(200);
                animSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta5, Animation.RELATIVE_TO_PARENT, toXDelta5, Animation.RELATIVE_TO_SELF, fromYDelta5, Animation.RELATIVE_TO_PARENT, toYDelta5));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fragment.paintButton5.startAnimation(animSet);
            }
        }
	}
}
