/*
 * Builds document rows that show each Document's title, last-modified date and time, thumbnail and
 * checked state. Rows are kept in a static map keyed by the hash of the document name, and
 * thumbnails are looked up in a second static map with the same keys, so both caches are shared by
 * every adapter instance. A row already in the view cache is reused with only its thumbnail and
 * background refreshed. Otherwise a recycled convertView is returned unchanged when its
 * DocumentViewHolder still matches, or a new row is inflated, filled in and cached.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.phatpad_android.widget.common.list.item.Document;
import com.alvovan.phatpad_android.widget.common.list.item.ListItem;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Document list adapter class.
 *
 */
public final class DocumentListAdapter extends BaseAdapter {

    /**
     * Thumbnail cache
     */
    public static HashMap<Integer, Bitmap> thumbnailCache = new HashMap<Integer, Bitmap>();
    /**
     * View cache
     */
    public static HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

    public LayoutInflater inflater = null;
    /**
     * Application context
     */
    public Context context;
    /**
     * Layout id
     */
    private int resource;
    /**
     * List of items to show
     */
    private List<ListItem> items;

    /**
     * @param context
     *            - application context
     * @param resId
     *            - layout resource id
     * @param objects
     *            - list of items to show
     */
    public DocumentListAdapter(final Context context, final int resId, final List<ListItem> objects) {
        this.context = context;
        resource = R.layout.manage_document_child_view;
        items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Every item is cast to Document, so the list must hold only Document instances or this
        // throws ClassCastException.
        Document doc = (Document) items.get(position);
        // The hashCode of the name is the key for both caches, so a renamed document no longer
        // finds its cached row or thumbnail.
        int key = doc.getName().hashCode();
        View row;
        // A cached row skips the holder and text setup, so its title and date stay as they were
        // when it was cached. Only the thumbnail, when one is cached, and the checked background
        // are updated.
        if (viewCache.containsKey(key)) {
            row = viewCache.get(key);
            ImageView imgView = (ImageView) row.findViewById(R.id.ink_view_thumbnail);
            if (thumbnailCache.containsKey(key)) {
                Bitmap thumbnail = thumbnailCache.get(key);
                imgView.setImageBitmap(thumbnail);
            }

            if (doc.isChecked()) {
                row.setBackgroundColor(context.getResources().getColor(R.color.color_normal_blue));
            } else {
                row.setBackgroundColor(Color.TRANSPARENT);
            }

        } else {

            // first check to see if the view is null. if so, we have to
            // inflate it.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resource, parent, false);
                if (doc.isChecked()) {
                    row.setBackgroundColor(context.getResources().getColor(R.color.color_normal_blue));
                } else {
                    row.setBackgroundColor(Color.TRANSPARENT);
                }
                DocumentViewHolder viewHolder = new DocumentViewHolder();
                viewHolder.thumbnail = (ImageView) row.findViewById(R.id.ink_view_thumbnail);
                viewHolder.lastModified = (TextView) row.findViewById(R.id.document_last_modified);
                viewHolder.title = (TextView) row.findViewById(R.id.document_title);
                viewHolder.position = position;
                viewHolder.item = doc;
                row.setTag(viewHolder);
            } else {
                // view already defined, retrieve view holder
                DocumentViewHolder holder = (DocumentViewHolder) convertView.getTag();
                // The recycled row is kept only when it was built for this same position and
                // already shows this document's display name. Any mismatch gets a freshly inflated
                // row instead of rebinding the old one.
                if (holder.position != position || !holder.title.getText().equals(doc.getDisplayName())) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(resource, parent, false);
                    if (doc.isChecked()) {
                        row.setBackgroundColor(context.getResources().getColor(R.color.color_normal_blue));
                    } else {
                        row.setBackgroundColor(Color.TRANSPARENT);
                    }
                    DocumentViewHolder viewHolder = new DocumentViewHolder();
                    viewHolder.thumbnail = (ImageView) row.findViewById(R.id.ink_view_thumbnail);
                    viewHolder.lastModified = (TextView) row.findViewById(R.id.document_last_modified);
                    viewHolder.title = (TextView) row.findViewById(R.id.document_title);
                    viewHolder.position = position;
                    viewHolder.item = doc;
                    row.setTag(viewHolder);
                } else {
                    // This early return bypasses the date text, thumbnail, background and cache
                    // update below, so the reused row keeps whatever checked colour it had before.
                    return convertView;
                }
            }
            // Both formats follow the device's locale and 12/24-hour setting. The date and time
            // are joined with a space and passed into the last_modified_label format string.
            final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

            final DocumentViewHolder holder = (DocumentViewHolder) row.getTag();
            holder.lastModified.setText(String.format(context.getResources().getString(R.string.last_modified_label), dateFormat.format(doc.getLastModified()).concat(
                " ").concat(timeFormat.format(doc.getLastModified()))));
            // A thumbnail is set only if one is already cached; otherwise the image view keeps
            // what the layout gives it.
            if (thumbnailCache.containsKey(key)) {
                Bitmap thumbnail = thumbnailCache.get(key);
                holder.thumbnail.setImageBitmap(thumbnail);
            }
            holder.title.setText(doc.getDisplayName());

            // cache the view
            viewCache.put(key, row);
        }

        return row;
    }
}
