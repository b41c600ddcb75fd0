/*
 * Shows a list of TextItem user-dictionary words, one row per entry, taken from the list given to
 * the constructor. A row is inflated only when none can be recycled, and it keeps a
 * UserDictionaryViewHolder in its tag. Each call sets the row text through the holder, which
 * parses it as HTML, and colors the row blue for marked items and transparent for the rest. The
 * adapter keeps a reference to the caller's list, so edits to it show up after
 * notifyDataSetChanged.
 */
package com.alvovan.phatpad_android.preference.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.TextItem;

import java.util.List;

public final class UserDictionaryAdapter extends ArrayAdapter {
    public Context context;
    private final List<TextItem> words;

    public UserDictionaryAdapter(Context context, List<TextItem> words) {
        super(context, R.layout.user_dictionary_item, words);
        this.context = context;
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    public TextItem getItemAt(int position) {
        return words.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they name different words after an insert, a removal or a re-sort.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.user_dictionary_item, parent, false);
            convertView.setTag(new UserDictionaryViewHolder(this, convertView));
        }
        ((UserDictionaryViewHolder) convertView.getTag()).setText(getItemAt(position).toString());

        // set text background color
        if (getItemAt(position).marked) {
            // Both branches set the background because rows are recycled.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_normal_blue));
        }
        else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
