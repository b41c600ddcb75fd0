/*
 * Comparator that orders FlaggedEntry objects by exact title using String.compareTo, so uppercase
 * titles such as "Zed" sort before "apple".
 */
package com.alvovan.phatpad_android.preference;

import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import java.util.Comparator;

/**
 * Orders entries by their title.
 */
final class WordNameComparator implements Comparator {
	WordNameComparator() {
	}

	public int compare(Object first, Object second) {
		return ((FlaggedEntry) first).getTitle().compareTo(((FlaggedEntry) second).getTitle());
	}
}
