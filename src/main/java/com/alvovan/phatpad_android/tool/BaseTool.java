/*
 * Common base for the selection tools. It keeps the controller the tools act through and the view
 * taken from it at construction. It also holds an origin point that subclasses update as a gesture
 * moves, plus helpers to redraw rectangles and reach the selection frame.
 */
package com.alvovan.phatpad_android.tool;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.entity.SelectionFrame;
import com.alvovan.phatpad_android.widget.InkView;

public abstract class BaseTool {

	protected Point anchor;
	protected float originX, originY;
	protected SelectionController host;

	protected final InkView inkView;

	protected BaseTool(SelectionController controller) {
		host = controller;
		anchor = new Point();
		inkView = controller.getView();
	}

	protected final void invalidateBounds(Rect rect) {
		inkView.invalidateRect(rect);
	}

	protected final void invalidateBounds(RectF rect) {
		inkView.invalidateRect(rect);
	}

	protected final SelectionFrame getSelectionBox() {
		return host.getSelectionBox();
	}

	/**
	 * Press handlers set this before drags read it to compute deltas.
	 */
	protected final void setOrigin(float x, float y) {
		originX = x;
		originY = y;
	}


}
