/*
 * Callback MarqueeTool fires after a tap leaves a non-empty selection.
 */
package com.alvovan.phatpad_android.tool;

public interface SelectionListener {

	void onSelectionChanged();

}
