package com.alvovan.phatpad_android.widget.common.list.item;

import android.view.View;

import com.alvovan.phatpad_android.widget.common.list.OnItemRemovedListener;

import java.io.Serializable;

/**
 * 
 * List item interface
 * 
 */
public interface ListItem extends Serializable {

  /**
   * Set on removed listener
   * 
   * @param removeListener - OnItemRemovedListener
   */
  void setOnRemoveListener(OnItemRemovedListener removeListener);

  /**
   * @return holder for the given row view, or null
   */
  ItemHolder createHolder(View view);

  /**
   * Change a flag indicating if the item is "checked" now
   * 
   * @param flag - boolean
   */
  void setChecked(boolean flag);

  /**
   * Check if the item can be edited or removed from the list
   * 
   * @return boolean
   */
  boolean isRemovable();

  /**
   * @return boolean
   */
  boolean isSeparator();
}
