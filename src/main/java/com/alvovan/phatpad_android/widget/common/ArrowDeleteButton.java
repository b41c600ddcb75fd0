/*
 * An ImageButton that toggles a rotated flag on each click, playing the rotate-left animation when
 * entering the rotated state and the rotate-right animation when leaving it, and then passes the
 * click to a listener set from outside. The view registers itself as its own click listener, so
 * the toggle always runs before the outside listener. Detaching from the window hides a visible
 * button and drops a rotation without animating it.
 */
package com.alvovan.phatpad_android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.alvovan.phatpad_android.R;

public class ArrowDeleteButton extends ImageButton implements View.OnClickListener {

    private OnClickListener clickListener;
    private boolean visible = false;
    private boolean rotated = false;

    private Animation rotateLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_left_90);
    private Animation rotateRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_right_90);

    public ArrowDeleteButton(final Context context) {
        this(context, null);
    }

    public ArrowDeleteButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowDeleteButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setDefault();
        // Goes to the superclass directly because the override below only stores the caller's
        // listener, which keeps onClick as the real handler.
        super.setOnClickListener(this);
    }

    public void setDefault() {

        if (getAnimation() != null) {

            clearAnimation();
        }

        rotated = false;
    }

    public void setDefaultWithAnimation() {

        // Plays the rotate-right animation only when the button is rotated, so a button at rest
        // does not animate.
        if (rotated) {
            startAnimation(rotateRightAnim);

        }
        rotated = false;
    }

    /**
     * Stores the listener instead of registering it, so onClick can toggle the rotation first and
     * then delegate.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hiding goes through the override below, which also clears the visible flag.
        if (visible) {
            setVisibility(View.GONE);
        }
        if (rotated) {
            setDefault();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE sets the flag; INVISIBLE and GONE both clear it.
        visible = visibility == View.VISIBLE;
    }

    @Override
    public void onClick(final View v) {
        if (!rotated) {
            rotated = true;
            startAnimation(rotateLeftAnim);
        } else {
            startAnimation(rotateRightAnim);
            rotated = false;
        }

        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
