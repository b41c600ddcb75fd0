/*
 * A WordListAdapter over FlaggedEntry items, listed as checkable rows from the word_delete_item
 * layout with each item's toString as the label.
 */
package com.alvovan.phatpad_android.preference.adapter;

import android.content.Context;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import java.util.List;

public final class WordDeleteAdapter extends WordListAdapter<FlaggedEntry> {

    public WordDeleteAdapter(
            Context context,
            List<FlaggedEntry> words) {
        super(context, R.layout.word_delete_item, words);
    }
}
