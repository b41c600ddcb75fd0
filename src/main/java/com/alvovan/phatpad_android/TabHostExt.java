/*
 * A TabHost whose touch mode handler does nothing, so TabHost's own reaction to touch mode changes
 * is skipped.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * General tabhost implementation. Extended here to set "onTouchModeChanged" method to empty.
 *
 */
public class TabHostExt extends TabHost {

    public TabHostExt(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TabHostExt(final Context context) {
        super(context);
    }

    /**
     * Overriding without calling super is what suppresses the inherited handling.
     */
    @Override
    public void onTouchModeChanged(final boolean isInTouchMode) {
        // intentionally ignores touch mode changes
    }
}
