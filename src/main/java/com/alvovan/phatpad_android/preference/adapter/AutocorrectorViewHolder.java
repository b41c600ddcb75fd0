/*
 * Holds the text view of one autocorrector row so it is looked up only once; bind renders the
 * entry's toString as HTML, so any markup in it is interpreted rather than shown.
 */
package com.alvovan.phatpad_android.preference.adapter;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

final class AutocorrectorViewHolder {
    final AutocorrectorAdapter owner;

    private final TextView textView;

    AutocorrectorViewHolder(AutocorrectorAdapter aa, View view) {
        this.owner = aa;
        textView = (TextView) view.findViewById(R.id.autocorrector_btn);
    }

    public void bind(FlaggedEntry word) {
        textView.setText(Html.fromHtml(word.toString()));
    }
}
