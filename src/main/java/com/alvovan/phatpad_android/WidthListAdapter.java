/*
 * Draws one row per stroke width and makes each row's frame at least as tall as its width value,
 * so the list previews line thickness. Recycled rows are reused, and only their minimum height is
 * reset.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.List;

/**
 * width list adapter
 * 
 */
public final class WidthListAdapter extends BaseAdapter {

    private Context context;
    private int resource;
    private List<Integer> widths;

    /**
     * @param context
     *            - application context
     * @param resource
     *            - layout resource id
     * @param objects
     *            - list of widthds
     */
    public WidthListAdapter(final Context context, final int resource, final List<Integer> objects) {
        this.context = context;
        this.resource = R.layout.marker_width_list_child;
        widths = objects;
    }

    @Override
    public int getCount() {
        return widths.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns the boxed width that MarkerDialogFragment casts to Integer when it saves the pen
        // settings.
        return widths.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(resource, parent, false);
        }

        FrameLayout f = (FrameLayout) v.findViewById(R.id.marker_width_frame);
        // setMinimumHeight takes pixels, so width 16 gives a frame at least 16 pixels tall. A
        // recycled row must be reset here because it may carry another row's height.
        f.setMinimumHeight(widths.get(position));

        return v;
    }

}
