package com.alvovan.phatpad_android.paper;

/**
 * Touch actions are sequences of touch events resulting in an action.
 */
public enum TouchAction
{
    /**
     * Declaration order fixes each constant's ordinal.
     */
    DragDrop,
    Resize,
    TextEdit,
    Selection
}
