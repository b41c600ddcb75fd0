/*
 * Resizes a single selected entity by dragging one corner handle. A press tints the frame and
 * opens an EntityBoundsCommand holding the entity's edges before the resize. Drags call the
 * entity's resize for the corner set through setCorner and keep the frame on the new scaled
 * bounds. A tap restores the frame color, returns the host to selection mode and records the
 * command in history when the bounds changed.
 */
package com.alvovan.phatpad_android.tool;

import android.graphics.Color;
import android.graphics.RectF;

import com.alvovan.phatpad_android.command.EntityBoundsCommand;
import com.alvovan.phatpad_android.command.ToolMode;
import com.alvovan.phatpad_android.tool3.CornerHandle;
import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.FloatClamp;
import com.alvovan.phatpad_android.entity.ImageEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.SelectionFrame;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.paper.TouchAction;

import java.util.Collection;

public final class ScaleTool extends BaseTool implements GestureHandler {

	private CornerHandle corner;
	/**
	 * Created on each press on an entity; it stays null until the first such press, and onTap
	 * records nothing while it is null.
	 */
	private EntityBoundsCommand boundsCommand;

	public ScaleTool(SelectionController controller) {
		super(controller);
	}

	@Override
	public void onPress(float x, float y, int pointerCount) {
	}

	@Override
	public void onPressEntity(CanvasEntity d, float x, float y,
			int pointerCount) {
		SelectionFrame selectionBox = host.getSelectionBox();
		selectionBox.setColor(Color.rgb(82, 67, 209));
		// The origin passes through FloatClamp with a margin of 4 against the view's right and
		// bottom edges.
		setOrigin(FloatClamp.clampX(x, 4, inkView.getRight()),
				FloatClamp.clampY(y, 4, inkView.getBottom()));

		invalidateBounds(selectionBox.getBounds());

		boundsCommand = new EntityBoundsCommand(inkView);
		boundsCommand.setFromBounds(
				new RectF(d.getLeft(), d.getTop(), d.getRight(), d.getBottom()));
	}

	@Override
	public void onTap(float x, float y) {
		SelectionFrame selectionBox = host.getSelectionBox();
		selectionBox.setColor(Color.rgb(114, 148, 227));
		host.setMode(TouchAction.Selection);
		invalidateBounds(selectionBox.getBounds());

		// add modification to history
		if (boundsCommand != null) {
			Collection<CanvasEntity> selection = host.getSelection();
			// History is only written when exactly one entity is selected.
			if (selection.size() == 1) {
				CanvasEntity d = selection.iterator().next();

				RectF bounds = new RectF(d.getLeft(), d.getTop(), d.getRight(),
						d.getBottom());
				boundsCommand.setToBounds(bounds);

				// The command's mode follows the entity type; any other type leaves the mode as it
				// was.
				if (d instanceof InkEntity)
					boundsCommand.setMode(ToolMode.INK);
				else if (d instanceof ImageEntity)
					boundsCommand.setMode(ToolMode.IMAGE);
				else if (d instanceof TextEntity)
					boundsCommand.setMode(ToolMode.TEXT);

				if (boundsCommand.isBoundsChanged())
					inkView.addEntityCommand(boundsCommand, d);
			}
		}
	}

	@Override
	public void onDrag(float x, float y, int pointerCount) {
		Collection<CanvasEntity> selection = host.getSelection();

		// Nothing is resized until a corner has been set through setCorner.
		if (selection.size() == 1 && corner != null) {
			CanvasEntity canvasEntity = selection.iterator().next();
			// the origin is clamped to the view, the resize uses the raw point
			float clampedX = FloatClamp.clampX(x, 4, inkView.getRight());
			float clampedY = FloatClamp.clampY(y, 4, inkView.getBottom());

			// Get dirty bounds
			RectF bounds = new RectF();
			// The bounds before resizing start the dirty rectangle, and the bounds after resizing
			// are unioned in below, so one invalidation erases the old area and paints the new
			// one.
			bounds.union(canvasEntity.getScaledBounds(inkView.getZoomFactor()));

			canvasEntity.resize(corner, inkView.getZoomFactor(), x, y);
			getSelectionBox().setBounds(
					canvasEntity.getScaledBounds(inkView.getZoomFactor()));

			// Get dirty bounds
			bounds.union(canvasEntity.getScaledBounds(inkView.getZoomFactor()));
			setOrigin(clampedX, clampedY);

			invalidateBounds(bounds);
		}
	}

	/**
	 * onDrag resizes only while this is non-null.
	 */
	public final void setCorner(CornerHandle corner) {
		this.corner = corner;
	}

}
