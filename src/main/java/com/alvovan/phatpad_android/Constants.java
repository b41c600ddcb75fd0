/*
 * Holds the ViewFlipper child indexes of the style dialog's five panels, in adding order, and the
 * default text size.
 */
package com.alvovan.phatpad_android;

/**
 * Constants for the application
 */
public final class Constants {
    /** text style panels */
    static final int STYLE_PANEL      = 0;
    static final int EDITOR_PANEL     = 1;
    static final int TEXT_COLOR_PANEL = 2;
    static final int BG_COLOR_PANEL   = 3;
    static final int FONT_PANEL       = 4;

    static final float DEFAULT_TEXTSIZE = 22f;
}
