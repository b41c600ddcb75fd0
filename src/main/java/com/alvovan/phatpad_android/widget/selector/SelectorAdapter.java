package com.alvovan.phatpad_android.widget.selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.phatpad_android.R;

import java.util.ArrayList;

/**
 * Adapter to represent crop entities
 *
 */
public final class SelectorAdapter extends ArrayAdapter<SelectorItem> {

    /**
     * Crop entities
     */
    private ArrayList<SelectorItem> items;

    /**
     * Layout inflater
     */
    private LayoutInflater inflater;

    /**
     * Entity adapter constructor
     * 
     * @param context
     *            The application context to use
     * @param items
     *            The entities
     */
    public SelectorAdapter(final Context context, final ArrayList<SelectorItem> items) {
        // The same list is kept in items, so getView reads from the list the adapter counts.
        super(context, R.layout.crop_selector, items);
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Get the view
     * 
     * @param position
     *            The index of {@link SelectorItem}
     * @param convertView
     *            The old view to reuse, if possible
     * @param parent
     *            The parent views, that this view will eventually be attached to
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reused rows keep their old icon and text until both are overwritten below.
        View res = convertView;
        // With no parent passed, the root layout_ attributes of crop_selector are not applied.
        if (res == null)
            res = inflater.inflate(R.layout.crop_selector, null);
        final SelectorItem selector = items.get(position);

        // A null entry gives a null view instead of a filled row.
        if (selector != null) {
            ((ImageView) res.findViewById(R.id.iv_icon)).setImageDrawable(selector.icon);
            ((TextView) res.findViewById(R.id.tv_name)).setText(selector.label);
        } else
            res = null;
        return res;
    }
}
