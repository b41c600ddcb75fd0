/*
 * Receives a color with a pen width; ColorPickerPopup sends the width bar progress + 2.
 */
package com.alvovan.phatpad_android.widget.menu.popup;

public interface PenChangeListener {
    void onPenChanged(int color, int penWidth);
}
