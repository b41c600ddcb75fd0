/*
 * The two views a ColorPickerPopup toggles between: the HSV picker, or the palette grid.
 */
package com.alvovan.phatpad_android.widget.menu.popup;

public enum ColorPickerMode {
    COLORCHOOSER,
    COLORPALETTE,
}
