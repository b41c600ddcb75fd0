/*
 * Binds one checkable row: a checkbox and a text label tied to the CheckableItem last passed to
 * bind.
 */
package com.alvovan.phatpad_android.preference.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.CheckableItem;

public final class WordDeleteViewHolder {

    final WordListAdapter owner;

    private CheckableItem word;

    private final CheckBox deleteCheckBox;
    private final TextView wordText;

    WordDeleteViewHolder(WordListAdapter wordDeleteAdapter, View view) {
        this.owner = wordDeleteAdapter;
        deleteCheckBox = (CheckBox) view.findViewById(R.id.delete_checkbox);
        wordText = (TextView) view.findViewById(R.id.word_text);
    }

    public CheckableItem getWord() {
        return word;
    }

    /**
     * Reads the checkbox's state, not the bound item's.
     */
    public boolean isChecked() {
        return deleteCheckBox.isChecked();
    }

    /**
     * Updates the checkbox and the item together; bind must run first, because word is null until
     * then.
     */
    public void setChecked(boolean checked) {
        deleteCheckBox.setChecked(checked);
        word.setChecked(checked);
    }

    /**
     * Setting the checkbox from the item clears any state left over when a recycled row shows
     * another item.
     */
    public void bind(CheckableItem word) {
        this.word = word;
        wordText.setText(word.toString());
        deleteCheckBox.setChecked(word.getChecked());
    }
}
