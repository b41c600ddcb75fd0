/*
 * Shows one row per page, with the page name and a presentation time that the row's minus and plus
 * buttons change in one-second steps. The buttons edit the PageAttributes objects in the list the
 * adapter was given, so changes reach the caller's objects, and each click calls
 * notifyDataSetChanged to redraw the times. formatTime turns whole seconds into mm:ss text.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvovan.phatpad.sdk.PageAttributes;

import java.util.List;

/**
 * Page list adapter class.
 * 
 */
public final class PageListAdapter extends BaseAdapter {
    private Context context;
    List<PageAttributes> pages;

    /**
     * @param context
     *            - application context
     * @param resource
     *            - layout resource id
     * @param objects
     *            - list of page attributes
     */
    public PageListAdapter(final Context context, final int resource, final List<PageAttributes> objects) {
        this.context = context;
        pages = objects;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(final int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * @param secs
     *            - time value in seconds
     * @return formatted string
     */
    public static String formatTime(final int secs) {
        String s = "";
        // Inputs above 999 are replaced by 5 before formatting, so 1000 prints as 00:05.
        int tsecs = secs > 999 ? 5 : secs;
        int h = tsecs / 3600;
        if (h > 0) {
            if (h < 10) {
                s = s.concat("0");
            }
            String hs = String.valueOf(h);
            s = s.concat(hs.concat(":"));
        }
        // Minutes and seconds are each padded to two digits; for example, 75 gives m = 1 and ss =
        // 15, producing 01:15.
        int m = (tsecs - h * 3600) / 60;
        if (m < 10) {
            s = s.concat("0");
        }
        s = s.concat(String.valueOf(m).concat(":"));
        int ss = tsecs % 60;
        if (ss < 10) {
            s = s.concat("0");
        }
        s = s.concat(String.valueOf(ss));
        return s;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        PageViewHolder holder;
        View row = convertView;

        // Recycled rows carry their holder in the tag, so the child views are looked up only when
        // a row is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.page_timeout_layout, parent, false);
            holder = new PageViewHolder();
            holder.pageLabel = (TextView) row.findViewById(R.id.page_label);
            holder.decreaseButton = (ImageButton) row.findViewById(R.id.timeout_decrease);
            holder.timeoutText = (TextView) row.findViewById(R.id.timeout_text_view);
            holder.increaseButton = (ImageButton) row.findViewById(R.id.timeout_increase);
            row.setTag(holder);
        } else {
            holder = (PageViewHolder) row.getTag();
        }

        String pageLabelText = context.getResources().getString(R.string.page) + " " + (position + 1);
        String name = pages.get(position).getPageName();
        // A page name, when present, replaces the default label built from the string resource and
        // the 1-based position.
        if (name != null)
            pageLabelText = name;
        holder.pageLabel.setText(pageLabelText);
        // The presentation time is cut to whole seconds before formatting, so 12.7 shows as 00:12.
        String timeoutText = formatTime((int) pages.get(position).getPresentationTime());
        holder.timeoutText.setText(timeoutText);

        // Listeners are set again on every bind because a recycled row may have served another
        // position; each listener captures the current position.
        holder.decreaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                double time = pages.get(position).getPresentationTime();
                // The time is lowered only from 1 or more, so this button cannot push it below
                // zero.
                if (time >= 1) {
                    pages.get(position).setPresentationTime(time - 1);
                }
                notifyDataSetChanged();
            }
        });

        holder.increaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                double time = pages.get(position).getPresentationTime();
                // The time is raised only up to 998, so the buttons never push it past 999, the
                // largest value formatTime shows unchanged.
                if (time <= 998) {
                    pages.get(position).setPresentationTime(time + 1);
                }
                notifyDataSetChanged();
            }
        });
        return row;
    }

}
