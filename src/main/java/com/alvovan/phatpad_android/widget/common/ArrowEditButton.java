/*
 * An ImageButton that, on construction and on each setDefault call, stops any running animation
 * and sets a transparent background drawable shared by every instance.
 */
package com.alvovan.phatpad_android.widget.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ArrowEditButton extends ImageButton {

    private static ColorDrawable transparentDrawable;

    public ArrowEditButton(final Context context) {
        this(context, null);
    }

    public ArrowEditButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowEditButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The first instance creates the drawable and later instances reuse it; because the field
        // is static, it outlives any single view.
        if (transparentDrawable == null) {
            transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        }

        setDefault();
    }

    public void setDefault() {

        if (getAnimation() != null) {

            clearAnimation();
        }

        setBackgroundDrawable(transparentDrawable);
    }
}
