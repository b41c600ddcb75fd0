/*
 * Orders TextItem entries by their text after lowercasing both sides, so "Apple" and "apple"
 * compare equal.
 */
package com.alvovan.phatpad_android.preference;

import java.util.Comparator;

import com.alvovan.phatpad_android.preference.entity.TextItem;

final class CaseInsensitiveComparator implements Comparator<TextItem> {

    @Override
    public int compare(TextItem word1, TextItem word2) {
        return word1.getText().toLowerCase().compareTo(word2.getText().toLowerCase());
    }

}
