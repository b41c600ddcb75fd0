/*
 * Lists font names in sorted order and draws each name in its own typeface, fetched from
 * FontCache. The constructor copies and sorts the given list once, so later changes to the
 * caller's list are not seen, and every row is inflated anew.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovan.phatpad_android.util.FontCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * adapter for fonts list
 * 
 */
public final class FontListAdapter extends BaseAdapter {
    private Context context;
    private List<String> fonts;

    /**
     * @param c
     *            - application context
     * @param list
     *            - list of fonts
     */
    public FontListAdapter(final Context c, final List<String> list) {
        super();
        // Copying first keeps the sort from reordering the caller's list.
        fonts = new ArrayList<String>(list);
        context = c;
        // Natural String order is case-sensitive, so names that start with a capital come before
        // lowercase ones; for example, "Zapf" sorts ahead of "arial".
        Collections.sort(fonts);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return fonts.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int index) {
        return fonts.get(index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_view_font_child, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.font_child_text_view);
        // The same sorted index serves both getItem and getView, so a clicked position maps to the
        // name shown in that row.
        textView.setText(fonts.get(position));
        textView.setTypeface(FontCache.getTypeface(fonts.get(position)));
        return rowView;
    }

}
