/*
 * Drives selection editing on the ink view. touchDown chooses a mode (drag, lasso selection,
 * resize or text edit) from where the press lands relative to the selection frame, the entities
 * and the frame's corners. Every touch callback then goes to the HandleMap handler for that mode.
 * handleEvent records the press point and sets the static touching flag before it calls touchDown.
 * touchMove drops moves within 10 pixels of that point, and touchUp marks the pad for saving when
 * the selection changed. The static touching, dragging and resizable flags are shared by all
 * instances, and edit actions queued in pendingActions are stopped on the next press.
 */
package com.alvovan.phatpad_android.tool3;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.alvovan.phatpad_android.PadState;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.SelectionFrame;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.tool2.HandleMap;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.paper.TouchAction;
import com.alvovan.phatpad_android.tool.MarqueeTool;
import com.alvovan.phatpad_android.tool.ScaleTool;
import com.alvovan.phatpad_android.tool.SelectionListener;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.widget.InkView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Routes each touch to the handler for the current mode, keeps the selection frame, and
 * holds edit actions pending until the next press.
 */
public final class SelectionController implements InkTool, SelectionListener, Serializable {

    private final InkView view;
    private final Collection<CanvasEntity> entities;
    private final Collection<CanvasEntity> selection;

    private TouchAction mode;
    private final SelectionFrame selectionBox;
    HandleMap handlers;
    final ArrayList<EditAction> pendingActions;

    /**
     * Stops each pending action but leaves it in the list, unlike touchDown and
     * TextTool.cancelEditing, which also clear the list.
     */
    public final void cancelPending() {
        if (pendingActions.size() > 0) {
            for (EditAction pa : pendingActions)
                pa.stop();
        }
    }

    public final ArrayList<EditAction> getPending() {
        return pendingActions;
    }

    /**
     * Queuing an action also switches to TextEdit, a mode that touchDown keeps instead of choosing
     * a new mode from the hit test.
     */
    public final void addPending(EditAction pa) {
        pendingActions.add(pa);
        mode = TouchAction.TextEdit;
    }

    public SelectionController(InkView view, Collection<CanvasEntity> entities,
            Collection<CanvasEntity> selection) {

        this.view = view;
        this.entities = entities;
        this.selection = selection;
        // HandleMap is built with this controller. Its Selection handler is then cast to
        // MarqueeTool and given this controller as its listener, so its selection events reach
        // onSelectionChanged.
        this.handlers = new HandleMap(this);
        this.selectionBox = new SelectionFrame();
        this.mode = TouchAction.Selection;
        this.pendingActions = new ArrayList<EditAction>();
        ((MarqueeTool)handlers.get(TouchAction.Selection))
                .setListener(this);
    }

    public final InkView getView() {
        return this.view;
    }

    public final Collection<CanvasEntity> getSelection() {
        return this.selection;
    }

    public final Collection<CanvasEntity> getEntities() {
        return this.entities;
    }

    public final SelectionFrame getSelectionBox() {
        return this.selectionBox;
    }

    /**
     * Set through the marquee tool's callback during a gesture and read in touchUp.
     */
    boolean selectionChanged = false;

    @Override
    public final void onSelectionChanged() {
        selectionChanged = true;
    }

    /**
     * True from handleEvent's press until touchUp, or until the first move past the 10-pixel slop
     * while something is selected.
     */
    public static boolean touching = false;

    // returns the corner of the bounds lying within 20 pixels of the point, if any
    public static CornerHandle findCorner(RectF bounds, float x, float y) {
        CornerHandle handle = CornerHandle.none;
        double minDistance = 20;
        double distanceLeftBottom = Math.sqrt( Math.pow(bounds.left -x,2) + Math.pow(bounds.bottom -y,2));
        double distanceLeftTop = Math.sqrt( Math.pow(bounds.left -x,2) + Math.pow(bounds.top -y,2));
        double distanceRightTop = Math.sqrt( Math.pow(bounds.right-x,2) + Math.pow(bounds.top -y,2));
        double distanceRightBottom = Math.sqrt( Math.pow(bounds.right-x,2) + Math.pow(bounds.bottom -y,2));
        
        // Corners are tested in a fixed order, so on a box small enough that several corners lie
        // within 20 pixels, leftBottom wins, then leftTop, rightTop and rightBottom. Example:
        // bounds (0,0,100,100) and point (95,5) are about 7.1 from rightTop and about 95 from
        // every other corner, so the result is rightTop.
        if (distanceLeftBottom <= minDistance) {
            handle = CornerHandle.leftBottom;
        } else if (distanceLeftTop <= minDistance) {
            handle = CornerHandle.leftTop;
        } else if (distanceRightTop <= minDistance) {
            handle = CornerHandle.rightTop;
        } else if (distanceRightBottom <= minDistance) {
            handle = CornerHandle.rightBottom;
        }
        return handle;
    }

