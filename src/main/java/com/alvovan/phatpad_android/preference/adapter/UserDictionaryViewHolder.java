/*
 * Caches the text view of one user-dictionary row; setText parses its argument as HTML before
 * showing it, and getTextView exposes the same view to callers.
 */
package com.alvovan.phatpad_android.preference.adapter;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alvovan.phatpad_android.R;

public final class UserDictionaryViewHolder {
    final UserDictionaryAdapter owner;
    private final TextView textView;

    UserDictionaryViewHolder(UserDictionaryAdapter udAdapter, View view) {
        this.owner = udAdapter;
        textView = (TextView) view.findViewById(R.id.text_dictionary_item);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String s) {
        textView.setText(Html.fromHtml(s));
    }
}
