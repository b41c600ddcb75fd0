/*
 * Supplies the colours of ColorPalette's web-safe palette to a list or grid, one swatch per entry,
 * reading the palette again on every count, item and view request. Each swatch is a new row from
 * the static colour layout, filled with its colour and framed in blue when it equals
 * ColorPalette.defaultColor.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Color palette adapter
 *
 */
public final class ColorPaletteAdapter extends BaseAdapter {

    /**
     * Application context
     */
    private Context context;
    /**
     * Layout id
     */
    private int layoutResId;

    /**
    * @param context
    *            - application context
    * @param itemLayoutResource
    *            - item layout ID
    */
    public ColorPaletteAdapter(final Context context, final int itemLayoutResource) {
        this.context = context;
        layoutResId = R.layout.static_color;
    }

    @Override
    public int getCount() {
        return ColorPalette.getWebSafePalette().size();
    }

    @Override
    public Object getItem(final int position) {
        return ColorPalette.getWebSafePalette().get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so nothing drawn
        // for an earlier position can carry over into this swatch.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(layoutResId, parent, false);
        // The palette holds boxed Integer colours, and the unboxed value serves both as the fill
        // and in the default-colour comparison.
        int color = (Integer) ColorPalette.getWebSafePalette().get(position);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.static_color_view);
        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.static_color_frame);
        imageView.setBackgroundColor(color);
        // Only the swatch equal to the default colour gets the blue frame; every other swatch has
        // its frame cleared to transparent.
        if (color ==  ColorPalette.defaultColor) {
            layout.setBackgroundColor(Color.BLUE);
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        return rowView;
    }
}
