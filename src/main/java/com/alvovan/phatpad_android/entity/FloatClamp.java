/*
 * Limits a coordinate to the range from 0 up to a given length, such as a view's width or height.
 * Each public overload passes only the value and the length to clampValue.
 */
package com.alvovan.phatpad_android.entity;

/**
 * Clamps values to the range from zero to a given length
 * 
 */
public final class FloatClamp {

    public static float clampX(float value, float start, float end, int xlen) {
        return clampValue(value, xlen);
    }

    public static float clampY(float value, float start, float end, int ylen) {
        return clampValue(value, ylen);
    }

    public static float clampX(float value, int offset, int xlen) {
        return clampValue(value, xlen);
    }

    public static float clampY(float value, int offset, int ylen) {
        return clampValue(value, ylen);
    }

    private static float clampValue(float value, int max) {
        final float MIN_VALUE = 0f;
        final float MAX_VALUE = max - MIN_VALUE;

        // Example: with max 480, the value -5 becomes 0, 500 becomes 480 and 120 is returned
        // unchanged.
        return value < MIN_VALUE ? MIN_VALUE : value > MAX_VALUE ? MAX_VALUE : value;
    }
}
