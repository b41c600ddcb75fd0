/*
 * Lists the kinds of items, such as menu entries, checkboxes and separators.
 */
package com.alvovan.phatpad_android.paper;

public enum ItemKind
{
    MenuItem,
    Default,
    Checkbox,
    PenColor,
    Document,
    TextStyle,
    Separator
}