    @Override
    public final void touchDown(float x, float y, int pointerCount) {
        // cancel any pending action
        if (pendingActions.size() > 0) {
            for (EditAction pa : pendingActions)
                pa.stop();
            // Clearing the list means actions stopped here are not stopped again by a later press.
            pendingActions.clear();
        }

        // store touch mode before
        if (mode != TouchAction.TextEdit) {
            // Outside TextEdit, a press inside the selection frame starts as a drag and any other
            // press starts as a lasso. The entity loop below can still change this.
            if (selectionBox.hitTest(x,y) ) {
                mode = TouchAction.DragDrop;
            } else {
                mode = TouchAction.Selection;
            }
        }

        boolean entityHit = false; // if touch was on a shape
        CanvasEntity selectedEntity = null;
        // walk the entities from the topmost down
            for (Iterator iterator = new ReverseIterable<CanvasEntity>(this,entities).iterator(); iterator.hasNext();)
        {
            CanvasEntity entity = (CanvasEntity) iterator
                    .next();
            
            // An entity hit counts only while at most one item is selected, so with a
            // multi-selection the press falls through to the corner and lasso checks. The topmost
            // entity hit wins, and the selection is emptied before its handler receives it.
            if ( entity.containsPoint(x,y,view.getZoomFactor()) && selection.size() <= 1) {
                if ( mode != TouchAction.TextEdit)
                    mode = TouchAction.DragDrop;
                entityHit = true;
                selectedEntity = entity;
                clearSelection();
                selection.clear();
                break;
            } else {
                final RectF selectedRect = selectionBox.getBounds();
                // On a miss, the frame's corners are checked. Only a single selected non-ink
                // entity switches to Resize, and an ink entity moves on to the next entity. This
                // check sits inside the entity loop, so it never runs when there are no entities.
                CornerHandle hit = findCorner(selectedRect,x,y);
                if (hit != CornerHandle.none) {
                    if (selection.size() == 1) {
                        selectedEntity = selection.iterator().next();

                        if (selectedEntity instanceof InkEntity) {
                            continue;
                        }

                        // Resize turns off long click while a corner is held, and touchUp turns it
                        // back on. The corner goes to the ScaleTool that HandleMap returns for
                        // Resize.
                        this.mode = TouchAction.Resize;
                        resizable = true;
                        this.view.setLongClickEnabled(false);
                        ((ScaleTool) this.handlers.get(mode))
                                    .setCorner(hit);
                        break;
                    }
                }

            }
        }
        
        // if the tap isnt on the UI we clear the selection
          final boolean lasso = mode == TouchAction.Selection;
        // selRect becomes the union of every selected entity's scaled bounds in integer pixels. An
        // empty selection leaves it empty, so its contains check is false.
        final Rect selRect = new Rect();
        
        if (selection.size() > 0) {
                    for (final CanvasEntity selected : selection) {
                        final RectF selectedRect = selected
                                .getScaledBounds(view.getZoomFactor());
                        selRect.union(InkGeometry.toRect(selectedRect));
                    }
        }
        
        // The selection is dropped only for a lasso press that hit no entity and lies outside the
        // selected bounds.
        if (!entityHit && !selRect.contains((int) x,(int) y) && lasso) {
            selection.clear();
            clearSelection();
        }
        
        // selectedEntity is null when nothing was hit, and in Resize mode it is the single
        // selected entity.
        this.handlers.get(this.mode).onPressEntity(selectedEntity, x, y, pointerCount);
    }

    public static boolean dragging = false;

    @Override
    public final void touchUp(float x, float y, int pointerCount) {
        // The static flags are reset and long click restored before the mode handler receives the
        // tap.
        setDragging(false);

        touching = false;
        resizable = false;
        view.setLongClickEnabled(true);

        handlers.get(mode).onTap(x, y);
        // Content is reported changed only when the selection changed during this gesture and
        // something is still selected; selectionChanged is reset only on this path.
        if (selectionChanged && selection.size() > 0) {
            PadState.getInstance().sdkManager.markNeedToSave();

            // A single item is selected again, and after a drag only its scaled bounds are
            // redrawn. With several items, the press point saved by handleEvent goes to the popup
            // listener instead.
            if (selection.size() == 1) {

                selection.iterator().next().select();
                if (mode == TouchAction.DragDrop) {
                    view.invalidateRect(selection.iterator().next()
                            .getScaledBounds(view.getZoomFactor()));
                }
            } else {
                // only forward the touch if there are multiple items selected
                forwardTouch(downX, downY);
            }
            selectionChanged = false;
        }
    }

    /**
     * Press position saved by handleEvent. touchMove measures the slop from it and touchUp
     * forwards it.
     */
    private float downX;
    private float downY;

