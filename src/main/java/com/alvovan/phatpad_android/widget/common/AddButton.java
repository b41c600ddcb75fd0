/*
 * A Button whose two-argument constructor takes its default style from the add_button theme
 * attribute, while the other constructors use the Button default style or the given style.
 */
package com.alvovan.phatpad_android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.alvovan.phatpad_android.R;

public class AddButton extends Button {

    public AddButton(final Context context) {
        super(context);
    }

    public AddButton(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.attr.add_button);
    }

    public AddButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
