package com.alvovan.phatpad_android.widget.common.list.item;

import android.view.View;

/**
 * View holder for a list item
 * 
 */
public abstract class ItemViewHolder implements ItemHolder {

  /**
   * The row view this holder was made for; subclasses may set its background in bind.
   */
  final View view;

  public ItemViewHolder(View view) {
    this.view = view;
  }

  /**
   * Bind a list item to the view; does nothing by default
   * 
   * @param item - ListItem
   * @param selected - boolean
   */
  public void bind(final ListItem item, boolean selected) {}
}
