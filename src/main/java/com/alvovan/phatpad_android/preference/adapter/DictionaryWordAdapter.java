/*
 * A WordListAdapter over TextItem words, shown as rows from the word_delete_item layout, each with
 * a checkbox and the word's text.
 */
package com.alvovan.phatpad_android.preference.adapter;

import android.content.Context;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.TextItem;

import java.util.List;

public final class DictionaryWordAdapter extends WordListAdapter<TextItem> {

    public DictionaryWordAdapter(Context context, List<TextItem> words) {
        super(context, R.layout.word_delete_item, words);
    }
}
