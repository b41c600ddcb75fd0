package com.alvovan.phatpad_android.command;

/**
 * The current tool being used.
 */
public enum ToolMode {
    /**
     * The tool a command was created under. It is null if none was given.
     */
    INK,
    TEXT,
    IMAGE
}
