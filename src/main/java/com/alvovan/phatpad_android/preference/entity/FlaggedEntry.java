package com.alvovan.phatpad_android.preference.entity;

import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;

/**
 * Entry with a title, a summary and flags, shown as "title &rarr; summary".
 * 
 */
public final class FlaggedEntry extends CheckableItem implements Serializable, Comparable {

    // arrow
    private static final Spanned ARROW = Html.fromHtml("&rarr;");
    /**
     * Separate from the checked state and the flags. copyFrom does not copy it.
     */
    public boolean enabled = false;
    // title
    private String title;
    // summary
    private String summary;
    // entry flags
    private int flags;

    /**
     * Compare entry with another entry
     * 
     * @param another entry to be compared to
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public final int compareTo(final Object another) {
        // Only FlaggedEntry can be compared; anything else throws ClassCastException. The order is
        // by title only and case-sensitive.
        final FlaggedEntry entry = (FlaggedEntry) another;
        return this.title.compareTo(entry.title);
    }

    /**
     * Create pair with blank words.
     */
    public FlaggedEntry() {
        // Flags start at 0.
        title = "";
        summary = "";
    }

    /**
     * Create pair with words specified.
     * 
     * @param t title
     * @param s summary
     * @param f flags
     */
    public FlaggedEntry(final String t, final String s, final int f) {
        // Values are stored as given. Only the setters trim.
        title = t;
        summary = s;
        flags = f;

    }

    /**
     * Copy all fields from another pair.
     * 
     * @param another Another pair to be copied from.
     */
    public final void copyFrom(final FlaggedEntry another) {
        // Copies title, summary and flags only; enabled and checked stay unchanged.
        title = another.title;
        summary = another.summary;
        flags = another.flags;
    }

    /**
     * Get title.
     * 
     * @return Title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Set title.
     * 
     * @param t New title
     */
    public final void setTitle(final String t) {
        title = t.trim();
    }

    /**
     * Get summary.
     * 
     * @return Summary
     */
    public final String getSummary() {
        return summary;
    }

    /**
     * Set summary.
     * 
     * @param s New summary
     */
    public final void setSummary(final String s) {
        summary = s.trim();
    }

    /**
     * Gets entry flags
     * 
     * @return the flags
     */
    public final int getFlags() {
        return flags;
    }

    /**
     * Sets entry flags.
     * 
     * @param tmp sets or clears the "tmp" flag (bit 2)
     * @param once sets or clears the "once" flag (bit 1)
     * @param always sets or clears the "always" flag (bit 4)
     */
    public final void setFlags(final boolean tmp, final boolean once, final boolean always) {
        // Each argument sets or clears only its own value and keeps all other bits. Example: flags
        // 8 with (true, false, true) gives 8|2|4 = 14.
        flags = tmp ? flags | 2 : flags & ~2;
        flags = once ? flags | 1 : flags & ~1;
        flags =
                always ? flags | 4 : flags
                        & ~4;
    }

    @Override
    public final String toString() {
        // Concatenating the Spanned uses its plain text, so the result is "title→summary" without
        // spaces.
        return title + ARROW + summary;
    }

    /**
     * Is the "tmp" flag set
     * 
     * @return true = enabled
     */
    public final boolean isFlagTwo() {
        return (flags & 2) != 0;
    }

    /**
     * Is the "once" flag set
     * 
     * @return true = enabled
     */
    public final boolean isFlagOne() {
        return (flags & 1) != 0;
    }

    /**
     * Is the "always" flag set
     * 
     * @return true = enabled
     */
    public final boolean isFlagFour() {
        return (flags & 4) != 0;
    }
}
