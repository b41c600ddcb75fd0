/*
 * Adds nothing to ItemAdapter; AbstractRoundedListView creates this type and casts getAdapter() to
 * it when setting the remove listener.
 */
package com.alvovan.phatpad_android.widget.common.list;

import android.content.Context;

import com.alvovan.phatpad_android.widget.common.list.item.ListItem;

import java.util.List;

/**
 * Adapter used by the rounded list views.
 * 
 */
public final class RoundedItemAdapter extends ItemAdapter {

  public RoundedItemAdapter(Context context, int layout, List<ListItem> items) {
    super(context, layout, items);
  }
}
