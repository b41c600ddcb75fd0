package com.alvovan.phatpad_android.widget.common;

import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * This drawable is used to handle different states of list items
 * 
 */
public final class StateColorDrawable extends StateListDrawable {
  /**
   * int[] keys use identity equality, so each call adds its own entry even when the state contents
   * match.
   */
  private final Map<int[], StrokedPaintDrawable> stateMap =
      new HashMap<int[], StrokedPaintDrawable>();

  /**
   * Add item state and drawable to the list
   * 
   * @param state - int[] states
   * @param drawable - StrokedPaintDrawable
   */
  public final void addColorState(int[] state, StrokedPaintDrawable drawable) {
    stateMap.put(state, drawable);
    super.addState(state, drawable);
  }

}
