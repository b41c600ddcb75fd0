/*
 * Concrete AbstractRoundedListView with pass-through constructors, so it can be created in code or
 * inflated from XML, with or without a default style.
 */
package com.alvovan.phatpad_android.widget.common.list;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Concrete rounded list view.
 * 
 */
public class RoundedListView extends AbstractRoundedListView {

  public RoundedListView(Context context) {
    super(context);
  }

  public RoundedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RoundedListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
