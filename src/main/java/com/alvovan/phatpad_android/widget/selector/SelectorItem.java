/*
 * A plain holder of an icon, a label and an intent, with public fields and no behavior.
 */
package com.alvovan.phatpad_android.widget.selector;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public final class SelectorItem {
    /**
     * Entity icon
     */
    public Drawable icon;

    /**
     * Entity text
     */
    public CharSequence label;

    /**
     * Entity intent
     */
    public Intent intent;
}
