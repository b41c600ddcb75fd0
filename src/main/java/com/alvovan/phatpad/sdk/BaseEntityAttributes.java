/*
 * Holds the z-order and whole-number bounds that image and text attributes share. There are no
 * setters, so only subclasses or code in the same package fill the protected fields. writeBounds
 * reads the five getters in a fixed order.
 */
package com.alvovan.phatpad.sdk;

import com.alvovan.phatpad_android.paper.ToolMode;

/**
 * Z-order and bounds of an object of a page, in unscaled canvas units (zoom 1).
 */
public abstract class BaseEntityAttributes {

    protected int zOrder, width, height, left, top;

    public int getZOrder() {
        return zOrder;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    /**
     * @return the tool that makes this kind of object
     */
    public abstract ToolMode getActionType();
}
