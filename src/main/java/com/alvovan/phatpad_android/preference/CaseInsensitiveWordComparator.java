/*
 * Comparator that orders FlaggedEntry objects by title after lowercasing both titles, so "apple"
 * sorts before "Banana".
 */
package com.alvovan.phatpad_android.preference;

import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import java.util.Comparator;

/**
 * Orders entries by their title, ignoring case.
 */
final class CaseInsensitiveWordComparator implements Comparator {

	CaseInsensitiveWordComparator() {
	}

	public int compare(Object first, Object second) {
		// Both arguments are cast without a check, so a non-FlaggedEntry argument throws
		// ClassCastException and a null title throws NullPointerException.
		return ((FlaggedEntry) first).getTitle().toLowerCase().
		    compareTo(((FlaggedEntry) second).getTitle().toLowerCase());
	}

}
