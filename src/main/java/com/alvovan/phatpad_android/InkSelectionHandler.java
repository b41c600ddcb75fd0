/*
 * Bridges events from the ink view to popups: dragging moves the ink selection menu, a touch shows
 * it at the touch point, and a selection or page colour request opens the same pen colour and
 * width dialog. changeInk narrows a mixed entity list to ink and reuses the selection path. The
 * selected entities reach the dialog through PadState rather than its arguments.
 */
package com.alvovan.phatpad_android;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.widget.InkSelectionListener;
import com.alvovan.phatpad_android.widget.selector.PopupUtils;

import java.util.ArrayList;
import java.util.List;

public final class InkSelectionHandler 
    implements InkSelectionListener
{
    final DrawingFragment fragment;

    public InkSelectionHandler(DrawingFragment fragment)
    {
      this.fragment = fragment;
    }

    @Override
    public final void onDragBy(float dx, float dy)
    {
      // Shifts the ink selection menu by the same delta as the drag.
      PopupUtils.getInstance().getInkSelectionMenu().moveBy(dx, dy);
    }

    @Override
    public final void onEntitiesSelected(List<InkEntityBase> entities)
    {
      // Stored on the shared PadState before the color dialog is created.
      PadState.getInstance().inkEntities = entities;
      // The dialog is shown on the fragment manager of PadState's current fragment, not
      // this.fragment's, under the tag popupPenStyleDialog.
      ColorPickerDialog.newInstance(null, 0, 0, R.string.pen_color_and_width, true, true, this.fragment.inkView, false).
        show(PadState.getInstance().getFragment().getSherlockActivity().getSupportFragmentManager(), "popupPenStyleDialog");
    }

    @Override
    public final void onPageColorRequested()
    {
      // Same dialog and tag as for a selection, but the first two flags are false and the last is
      // true.
      ColorPickerDialog.newInstance(null, 0, 0, R.string.pen_color_and_width, false, false, this.fragment.inkView, true).
        show(PadState.getInstance().getFragment().getSherlockActivity().getSupportFragmentManager(), "popupPenStyleDialog");
    }

    @Override
    public final void onTouch(float x, float y)
    {
      // x and y are passed unchanged as the menu position.
      PopupUtils.getInstance().getInkSelectionMenu().show(x, y);
    }

    @Override
    public final void changeInk(List<? extends CanvasEntity> entities)
    {
      // Only ink takes a pen colour and width.
      List<InkEntityBase> ink = new ArrayList<InkEntityBase>();
      // Other entities are dropped; an empty result still opens the dialog, with no ink stored.
      for (CanvasEntity entity : entities)
        if (entity instanceof InkEntityBase)
          ink.add((InkEntityBase) entity);
      onEntitiesSelected(ink);
    }
   
}