    @Override
    public final void touchMove(float x, float y, int pointerCount) {
        // While touching, a move within 10 pixels of the press on both axes is ignored. Example:
        // after a press at (100,100), a move to (108,95) is dropped, but a move to (111,100) goes
        // through.
        if (touching && Math.abs(downX - x) <= 10.0F
                && Math.abs(downY - y) <= 10.0F) {
            return;
        } else {
            if (touching) {
                // With nothing selected, touching stays true, so later moves are dropped until
                // touchUp or until something is selected.
                if (selection.size() == 0) {
                    // nothing selected yet so we bail
                    return;
                }
                touching = false;
            }
        }
        // Dragging sets the static dragging flag through setDragging; touchUp and
        // handleEvent reset it.
        if (mode == TouchAction.DragDrop) {
            setDragging(true);
        }
        this.handlers.get(mode).onDrag(x, y, pointerCount);
    }

    /**
     * Stores the state in the static dragging.
     */
    private void setDragging(boolean dragging) {
        if (SelectionController.dragging && dragging) {
            if (selection.size() == 1) {
                selection.iterator().next();
            } else {
                view.getPopupListener();
            }
        }
        SelectionController.dragging = dragging;
    }

    /**
     * Set by touchDown's resize branch, cleared by touchUp, and recomputed on each draw.
     */
    public static boolean resizable = false;
    
    @Override
    public final void draw(Canvas canvas) {
        // resizable is true only for a single non-ink selection, which gets dots of radius 4 at
        // the frame's four corners.
        resizable = false;
        if (selection.size() == 1) {
            final CanvasEntity en = selection.iterator().next();
            if (!(en instanceof InkEntity))
                resizable = true;
        }
        // Nothing is drawn while the frame is empty, and the frame's paint depends on the current
        // mode.
        if (!selectionBox.isEmpty()) {
            canvas.drawRect(selectionBox.getBoundsRect(), selectionBox
                    .paintFor(mode));
                
            final int l =selectionBox.getBoundsRect().left,
            r = selectionBox.getBoundsRect().right,
                    b = selectionBox.getBoundsRect().bottom,
                    t = selectionBox.getBoundsRect().top;
            if (resizable) {
                canvas.drawCircle(l, t, 4, selectionBox.getFillPaint()); //draw a dot at tl corner
                canvas.drawCircle(r, t, 4, selectionBox.getFillPaint()); //draw a dot at tr corner
                canvas.drawCircle(l, b, 4, selectionBox.getFillPaint()); //draw a dot at bl corner
                canvas.drawCircle(r, b, 4, selectionBox.getFillPaint()); //draw a dot at br corner
            }
        }
    }

    @Override
    public final void touchCancel(float x, float y, int pointerCount) {
        // A cancelled touch on a lone text entity starts editing it and queues it as pending, so
        // the next press stops it. Any other non-empty selection is pressed again under the drag
        // handler.
        if (selection.size() == 1
                && selection.iterator().next() instanceof TextEntity) {
            mode = TouchAction.TextEdit;
            TextEntity selectedText = (TextEntity) selection.iterator().next();
            selectedText.start();
            addPending(selectedText);
        } else if (selection.size() > 0) {
            mode = TouchAction.DragDrop;
            this.handlers.get(mode).onPress(x, y, pointerCount);
        }
    }

    @Override
    public final void handleEvent(MotionEvent event, InkView inkView) {
        setDragging(false);
        touching = true;
        downX = event.getX();
        downY = event.getY();
        // Outside Marquee mode the press first runs touchDown with a pointer count of 0. Both
        // branches then do the same: a lone item hit inside the frame is selected again, and any
        // other press goes to the popup listener.
        if (InkView.getMode() != ToolMode.Marquee) {
            // call the down event
            touchDown(downX, downY, 0);
            // select previous entity if any
            if (selection.size() == 1
                    && selectionBox.hitTest(downX, downY)) {
                selection.iterator().next().select();
                if (mode == TouchAction.DragDrop) {
                    view.invalidateRect(selection.iterator().next()
                            .getScaledBounds(view.getZoomFactor()));
                }
            } else {
                forwardTouch(downX, downY);
            }
        } else {
            if (selection.size() == 1
                    && selectionBox.hitTest(downX, downY)) {
                selection.iterator().next().select();
                if (mode == TouchAction.DragDrop) {
                    view.invalidateRect(selection.iterator().next()
                            .getScaledBounds(view.getZoomFactor()));
                }
            } else {
                forwardTouch(downX, downY);
            }
        }
    }

    public final void clearSelection() {
        // The padding of 7 reaches past the radius-4 corner dots. The frame is cleared only when
        // this rect is non-empty, but the selection is cleared in every case.
        final Rect boundsRect = selectionBox
                .getPaddedRect(7);
        if (!boundsRect.isEmpty()) {
            this.view.invalidate(boundsRect); // invalidate the rect which
                                              // includes the selection(bounds)
            selectionBox.clear();
        }
        selection.clear();
    }

    public final void setMode(TouchAction mode) {
        this.mode = mode;
    }

    public final TouchAction getMode() {
        return this.mode;
    }

    private void forwardTouch(float x, float y) {
        view.getPopupListener().onTouch(x, y);
    }
}
