package com.alvovan.phatpad_android.preference;

/**
 * Has no members and is used only as a type tag.
 */
public interface Marker {
    // marker interface
}
