/*
 * Holds one stroke's points, colour, width and z-order, with a bounding box computed once from the
 * points. The list reference is stored as given, so the box stays in step with the points only
 * when offset is called alongside moving them.
 */
package com.alvovan.phatpad.sdk;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * A stroke of a page: its points in canvas coordinates, full width, Android ARGB colour and
 * z-order. The entity built from it keeps the point list itself and moves the points in place.
 */
public class StrokeAttributes {

    private final List<PointF> points;
    private final RectF maxRect = new RectF();
    private final int inkColor;
    private final int strokeWidth;
    private final int zOrder;

    public StrokeAttributes(List<PointF> points, int inkColor, int strokeWidth, int zOrder) {
        this.points = points;
        this.inkColor = inkColor;
        this.strokeWidth = strokeWidth;
        this.zOrder = zOrder;
        // The box is seeded with the first point so the unions grow from it instead of from the
        // zero rectangle, which would pull the origin in; e.g. points (2,3) and (5,1) give left 2,
        // top 1, right 5, bottom 3. An empty list leaves the box all zeros.
        if (!points.isEmpty()) {
            maxRect.set(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        }
        for (PointF p : points) {
            maxRect.union(p.x, p.y);
        }
    }

    public List<PointF> getPoints() {
        return points;
    }

    /**
     * @return the bounding box of the points, not padded by the stroke width
     */
    public RectF getMaxRectF() {
        // Returns the field itself, so a caller that changes this rect changes the stroke's box.
        return maxRect;
    }

    /**
     * Moves the bounding box only; the caller moves the points.
     */
    public void offset(float dx, float dy) {
        maxRect.offset(dx, dy);
    }

    public int getInkColor() {
        return inkColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getzOrder() {
        return zOrder;
    }
}
