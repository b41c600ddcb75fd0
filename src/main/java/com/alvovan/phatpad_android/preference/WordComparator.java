/*
 * Orders TextItem entries by plain String comparison of their text, so uppercase letters sort
 * before lowercase ones.
 */
package com.alvovan.phatpad_android.preference;

import java.util.Comparator;

import com.alvovan.phatpad_android.preference.entity.TextItem;

final class WordComparator implements Comparator<TextItem> {
    @Override
    public int compare(TextItem word1, TextItem word2) {
        return word1.getText().compareTo(word2.getText());
    }

}
