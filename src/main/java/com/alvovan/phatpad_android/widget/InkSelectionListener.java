package com.alvovan.phatpad_android.widget;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;

import java.util.List;

/**
 * Canvas popups of an {@link InkView}, as {@link InkView#getPopupListener()} returns them.
 */
public interface InkSelectionListener {
    /**
     * Moves the canvas-point menu by the drag.
     */
    void onDragBy(float dx, float dy);

    /**
     * Opens the pen colour and width dialog for these entities.
     */
    void onEntitiesSelected(List<InkEntityBase> entities);

    /**
     * Opens the colour dialog for the page.
     */
    void onPageColorRequested();

    /**
     * A touch the selection tool did not use: opens the canvas-point menu at (x, y).
     */
    void onTouch(float x, float y);

    /**
     * "Change ink": opens the pen colour and width dialog for the ink among these entities.
     */
    void changeInk(List<? extends CanvasEntity> entities);
}
