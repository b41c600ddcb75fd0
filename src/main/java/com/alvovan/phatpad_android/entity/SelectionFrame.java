package com.alvovan.phatpad_android.entity;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvovan.phatpad_android.paper.TouchAction;

/**
 * Drawing helper class
 * 
 */
public final class SelectionFrame {
    /**
     * Frame on screen at the current scale.
     */
    private final RectF   bounds;

    /**
     * Holds bounds divided by scale, which is the unscaled frame that setScale restores from.
     */
    public RectF          unscaledBounds;

    /** Paint context for dashed stroking in selection mode */
    private final Paint   dashPaint;

    /** Paint context for stroking */
    private final Paint   outlinePaint;

    /** Paint context for filling */
    private final Paint   fillPaint;

    /**
     * Used as a divisor, so it must not be zero.
     */
    public float          scale = 1.0f;

    public SelectionFrame() {

        /** selection color */
        int selectionColor = Color.rgb(114, 148, 227);

        bounds = new RectF();
        unscaledBounds = new RectF();

        float stroke = 1;

        // 6 px dash, 2 px gap, phase 1.
        DashPathEffect dashPattern = new DashPathEffect(new float[] {
                6, 2
        }, 1);

        dashPaint = new Paint();

        dashPaint.setPathEffect(dashPattern);
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setColor(selectionColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeMiter(13f);

        dashPaint.setStrokeCap(Paint.Cap.BUTT);

        dashPaint.setStrokeWidth(stroke);

        outlinePaint = new Paint();

        outlinePaint.setAntiAlias(true);
        outlinePaint.setDither(true);
        outlinePaint.setColor(selectionColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeMiter(13f);

        outlinePaint.setStrokeCap(Paint.Cap.ROUND);

        outlinePaint.setStrokeWidth(stroke);

        // Draw filled color
        fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        fillPaint.setDither(true);
        fillPaint.setColor(selectionColor);
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(stroke);

    }

    /**
     * Paint context for a given tool mode
     * 
     * @param mode
     *            current tool mode
     */
    public final Paint paintFor(TouchAction mode) {
        // Dashed only in Selection mode. All other modes get the solid outline.
        return mode == TouchAction.Selection ? dashPaint : outlinePaint;
    }

    public final Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * dashPaint keeps the selection color.
     */
    public final void setColor(int color) {
        fillPaint.setColor(color);
        outlinePaint.setColor(color);
    }

    /**
     * Extend current bounds by the given rectangle
     * 
     * @param rect
     */
    public final void extend(RectF rect) {
        // RectF.union takes the given rectangle as-is when the frame is empty, so extending after
        // clear() starts a new frame. Empty input rectangles are ignored.
        unscaledBounds.union(rect.left / scale, rect.top / scale,
                rect.right / scale, rect.bottom / scale);
        bounds.union(rect);

    }

    /**
     * @param shift
     *            not used, the padding is always 7
     * @return bounds rectangle expanded by 7 on each side, unless empty
     */
    public final Rect getPaddedRect(int shift) {
        // Empty bounds are returned without padding.
        if (bounds.isEmpty())
            return new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
        return new Rect((int)bounds.left - 7, (int)bounds.top - 7, (int)bounds.right
                + 7, (int)bounds.bottom + 7);
    }

    /**
     * Empty the frame bounds
     */
    public final void clear() {
        bounds.setEmpty();
        unscaledBounds.setEmpty();
    }

    /**
     * @param x
     *            event x position
     * @param y
     *            event y position
     * @return "true" if point is inside the frame
     */
    public final boolean hitTest(float x, float y) {
        // Tolerance of 10 px around the point. The 20x20 square has to overlap the frame, not just
        // touch its edge.
        return RectF.intersects(bounds, new RectF(x - 10, y - 10, x + 10, y + 10));
    }

    /**
     * Set frame size by directly setting bounds rectangle
     * 
     * @param rect
     */
    public final void setBounds(Rect rect) {
        bounds.set(rect);
        unscaledBounds.set(rect.left / scale, rect.top / scale,
                rect.right / scale, rect.bottom / scale);
    }

    /**
     * Set frame size by directly setting bounds rectangle
     * 
     * @param rect
     */
    public final void setBounds(RectF rect) {
        bounds.set(rect);
        unscaledBounds.set(rect.left / scale, rect.top / scale,
                rect.right / scale, rect.bottom / scale);
    }

    /**
     * @param dx
     *            x delta to move
     * @param dy
     *            y delta to move
     */
    public final void offset(float dx, float dy) {
        bounds.offset(dx, dy);
        // dx and dy are screen pixels, so the unscaled copy moves by dx divided by scale.
        unscaledBounds.offset(dx / scale, dy / scale);
    }

    /**
     * @return bounds rectangle
     */
    public final RectF getBounds() {
        return bounds;
    }

    /**
     * @return bounds rectangle
     */
    public final Rect getBoundsRect() {
        return new Rect((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
    }

    /**
     * @return "true" if frame bounds are empty
     */
    public final boolean isEmpty() {
        return bounds.isEmpty();
    }

    /**
     * Set frame corners from 2 points
     * 
     * @param point1
     *            first corner
     * @param right
     *            x value of the opposite corner
     * @param bottom
     *            y value of the opposite corner
     */
    public final void setCorners(PointF point1, float right, float bottom) {

        float left, top;
        // Normalizes the corners so left <= right and top <= bottom for any drag direction.
        if (point1.x > right) {
            left = right;
            right = point1.x;
        } else {
            left = point1.x;
        }
        if (point1.y > bottom) {
            top = bottom;
            bottom = point1.y;
        } else
            top = point1.y;

        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;

        unscaledBounds.set(left / scale, top / scale, right / scale,
                bottom / scale);
    }

    public final void setScale(float zoom) {
        scale = zoom;
        // Keeps the unscaled frame and rebuilds the screen frame. Example: unscaledBounds left 50
        // at zoom 2 gives bounds left 100.
        bounds.set(unscaledBounds.left * scale, unscaledBounds.top * scale, unscaledBounds.right * scale,
                unscaledBounds.bottom * scale);

    }

}
