package com.alvovan.phatpad_android.entity;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.tool3.CornerHandle;

import java.util.List;

/**
 * Interface for top level entities
 * 
 */
public interface CanvasEntity {

    /**
     * The result is in zoomed coordinates. Implementations may return a shared rectangle that a
     * later call overwrites.
     */
    RectF getScaledBounds(float zoom);

    void applyScale(float zoom);

    boolean containsPoint(float x, float y, float zoom);

    boolean overlaps(RectF r, float zoom);

    void select();

    ToolMode getType();

    /**
     * With recordUndo true the copy records a visibility command.
     */
    CanvasEntity copy(boolean recordUndo);

    /**
     * dx and dy are screen pixels at the given zoom.
     */
    void move(float dx, float dy, float zoom);

    void setBounds(RectF rect, float zoom);

    int getLeft();

    int getRight();

    int getTop();

    int getBottom();

    void resize(CornerHandle corner, float zoom, float x, float y);

    // Z-Order of the entity
    int getZOrder(boolean update);

    /**
     * @param rect
     *            bounds to test
     * @param zoom
     *            current zoom factor
     * @return "true" if selection rectangle touches the entity
     */
    boolean intersectsRect(RectF rect, float zoom);

    /**
     * @param rect
     *            bounds to test
     * @param polygon
     *            path to test
     * @return "true" if selection rectangle touches the entity
     */
    boolean intersectsPolygon(RectF rect, List<PointF> polygon);
}
