/*
 * Scrolls a single page child in both directions. The child is measured at its own size, and
 * Pan-mode drags move it directly in whole pixels. smoothScrollBy animates through the Scroller,
 * which computeScroll steps once per frame. Every path ends in the clamping scrollTo.
 * setScrollPosition stores a position and applies it again in onLayout, because before layout the
 * child has no size and the clamp would pin the position at 0.
 */
package com.alvovan.phatpad_android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.alvovan.phatpad_android.paper.ToolMode;

/**
 * Scrolls its one child, the page, horizontally and vertically. In Pan mode it takes the drags
 * itself; in the other modes the touches belong to the page.
 */
public class TwoDScrollView extends FrameLayout {
    /**
     * Drives the smoothScrollBy animation; a touch down or a direct jump aborts it, so a running
     * animation never fights the user or a new position.
     */
    private final Scroller scroller;
    /**
     * Touch position where the last whole-pixel step was taken, in view coordinates, so the
     * fraction not yet scrolled carries into the next move.
     */
    private float lastX;
    private float lastY;
    /**
     * Set by setScrollPosition and cleared by the next onLayout, which applies pendingX and
     * pendingY exactly once.
     */
    private boolean positionPending;
    private int pendingX;
    private int pendingY;

    public TwoDScrollView(final Context context) {
        this(context, null);
    }

    public TwoDScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoDScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
    }

    /**
     * The page takes whatever size it asks for.
     */
    @Override
    protected void measureChildWithMargins(final View child, final int parentWidthMeasureSpec, final int widthUsed,
            final int parentHeightMeasureSpec, final int heightUsed) {
        // UNSPECIFIED in both directions lets the child grow larger than this view, which is what
        // gives it room to scroll; margins and used space are ignored.
        final int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
    }

    /**
     * In Pan mode every event, starting with the down, is taken from the page and sent to this
     * view's onTouchEvent; in any other mode the page receives it.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return InkView.getMode() == ToolMode.Pan;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false outside Pan mode leaves the event unconsumed, so the parent may handle
        // it.
        if (InkView.getMode() != ToolMode.Pan)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Whole pixels are scrolled; the remainder stays in lastX and lastY.
                final int dx = (int) (lastX - event.getX());
                final int dy = (int) (lastY - event.getY());
                lastX -= dx;
                lastY -= dy;
                // scrollBy goes through the overridden scrollTo, so a drag cannot move the page
                // past its edges.
                scrollBy(dx, dy);
                break;
            default:
                break;
        }
        // Consuming the down is what keeps the following move and up events coming to this view.
        return true;
    }

    /**
     * Keeps the page within the view; a page smaller than the view stays at 0.
     */
    @Override
    public void scrollTo(final int x, final int y) {
        // With no child, nothing scrolls and the current position is kept.
        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            // Example: an 800 px view with no padding and a 1152 px wide page allows x from 0 to
            // 352, so a request for 500 lands at 352.
            super.scrollTo(clamp(x, getWidth() - getPaddingLeft() - getPaddingRight(), child.getWidth()),
                    clamp(y, getHeight() - getPaddingTop() - getPaddingBottom(), child.getHeight()));
        }
    }

    private static int clamp(final int position, final int visible, final int size) {
        // min comes before max so that a page smaller than the view, which gives a negative upper
        // bound, still ends at 0. Example: size 600 and visible 800 give min(x, -200), and then
        // max gives 0.
        return Math.max(0, Math.min(position, size - visible));
    }

    public void smoothScrollBy(final int dx, final int dy) {
        scroller.abortAnimation();
        // The animation starts from the current scroll. invalidate causes a draw, and the draw
        // calls computeScroll, which advances the animation.
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation has finished or been aborted, which
        // ends the frame loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Asks for another frame, so computeScroll runs again until the animation ends.
            postInvalidate();
        }
    }

    public void scrollToPosition(final int x, final int y) {
        scroller.abortAnimation();
        scrollTo(x, y);
    }

    /**
     * Restores a saved position, applied again after the next layout, when the page has its size.
     */
    public void setScrollPosition(final int x, final int y) {
        pendingX = x;
        pendingY = y;
        positionPending = true;
        // Applied at once as well, so the position shows immediately when the page already has its
        // size; requestLayout makes sure onLayout runs and applies it again.
        scrollToPosition(x, y);
        requestLayout();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After super.onLayout the child has its final size, so the clamp now uses the real page
        // bounds.
        if (positionPending) {
            positionPending = false;
            scrollToPosition(pendingX, pendingY);
        }
    }
}
