/*
 * Maps each canvas tool to a fixed integer code. Declaration order differs from code order, so
 * ordinal() must not stand in for code.
 */
package com.alvovan.phatpad_android.widget;

/**
 * The canvas tools offered by the drawing screen's mode menu. The code is what MainSettings stores
 * as the current and last mode, so the values must not change.
 */
public enum CanvasTool {
    pen(0),
    erase(3),
    select(1),
    scroll(2),
    presentation(4);

    public final int code;

    CanvasTool(final int code) {
        this.code = code;
    }
}
