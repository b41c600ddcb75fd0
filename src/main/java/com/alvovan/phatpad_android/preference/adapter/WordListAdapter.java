/*
 * Generic adapter for checkable items: the caller's list backs the rows, and each row carries a
 * WordDeleteViewHolder in its tag. A new row is inflated only when the list view offers none to
 * recycle. Every call then binds the item at that position, so the text and the checkbox match it.
 */
package com.alvovan.phatpad_android.preference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.CheckableItem;

import java.util.List;

public class WordListAdapter<T extends CheckableItem> extends ArrayAdapter {
    private final List<T> items;
    private final int layoutResId;

    public WordListAdapter(Context context, int layoutRes, List<T> items) {
        super(context, R.layout.word_delete_item, items);

        this.layoutResId = R.layout.word_delete_item;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Typed access to the backing list; getItem returns the same object without the cast.
     */
    public final T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, parent, false);
            convertView.setTag(new WordDeleteViewHolder(this, convertView));
        }
        ((WordDeleteViewHolder) convertView.getTag()).bind(getItemAt(position));
        return convertView;
    }
}
