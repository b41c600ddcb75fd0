/*
 * Names the four selection-box corners a touch can grab, or none.
 */
package com.alvovan.phatpad_android.tool3;

public enum CornerHandle {
    leftBottom,
    leftTop,
    rightTop,
    rightBottom,
    none
}
