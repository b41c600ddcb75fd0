/*
 * Wraps a TextStyle so that it can appear as a row in the style list. Constructors copy the
 * style's fields with copyFrom and decide whether the row is removable and shows an icon.
 * ItemAdapter reads isRemovable to show the edit and delete buttons and hasIcon to show the icon.
 * createHolder supplies a TextViewHolder, which previews the style's name, font, size, colors and
 * gravity.
 */
package com.alvovan.phatpad_android.widget.common.list.item;

import android.view.View;

import com.alvovan.phatpad_android.filesync.TextStyle;
import com.alvovan.phatpad_android.widget.common.list.OnItemRemovedListener;

/**
 * Text style item
 * 
 */
public final class TextStyleItem extends TextStyle implements ListItem {
  private boolean removable = true;
  private boolean checked;
  @SuppressWarnings("unused")
  private boolean pinned = false;
  private boolean iconVisible = false;
  private OnItemRemovedListener removeListener;

  /**
   * Gives a non-removable item with the TextStyle defaults and no icon.
   */
  public TextStyleItem() {
    super();
    removable = false;
    checked = false;
  }

  public TextStyleItem(TextStyle style, boolean hasIcon) {
    super();
    removable = true;
    checked = false;
    iconVisible = hasIcon;
    copyFrom(style);
  }

  /**
   * Passing removable as false hides the edit and delete buttons for this row in ItemAdapter.
   */
  public TextStyleItem(TextStyle style, boolean hasIcon, boolean removable) {
    super();
    this.removable = removable;
    iconVisible = hasIcon;
    copyFrom(style);
  }

  public TextStyleItem(boolean removable) {
    super();
    this.removable = removable;
    this.checked = false;
  }

  public final void showIcon(boolean show) {
    iconVisible = show;
  }

  public final boolean hasIcon() {
    return iconVisible;
  }

  @Override
  public final ItemHolder createHolder(View view) {
    return new TextViewHolder(view);
  }

  @Override
  public final void setChecked(boolean flag) {
    this.checked = flag;
  }

  @Override
  public final boolean isRemovable() {
    return removable;
  }

  @Override
  public final boolean isSeparator() {
    return false;
  }

  @Override
  public final void setOnRemoveListener(OnItemRemovedListener removeListener) {
    // ItemAdapter calls this on every getView, so only the first listener is kept and later calls
    // leave it unchanged.
    if (this.removeListener == null) {
      this.removeListener = removeListener;
    }
  }

  @Override
  public final String toString() {
    final StringBuilder sb = new StringBuilder("TextStyle {");
    sb.append("title=").append(this.getName());
    sb.append(", removable=").append(removable);
    sb.append(", checked=").append(checked);
    sb.append('}');
    return sb.toString();
  }

}
