package com.alvovan.phatpad_android.preference.entity;

/**
 * Represents object, that can be checked and unchecked (selected / deselected).
 * 
 */
public class CheckableItem {
    // selected/deselected flag
    private boolean checked = false;

    /**
     * Get checked state.
     * 
     * @return true if item is selected
     */
    public final boolean getChecked() {
        // Every item starts unchecked. The accessors are final, so subclasses cannot change this
        // behaviour.
        return checked;
    }

    /**
     * Set checked state.
     * 
     * @param state true to check the item, false to uncheck it
     */
    public final void setChecked(final boolean state) {
        checked = state;
    }
}
