package com.alvovan.phatpad_android.widget.common.list.item;

import android.view.View;

import com.alvovan.phatpad_android.widget.common.list.OnItemRemovedListener;

/**
 * Row that looks like a separator (title).
 * 
 */
public final class Separator implements ListItem {

  private String title;
  private boolean checked;

  /**
   * Default constructor
   */
  public Separator() {}

  /**
   * Class constructor
   * 
   * @param title String
   */
  public Separator(String title) {
    // The default constructor leaves title null.
    this.title = title;
  }

  /**
   * @return String
   */
  public final String getTitle() {
    return title;
  }

  /**
   * @return boolean removable
   */
  public final boolean isRemovable() {
    // Never removable, so the adapter hides the edit and delete buttons.
    return false;
  }

  /**
   * Sets boolean checked flag
   * 
   * @param flag boolean this item is checked now
   */
  public final void setChecked(boolean flag) {
    this.checked = flag;
  }

  /**
   * @return boolean separator
   */
  public final boolean isSeparator() {
    // True makes ItemAdapter.isEnabled disable this row.
    return true;
  }

  /**
   * Separators have no holder
   * 
   * @param view ItemView
   * @return null
   */
  public final ItemHolder createHolder(View view) {
    // The adapter then skips binding; the title is set by its Separator branch instead.
    return null;
  }

  @Override
  public final void setOnRemoveListener(OnItemRemovedListener removeListener) {
    // no separator removal
  }

  @Override
  public final String toString() {
    final StringBuilder sb = new StringBuilder("Separator{");
    sb.append("title='").append(title).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
