/*
 * A CheckBox that can only be built from XML attributes and takes its default style from the
 * checkbox_yes_no theme attribute.
 */
package com.alvovan.phatpad_android.widget.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.alvovan.phatpad_android.R;

public class CheckBoxYesNo extends CheckBox {

    public CheckBoxYesNo(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.attr.checkbox_yes_no);
    }
}
