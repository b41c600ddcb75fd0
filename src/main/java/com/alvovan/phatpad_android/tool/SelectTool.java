/*
 * Moves the selected entities with a two-finger drag and records the move in undo history. A press
 * sets the origin, creates fresh TranslateCommand and EntityBoundsCommand objects and works out
 * margins that keep the selection inside the view. Each drag moves every selected entity by the
 * distance since the origin and adds that distance to the translate command. A tap ends the
 * gesture, stores one command in history and scrolls so the selection frame is visible. The
 * pressed flag links these steps: drags do nothing before a press or after a tap.
 */
package com.alvovan.phatpad_android.tool;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.alvovan.phatpad_android.command.EntityBoundsCommand;
import com.alvovan.phatpad_android.command.ToolMode;
import com.alvovan.phatpad_android.command.TranslateCommand;
import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.FloatClamp;
import com.alvovan.phatpad_android.entity.ImageEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.SelectionFrame;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.TwoDScrollView;

import java.util.Collection;

public class SelectTool extends BaseTool implements
		GestureHandler {

	public static final String TAG = SelectTool.class.getSimpleName();
	final InkView view;

	/**
	 * True between a press and the following tap; moveSelection ignores input while it is false,
	 * so translateCommand always exists before a move uses it.
	 */
	boolean pressed;
	
	// operations tracked by Command
	private TranslateCommand translateCommand;
	private EntityBoundsCommand boundsCommand;

	/**
	 * Distances from the finger to each edge of the selection at press time, plus 4; moveSelection
	 * limits the finger so every edge stays inside the view.
	 */
	private float marginTop, marginBottom, marginLeft, marginRight;

	public SelectTool(SelectionController controller) {
		super(controller);

		view = controller.getView();
	}

	@Override
	public final void onPress(float x, float y, int pointerCount) {
		onPressEntity(null, x, y, pointerCount);
	}

	@Override
	public final void onPressEntity(CanvasEntity entity, float x,
			float y, int pointerCount) {
        pressed = true;
		RectF bounds = getSelectionBox().getBounds();
		float left = x - bounds.left;
		float right = bounds.right - x;
		float top = y - bounds.top;
		float bottom = bounds.bottom - y;
		setOrigin(FloatClamp.clampX(x, left, right, view.getWidth()),
				FloatClamp.clampY(y, top, bottom, view.getHeight()));

		translateCommand = new TranslateCommand(view);
		// Each press records into new commands, so a command already in the history is left alone.
		boundsCommand = new EntityBoundsCommand(view);
		if (entity != null) {
            float zoomFactor = view.getZoomFactor();
            // The start bounds are unscaled. onTap stores the end bounds the same way, so
            // isBoundsChanged compares like with like.
            boundsCommand.setFromBounds(EntityBoundsCommand.unscaledBounds(entity, zoomFactor));

			RectF scaledBounds = entity.getScaledBounds(view.getZoomFactor());
			SelectionFrame selectionBox = host.getSelectionBox();
			selectionBox.setBounds(scaledBounds);

			// Example: a frame from x 100 to 300 pressed at 150 gives marginLeft 54 and
			// marginRight 154.
			marginLeft = x - selectionBox.getBounds().left + 4;
			marginRight = selectionBox.getBounds().right - x + 4;
			marginTop = y - selectionBox.getBounds().top + 4;
			marginBottom = selectionBox.getBounds().bottom - y + 4;

			// call the ondrag function once immediately, regardless on which
			// mode
			// we started
            moveSelection(entity, x, y, pointerCount);
		} else {
			// With no entity under the finger, the margins come from the union of all selected
			// entities, and a lone selected entity gives the start bounds.
			if (host.getSelection().size() > 0) {
				if (host.getSelection().size() == 1)
					boundsCommand.setFromBounds(EntityBoundsCommand.unscaledBounds(host.getSelection().iterator().next(), view.getZoomFactor()));
				RectF theBox = new RectF();
				for (CanvasEntity d : host.getSelection()) {
					theBox.union(d.getScaledBounds(view.getZoomFactor()));
				}

				marginLeft = x - theBox.left + 4;
				marginRight = theBox.right - x + 4;
				marginTop = y - theBox.top + 4;
				marginBottom = theBox.bottom - y + 4;
			} else {
				// With nothing selected, the finger is bounded only by the view edges.
				marginBottom = marginRight = marginTop =
                        marginLeft = 0;
			}
		}
	}

	@Override
	public final void onTap(float x, float y) {
        pressed = false;
		invalidateBounds(getSelectionBox().getBoundsRect());

		Collection<CanvasEntity> selection = host.getSelection();
		// A single entity is recorded as a bounds change, and only if the translation since the
		// press is not a no-op.
		if (selection.size() == 1) {
			if (translateCommand != null && !translateCommand.isNoop()) {
				CanvasEntity entity = selection.iterator().next();
                float zoomFactor = view.getZoomFactor();
				if (boundsCommand != null) {
                    boundsCommand.setToBounds(EntityBoundsCommand.unscaledBounds(entity, zoomFactor));

                    if (entity instanceof InkEntity)
                        boundsCommand.setMode(ToolMode.INK);
                    else if (entity instanceof ImageEntity)
                        boundsCommand.setMode(ToolMode.IMAGE);
                    else if (entity instanceof TextEntity)
                        boundsCommand.setMode(ToolMode.TEXT);

                    if (boundsCommand.isBoundsChanged())
                        view.addEntityCommand(boundsCommand, entity);
                }
			}
		} else if (selection.size() > 1) {
			// With several entities the translation is stored; the bounds command is the fallback
			// when no translation was recorded.
			if (translateCommand != null && !translateCommand.isNoop()) {
				view.addCommand(translateCommand);
			} else {
				if (boundsCommand != null
						&& boundsCommand.isBoundsChanged()) {
					view.addCommand(boundsCommand);
				}
			}
		}

        if (selection.size() > 0) {
            Rect bounds = host.getSelectionBox().getBoundsRect();
            TwoDScrollView scrollView = view.getScrollView();
			int scrollX = scrollView.getScrollX();
			int scrollY = scrollView.getScrollY();
			int dx = 0, dy = 0;
			// The right edge is checked before the left, so a frame wider than the viewport
			// scrolls to show its right side. Example: scrollX 0, width 800 and frame right 850
			// give dx 50.
			if (bounds.right > scrollX + scrollView.getWidth())
				dx = bounds.right - scrollX - scrollView.getWidth();
			else if (bounds.left < scrollX)
				dx = bounds.left - scrollX;
			if (bounds.bottom > scrollY + scrollView.getHeight())
				dy = bounds.bottom - scrollY - scrollView.getHeight();
			else if (bounds.top < scrollY)
				dy = bounds.top - scrollY;
			if (dx != 0 || dy != 0) {
				scrollView.smoothScrollBy(dx, dy);
			}
		}
	}

	@Override
	public final void onDrag(float x, float y, int pointerCount) {
		moveSelection(null, x, y, pointerCount);
	}
	
	/**
	 * Called by the press with the touched entity and by each drag with null.
	 */
	private void moveSelection(CanvasEntity entity, float x, float y, int pointerCount){
        if (pressed) {
            Collection<CanvasEntity> selection = host.getSelection();

            // A press on an entity with nothing selected makes that entity the selection.
            if (selection.size() == 0 && entity != null) {
                selection.clear();
                selection.add(entity);
            }

            // Only two-finger input moves anything.
            if (selection.size() > 0 && pointerCount == 2) {
                SelectionFrame selectionBox = host.getSelectionBox();
                int[] indices = new int[selection.size()];
                RectF bounds = new RectF();

                if (selection.size() > 0) {
                    int count = 0;
                    for (CanvasEntity di : selection) {
                        bounds.union(di.getScaledBounds(view.getZoomFactor()));
                        // Each entity is cast to View to find its child index, which the translate
                        // command records.
                        indices[count++] = view.indexOfChild((View) di);
                    }

                    if (indices.length > 0) {
                        // Example: width 1000 and marginRight 154 cap x at 846; with the finger
                        // 150 left of the frame's right edge, that edge stops at 996, 4 pixels
                        // inside the view.
                        if (view.getWidth() - x - marginRight < 0) {
                            x = view.getWidth() - marginRight;
                        } else if (x < marginLeft) {
                            x = marginLeft;
                        }

                        if (view.getHeight() - y - marginBottom < 0) {
                            y = view.getHeight() - marginBottom;
                        } else if (y < marginTop) {
                            y = marginTop;
                        }

                        float dx = x - originX;
                        float dy = y - originY;
                        // Returning here skips setOrigin and invalidation, since nothing moved.
                        if (dx == 0 && dy == 0) return;

                        selectionBox.setBounds(bounds);
                        for (CanvasEntity d : selection) {
                            d.move(dx, dy, view.getZoomFactor());
                            bounds.union(d.getScaledBounds(view.getZoomFactor()));
                        }

                        selectionBox.offset(dx, dy);

                        float zoomFactor = view.getZoomFactor();
                        translateCommand.setIndices(indices);
                        // Deltas are divided by the zoom, so the command holds unscaled distances:
                        // 20 pixels at zoom 2 adds 10.
                        translateCommand.addDx(dx / zoomFactor);
                        translateCommand.addDy(dy / zoomFactor);
                    }
                }

                // Moving the origin to the clamped point makes the next drag's delta relative to
                // where the selection actually is.
                setOrigin(x, y);

                // bounds covers the selection before and after the move, so both areas are
                // redrawn.
                invalidateBounds(bounds);
            }
		}  
	}

}
