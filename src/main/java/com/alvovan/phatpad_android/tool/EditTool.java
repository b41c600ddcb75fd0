/*
 * Fits the shared selection frame to an entity's bounds, at the view's current zoom, when a press
 * lands on that entity; plain presses, taps and drags do nothing.
 */
package com.alvovan.phatpad_android.tool;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.entity.CanvasEntity;

public final class EditTool extends BaseTool implements GestureHandler {

	public EditTool(SelectionController controller) {
		super(controller);
	}

	@Override
	public void onPress(float x, float y, int pointerCount) {}

	@Override
	public void onPressEntity(CanvasEntity d, float x, float y, int pointerCount) {
		// A press on empty canvas arrives with a null entity and leaves the frame unchanged.
		if (d != null) {
			RectF scaledBounds = d.getScaledBounds(inkView.getZoomFactor());
			host.getSelectionBox().setCorners(new PointF(scaledBounds.left, scaledBounds.top),
					scaledBounds.right, scaledBounds.bottom);
		}
	}

	@Override
	public void onTap(float x, float y) {}

	@Override
	public void onDrag(float x, float y, int pointerCount) {}

}
