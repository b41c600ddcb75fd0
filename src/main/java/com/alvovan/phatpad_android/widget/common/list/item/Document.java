package com.alvovan.phatpad_android.widget.common.list.item;

import android.view.View;

import com.alvovan.phatpad_android.widget.common.list.OnItemRemovedListener;

/**
 * List item holding a document's name
 * 
 */
public final class Document implements ListItem {

  private String name;
  private long lastModified;
  private long length;
  /**
   * New documents are removable, so their rows show edit and delete buttons.
   */
  private boolean removable = true;
  private boolean checked;
  private boolean pinned = false;
  private int pageCount;

  private OnItemRemovedListener removeListener;

  /**
   * Basic constructor
   */
  public Document() {
    // The no-arg form leaves name null, so getDisplayName, equals and hashCode need setName first.
    checked = false;
  }

  /**
   * Class constructor
   * 
   * @param name - String
   * @param lastModified - long
   * @param length - long
   */
  public Document(String name, long lastModified, long length) {
    this.name = name;
    this.lastModified = lastModified;
    this.length = length;
    checked = false;
  }

  /**
   * @return String property name
   */
  public final String getName() {
    return name;
  }

  /**
   * @return String display name
   */
  public final String getDisplayName() {
    String text = name;
    // Strips only a trailing ".pwd": "notes.pwd" shows as "notes", "notes.txt" is unchanged.
    if (text.endsWith(".pwd")) {
      text = name.substring(0, name.length() - 4);
    }
    return text;
  }

  /**
   * @param name of the document
   */
  public final void setName(String name) {
    this.name = name;
  }

  /**
   * @return long last-modified time
   */
  public final long getLastModified() {
    return lastModified;
  }

  public final void setChecked(boolean flag) {
    checked = flag;
  }

  /**
   * @return flag indicating if the item is checked now
   */
  public final boolean isChecked() {
    return checked;
  }

  public final boolean isRemovable() {
    return removable;
  }

  public final boolean isSeparator() {
    return false;
  }

  @Override
  public final ItemHolder createHolder(View view) {
    // No holder, so the adapter leaves the row's title unbound.
    return null;
  }

  public final void setOnRemoveListener(OnItemRemovedListener removeListener) {
    // Only the first listener is kept; the adapter sets one on every getView.
    if (this.removeListener == null) {
      this.removeListener = removeListener;
    }
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Document that = (Document) o;

    // Equality and hash use name only, so two documents with the same name match whatever their
    // last-modified time or length.
    return name.equals(that.name);

  }

  @Override
  public final int hashCode() {
    return name.hashCode();
  }

  @Override
  public final String toString() {
    final StringBuilder sb = new StringBuilder("Document{");
    sb.append("name=").append(name);
    sb.append(", removable=").append(removable);
    sb.append(", checked=").append(checked);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Set pageCount property
   * 
   * @param pageCount int number of pages
   */
  public final void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }
}
