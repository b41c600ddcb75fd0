/*
 * Closed polygon stroke created from stored StrokeAttributes or copied from another entity; the
 * touch callbacks throw, so it cannot be drawn by hand. updatePath shifts the points into
 * view-local coordinates and closes the path. applyScale rebuilds the zoomed points, the path and
 * the view position. Hit tests sample each edge at small steps against a rectangle, and getPolygon
 * maps the points back to page coordinates.
 */
package com.alvovan.phatpad_android.entity;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvovan.phatpad.sdk.StrokeAttributes;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;

import java.util.List;

public class ShapeEntity extends InkEntityBase
{

    public ShapeEntity(final InkView inkView, final StrokeAttributes attr)
    {
        super(inkView, attr);
    }

    private ShapeEntity(final InkView inkView, final InkEntityBase copyFrom, boolean recordUndo)
    {
        super(inkView, copyFrom, recordUndo);
    }

    @Override
    public final void updatePath()
    {
        // Enables the single-point dot drawing in the base class's onDraw.
        shapeReady = true;
        this.path.reset();
        // Moves points so bounds.left minus the radius becomes x = 0, leaving room for the stroke
        // width inside the view.
        final float offsetX = -this.bounds.left + this.strokeRadius;
        final float offsetY = -this.bounds.top + this.strokeRadius;
        int index = 0;
        for (PointF point : points) {
            // Shifts the stored points in place, so calling this again on the same points would
            // shift them a second time.
            point.offset(offsetX, offsetY);
            if (index == 0) {
                path.moveTo(point.x, point.y);
            }
            else {
                path.lineTo(point.x, point.y);
            }
            index++;
        }
        path.close();
        // Zooms above 1 rebuild the scaled path and layout; otherwise only the unzoomed area is
        // repainted.
        if (inkView.getZoomFactor() > 1.0f) {
            applyScale(inkView.getZoomFactor());
        } 
        else {
            invalidate(getRoundedRect(1.0f));
        }
    }

    @Override
    public final void onTouchDown(final float x, final float y, final float scale)
    {
        throw new UnsupportedOperationException("ShapeEntity does not supported onTouchDown");
    }

    @Override
    public final void onTouchMove(final float x, final float y, final float scale)
    {
        throw new UnsupportedOperationException("ShapeEntity does not supported onTouchMove");
    }

    @Override
    public final void onTouchUp(final float x, final float y, final float scale)
    {
        throw new UnsupportedOperationException("ShapeEntity does not supported onTouchUp");
    }

    @Override
    public final void applyScale(final float scale)
    {
        // Passing the current radius makes the shift below zero, so only scaling happens.
        applyScale(scale, this.strokeRadius);
    }

    @Override
    public final void applyScale(final float scale, final float oldStrokeRadius)
    {
        this.path.reset();
        this.scaledPoints.clear();
        final float newWidth = this.strokeRadius * scale * 2f;
        strokePaint.setStrokeWidth(newWidth);
        // When the radius has changed, points are shifted by the difference to keep the same
        // padding; e.g. radius 2 to 3 moves each point by (1, 1).
        final float delta = this.strokeRadius - oldStrokeRadius;
        int index = 0;
        for (PointF point : this.points) {
            if (delta != 0) {
                point.offset(delta, delta);
            }
            // Each scaled point is a new object; the stored points keep their unzoomed values.
            final PointF p = new PointF(point.x * scale, point.y * scale);
            this.scaledPoints.add(p);
            if (index == 0) {
                this.path.moveTo(p.x, p.y);
            }
            else {
                this.path.lineTo(p.x, p.y);
            }
            index++;
        }
        this.path.close();
        final AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
        final Rect rect = getRoundedRect(scale);
        final int left = rect.left;
        final int top = rect.top;
        final int bottom = rect.bottom;
        lp.x = left;
        lp.y = top;
        lp.width = rect.width();
        lp.height = rect.height();
        // Immediate layout, followed by a repaint, so the view shows the new zoom without waiting
        // for a layout pass.
        layout(left, top, rect.right, bottom);
        invalidate();
    }

    /**
     * Walks consecutive point pairs, steps 0.1 along the longer axis, and computes the other
     * coordinate from the line equation, stopping at the first sample inside the rectangle.
     */
    @Override
    public final boolean intersectsPolygon(final RectF rect, List<PointF> points)
    {
        final float increment = 0.1f;
        PointF start = null;
        for (PointF point : points) {
            if (start == null) {
                start = point;
                continue;
            }

            // if line is in a more horizontal direction
            if (Math.abs(point.x - start.x) > Math.abs(point.y - start.y)) {
                float x = (point.x > start.x) ? start.x : point.x;
                final float toX = (point.x > start.x) ? point.x : start.x;
                while (x < toX) {
                    // ax + by + c = 0;
                    // slope m = -a/b
                    final float y = -(point.x * start.y - start.x * point.y + (point.y - start.y) * x) / (start.x - point.x);
                    if (rect.contains(x, y)) {
                        return true;
                    }
                    x += increment;
                }
            }
            else {
                // A repeated point lands here with zero length; the loop does not run, so no
                // division by zero happens.
                float y = (point.y > start.y) ? start.y : point.y;
                final float toY = (point.y > start.y) ? point.y : start.y;
                while (y < toY) {
                    // ax + by + c = 0;
                    final float x = -(point.x * start.y - start.x * point.y + (start.x - point.x) * y) / (point.y - start.y);
                    if (rect.contains(x, y)) {
                        return true;
                    }
                    y += increment;
                }
            }
            start = point;
        }
        return false;
    }

    @Override
    public final PointF[] getPolygon()
    {
        // New points are returned, shifted back by bounds.left minus the radius into page
        // coordinates; the stored points are untouched.
        final PointF[] result = new PointF[this.points.size()];
        final float offsetX = this.bounds.left - this.strokeRadius;
        final float offsetY = this.bounds.top - this.strokeRadius;
        int index = 0;
        for (PointF point : this.points) {
            final PointF p = new PointF();
            p.set(point.x, point.y);
            p.offset(offsetX, offsetY);
            result[index++] = p;
        }
        return result;
    }

    @Override
    public final CanvasEntity copy(boolean recordUndo)
    {
        // With recordUndo true the copy records a visibility command.
        return new ShapeEntity(inkView, this, recordUndo);
    }

    @Override
    public final ToolMode getType()
    {
        return ToolMode.Shape;
    }
}
