package com.alvovan.phatpad_android.preference.entity;

import java.io.Serializable;

/**
 * Represents a single text entry, sorted by its text
 * 
 */
public final class TextItem extends CheckableItem implements Serializable, Comparable {

    /**
     * Independent of the inherited checked state.
     */
    public boolean marked = false;
    // text of the entry
    private String text;

    /**
     * Comparable interface used to sort the list
     */
    public final int compareTo(final Object another) {
        // Only TextItem can be compared. The order is by trimmed text and case-sensitive.
        final TextItem other = (TextItem) another;
        return this.text.compareTo(other.text);
    }

    /**
     * Creates new entry from given string.
     * 
     * @param s text string
     */
    public TextItem(final String s) {
        // Leading and trailing whitespace is removed, so sorting and display use the trimmed text.
        text = s.trim();
    }

    /**
     * Gets text.
     * 
     * @return text string associated with the entry
     */
    public final String getText() {
        return text;
    }

    /**
     * Get entry as string.
     * 
     * @return text string
     */
    public final String toString() {
        return text;
    }
}
