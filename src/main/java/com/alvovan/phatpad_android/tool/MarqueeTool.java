/*
 * Rubber-band selection: a press records the start point and clears the old frame, and each drag
 * stretches the frame from that point to the finger. A tap collects every entity overlapping the
 * frame into the host's selection, shrinks the frame to wrap those entities and tells the
 * listener. If nothing overlaps, the frame is cleared instead.
 */
package com.alvovan.phatpad_android.tool;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.SelectionFrame;
import com.alvovan.phatpad_android.util.InkGeometry;

import java.util.Collection;

public final class MarqueeTool extends BaseTool implements
		GestureHandler{
	protected PointF startPoint;
	private SelectionListener listener;

	public MarqueeTool(SelectionController controller) {
		super(controller);
	}

	@Override
	public final void onPress(float x, float y, int pointerCount) {
		onPressEntity(null, x, y, pointerCount);
	}

	@Override
	public final void onPressEntity(CanvasEntity entity, float x,
			float y, int pointerCount) {
		setOrigin(x, y);

		// Coordinates are truncated, so a press at 12.7 starts the frame at 12.
		startPoint = new PointF((int) x, (int) y);

		// reset all selection
		SelectionFrame selectionBox = host.getSelectionBox();
		// The old frame rectangle is passed so its area is redrawn empty.
		resetSelection(selectionBox.getBoundsRect());
	}

	@Override
	public final void onTap(float x, float y) {
		SelectionFrame selectionBox = getSelectionBox();
		Rect r = selectionBox.getBoundsRect();
		Collection<CanvasEntity> entities = host.getEntities();
		if (!entities.isEmpty()) {
			Collection<CanvasEntity> selection = host.getSelection();
			selection.clear();
			selectionBox.setScale(inkView.getZoomFactor());
			for (CanvasEntity d : entities) {
				if (d.overlaps(selectionBox.getBounds(),
						inkView.getZoomFactor())) {
					selection.add(d);
				}
			}

			if (!selection.isEmpty()) {
				// reset hard boundary
				selectionBox.clear();
				for (CanvasEntity di : selection) {
					RectF stroke = di.getScaledBounds(inkView.getZoomFactor());
					r.union(InkGeometry.toRect(stroke));
					selectionBox.extend(stroke);

					invalidateBounds(r);
				}

				// notify the listener of the new selection
				if (listener != null && selection.size() > 0)
					listener.onSelectionChanged();
			} else {
				resetSelection(r);
			}
		} else {
			resetSelection(r);
		}
	}

	public final void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onDrag(float x, float y, int pointerCount) {
		host.getSelection().clear();
		Rect bounds = getSelectionBox().getBoundsRect();
		// The old rectangle plus the new corner gives the area to redraw, covering both the
		// previous and the new frame.
		bounds.union((int) x, (int) y);
		getSelectionBox().setCorners(startPoint, x, y);
		invalidateBounds(bounds);
	}

	private void resetSelection(Rect rect) {
		SelectionFrame selectionBox = host.getSelectionBox();
		selectionBox.clear();
		selectionBox.unscaledBounds.setEmpty();
		// The area is widened by 4 pixels on each side, so pixels just outside the rectangle are
		// repainted too.
		host.getView().invalidate(rect.left - 4, rect.top - 4, rect.right + 4,
				rect.bottom + 4);
		invalidateBounds(rect);
	}

}
