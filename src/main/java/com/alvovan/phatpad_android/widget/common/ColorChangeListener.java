/*
 * Callback through which the colour picker reports every colour change.
 */
package com.alvovan.phatpad_android.widget.common;

/**
 * Receives the colour a {@link ColorPickerView} reports, as hue (0-360), saturation and value (0-1).
 */
public interface ColorChangeListener {
    void onColorChanged(float hue, float saturation, float value);
}
