package com.alvovan.phatpad_android;

/**
 * Attribute sets read with obtainStyledAttributes, in ascending id order.
 */
public final class Styleable {
	/** Index 0 is layout_x (left), index 1 is layout_y (top). */
	public static final int[]	AbsoluteLayout_Layout	= { android.R.attr.layout_x, android.R.attr.layout_y };
}
