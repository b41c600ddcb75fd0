package com.alvovan.phatpad_android.widget.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alvovan.phatpad_android.Styleable;

/**
 * A layout that arranges its children at specific locations. The location of
 * a child is specified with the x and y fields of
 * {@link LayoutParams}.
 * 
 */
public class AbsoluteLayout extends ViewGroup {
    public AbsoluteLayout(final Context context) {
        super(context);
    }

    public AbsoluteLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsoluteLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both overrides only widen access from protected to public; behaviour is the inherited one.
     */
    @Override
    public void detachViewFromParent(final int index) {
        super.detachViewFromParent(index);
    }

    @Override
    public void detachViewFromParent(final View child) {
        super.detachViewFromParent(child);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int count = getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;

        // Children must be measured first, because the bounds below use each measured size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // GONE children add nothing to size or layout; INVISIBLE ones still count.
            if (child.getVisibility() != GONE) {
                // The cast holds because checkLayoutParams accepts only this type, and other
                // params are converted through generateLayoutParams.
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int childRight = lp.x + child.getMeasuredWidth();
                final int childBottom = lp.y + child.getMeasuredHeight();

                // Content size is the furthest edge, not a sum: a child at left 20 and 100 wide
                // gives 120.
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }

        final int extraPadX = getPaddingLeft() + getPaddingRight();
        final int extraPadY = getPaddingTop() + getPaddingBottom();

        // Padding is added, then the suggested minimum applies, then the spec limits it. Example:
        // 120 + 8 + 8 = 136, cut to 100 under AT_MOST 100.
        setMeasuredDimension(resolveSize(Math.max(maxWidth + extraPadX, getSuggestedMinimumWidth()),
                widthMeasureSpec),
                resolveSize(Math.max(maxHeight + extraPadY, getSuggestedMinimumHeight()),
                        heightMeasureSpec));
    }

    /**
     * Returns a set of layout parameters with a width of
     * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT},
     * a height of {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT}
     * and with the coordinates (0, 0).
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() != GONE) {

                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // lp.x and lp.y are relative to the padded content area, matching the padding
                // added in onMeasure.
                final int childLeft = getPaddingLeft() + lp.x;
                final int childTop = getPaddingTop() + lp.y;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop
                        + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Per-child layout info associated with AbsoluteLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * The horizontal and vertical location of the upper left corner of the
         * child.
         */
        public int x, y;

        /**
         * {@inheritDoc}
         */
        public LayoutParams(final LayoutParams source) {
            // Copies size and position together.
            this(source.width, source.height, source.x, source.y);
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
        public LayoutParams(final int width, final int height, final int left, final int top) {
            super(width, height);
            this.x = left;
            this.y = top;
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);

            // Index 0 is left and index 1 is top, so they must follow the order of
            // Styleable.AbsoluteLayout_Layout. An absent attribute gives 0.
            final TypedArray a = c.obtainStyledAttributes(attrs, Styleable.AbsoluteLayout_Layout);
            x = a.getDimensionPixelOffset(0, 0);
            y = a.getDimensionPixelOffset(1, 0);
            // The TypedArray must not be read after recycling.
            a.recycle();
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(final ViewGroup.LayoutParams source) {
            // A generic source carries no position, so x and y stay at 0.
            super(source);
        }
    }
}
