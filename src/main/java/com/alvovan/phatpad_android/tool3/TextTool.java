/*
 * Creates text entities on the ink view and manages their editing, while its touch callbacks do
 * nothing. Each add method either scales a 300 by 200 default box by the zoom factor or takes its
 * size from attributes. createTextEntity then keeps the box inside the view, sets the selection
 * frame to it and adds the entity to the view and the entity collection. Optionally it starts
 * editing and records an EntityVisibilityCommand on the view. Editing goes through the
 * controller's pending list, so the next press in SelectionController stops it.
 */
package com.alvovan.phatpad_android.tool3;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;

import com.alvovan.phatpad.sdk.TextAttributes;
import com.alvovan.phatpad_android.command.EntityVisibilityCommand;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.paper.TouchAction;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.TwoDScrollView;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class TextTool implements InkTool, Serializable {

    private final InkView view;
    private final Collection<CanvasEntity> entities;
    private final SelectionController controller;

    public TextTool(InkView view, Collection<CanvasEntity> entities,
            SelectionController controller) {
        this.view = view;
        this.entities = entities;
        this.controller = controller;
    }

    public final void touchDown(float x, float y, int pointerCount) {
    }

    public final void touchUp(float x, float y, int pointerCount) {

    }

    public final void touchMove(float x, float y, int pointerCount) {

    }

    public final void draw(Canvas canvas) {
        // NOOP
    }

    public final void touchCancel(float x, float y, int pointerCount) {

    }

    public final void handleEvent(MotionEvent event, InkView view) {

    }

    
    /**
     * Centres the box horizontally in the visible width at the current scroll and puts its top 150
     * pixels below the scroll top. Example: zoom 2, visible width 800 and scrollX 0 give a width
     * of 600 and a left edge of 400 + 0 - 300 = 100.
     */
    public final TextEntity addTextAtScroll(int fontColor, int backColor,
            String fontName, float fontSize,CharSequence text) {

        int defaultWidth = 300, defaultHeight = 200;

        TwoDScrollView zoomView = view
                .getScrollView();
        final int scrolledX = zoomView.getScrollX();
        final int scrolledY = zoomView.getScrollY();
        // scale the default size by the zoom factor
        defaultWidth *= view.getZoomFactor();
        defaultHeight *= view.getZoomFactor();

        // The visible width is the smaller of the scroll view's and the ink view's.
        int maxW = (zoomView.getWidth() > view.getWidth()) ? view
                .getWidth() : zoomView.getWidth();
        
        int centerTextX = maxW/2;

        return createTextEntity(text, fontColor, backColor, fontName,
                fontSize, defaultWidth, defaultHeight, centerTextX
                        + scrolledX - defaultWidth/2, scrolledY + 150, Gravity.LEFT, true,
                true);
    }

    /**
     * Centres the scaled default box on (x, y). Unlike addTextAtScroll, it does not return the new
     * entity.
     */
    public final void addTextAt(int fontColor, int backColor, String fontName,
            float fontSize,CharSequence text, float x, float y) {
        int defaultWidth = 300;
        int defaultHeight = 200;
        defaultWidth *= view.getZoomFactor();
        defaultHeight *= view.getZoomFactor();
        createTextEntity(text, fontColor, backColor, fontName, fontSize,
                defaultWidth, defaultHeight, x - defaultWidth / 2, y
                        - defaultHeight / 2, Gravity.LEFT, true, true);
    }

    /**
     * Takes the size and position from the attributes without zoom scaling, then sets the
     * alignment again with setGravity and requests a layout.
     */
    public final TextEntity addTextFromAttributes(TextAttributes attributes, boolean startEditing,
            boolean recordCommand) {
        TextEntity entity = createTextEntity(
                attributes.getText(), attributes
                        .getFontColor(), attributes.getBackColor(),
                attributes.getFontName(),
                attributes.getTextSize(), attributes
                        .getWidth(), attributes.getHeight(),
                attributes.getLeft(), attributes.getTop(),
                attributes.getAlignmentTransformed(), startEditing,
                recordCommand);
        if (entity != null) {
            entity.setGravity(attributes
                    .getAlignmentTransformed());
            entity.requestLayout();
        }
        return entity;
    }

    private TextEntity createTextEntity(CharSequence text, int fontColor,int backColor,
            String fontName, float textSize, int w, int h, float x,
            float y, int alignment, boolean startEditing, boolean recordCommand) {
        TextEntity newEntity = new TextEntity(view, this.controller, fontColor,
                backColor, fontName, textSize, alignment);
        newEntity.setText(text);

        // Clamping keeps a 4-pixel margin, but only one side is corrected. Example: view width
        // 1000, w 300 and x 800 give x = 696, and a negative x becomes 4. A box wider than the
        // view still ends up with a negative x.
        if (x + w > view.getWidth()) {
            x = view.getWidth() - w - 4;
        } else if (x < 0) {
            x = 4;
        }

        if (y + h > view.getHeight()) {
            y = view.getHeight() - h - 4;
        } else if (y < 0) {
            y = 4;
        }

        newEntity
                .setLayoutParams(new AbsoluteLayout.LayoutParams(w, h,
                        (int) x, (int) y));
        // The selection frame is set to the clamped box before the entity joins the view.
        controller.getSelectionBox().setCorners(new PointF(x, y), x + w,
                y + h);
        view.addView(newEntity);
        newEntity.applyScale(view.getZoomFactor());

        // Editing starts before the entity joins the collection, and it first stops any edit that
        // was already pending.
        if (startEditing) {
            startEditing(newEntity);
        }

        entities.add(newEntity);

        if (recordCommand) {
            final EntityVisibilityCommand cmd = new EntityVisibilityCommand(
                    view, newEntity);
            view.addCommand(cmd);
        }
        return newEntity;
    }

    /**
     * Stops and replaces whatever is pending with this action, then switches the view to Marquee
     * and the controller to TextEdit so that touchDown keeps that mode, and finally starts the
     * action.
     */
    private void startEditing(final EditAction editAction) {

        ArrayList<EditAction> pendingActions = this.controller.getPending();
        if (pendingActions.size() > 0) {
            for (EditAction pa : pendingActions)
                pa.stop();
            pendingActions.clear();
        }

        pendingActions.add(editAction);

        this.view.setMode(ToolMode.Marquee);
        this.controller.setMode(TouchAction.TextEdit);
        editAction.start();
    }

    public final static String TAG = TextTool.class.getSimpleName();

    /**
     * The same stop-and-clear that touchDown does, but without a press.
     */
    public final void cancelEditing() {

        ArrayList<EditAction> pendingActions = this.controller.getPending();
        if (pendingActions.size() > 0) {
            for (EditAction pa : pendingActions)
                pa.stop();
            pendingActions.clear();
        }
    }
}
