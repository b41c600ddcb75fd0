package com.alvovan.phatpad_android.widget.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.alvovan.phatpad_android.Styleable;

/**
 * Per-child layout info associated with AbsoluteLayout.
 */
public class AbsoluteLayout$LayoutParams extends ViewGroup.LayoutParams {

    /**
     * The horizontal and vertical location of the upper left corner of the
     * child.
     */
    public int left, top;

    /**
     * {@inheritDoc}
     */
    public AbsoluteLayout$LayoutParams(final AbsoluteLayout$LayoutParams source) {
        // Copies size and position together.
        this(source.width, source.height, source.left, source.top);
    }

    /**
     * @param width
     *            the width, either {@link #FILL_PARENT},
     *            {@link #WRAP_CONTENT} or a fixed size in pixels
     * @param height
     *            the height, either {@link #FILL_PARENT},
     *            {@link #WRAP_CONTENT} or a fixed size in pixels
     * @param left
     *            the left position of the child
     * @param top
     *            the top position of the child
     */
    public AbsoluteLayout$LayoutParams(final int width, final int height, final int left, final int top) {
        super(width, height);
        this.left = left;
        this.top = top;
    }

    /**
     * {@inheritDoc}
     */
    public AbsoluteLayout$LayoutParams(final Context c, final AttributeSet attrs) {
        super(c, attrs);

        // Index 0 is left and index 1 is top, so they must follow the order of
        // Styleable.AbsoluteLayout_Layout. An absent attribute gives 0.
        final TypedArray a = c.obtainStyledAttributes(attrs, Styleable.AbsoluteLayout_Layout);
        left = a.getDimensionPixelOffset(0, 0);
        top = a.getDimensionPixelOffset(1, 0);
        // The TypedArray must not be read after recycling.
        a.recycle();
    }

    /**
     * {@inheritDoc}
     */
    public AbsoluteLayout$LayoutParams(final ViewGroup.LayoutParams source) {
        // A generic source carries no position, so left and top stay at 0.
        super(source);
    }
}
