package com.alvovan.phatpad_android.widget.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.alvovan.phatpad_android.widget.common.list.item.ListItem;

import java.util.List;

/**
 * Base class for list views backed by a RoundedItemAdapter.
 * 
 */
public abstract class AbstractRoundedListView extends ListView {

  public AbstractRoundedListView(Context context) {
    super(context);
  }

  public AbstractRoundedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AbstractRoundedListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Set on item removed listener
   * 
   * @param callback - OnItemRemovedListener
   */
  public void setOnItemRemovedListener(OnItemRemovedListener callback) {
    ((RoundedItemAdapter) getAdapter()).setOnRemoveListener(callback);
  }

  /**
   * Attach rows adapter to the list view
   * 
   * @param context - Context
   * @param layout - resource ID of the list item
   * @param items - list of elements to display
   */
  public void setAdapter(Context context, int layout, List<ListItem> items) {
    // items must not be null; its size is read here.
    boolean[] enabled = new boolean[items.size()];
    for (int i = 0; i < items.size(); i++) {
      enabled[i] = false;
    }
    // Always wraps items in a RoundedItemAdapter; setOnItemRemovedListener casts getAdapter() to
    // that type and fails for any other adapter.
    super.setAdapter(new RoundedItemAdapter(context, layout, items));
  }

}
