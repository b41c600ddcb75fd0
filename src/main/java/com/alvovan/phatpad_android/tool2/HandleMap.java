/*
 * Maps each touch action to the gesture handler for it. All four handlers are built around the
 * same SelectionController, so dragging, marquee selection, resizing and text editing act through
 * one controller.
 */
package com.alvovan.phatpad_android.tool2;

import com.alvovan.phatpad_android.paper.TouchAction;
import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.tool.EditTool;
import com.alvovan.phatpad_android.tool.GestureHandler;
import com.alvovan.phatpad_android.tool.MarqueeTool;
import com.alvovan.phatpad_android.tool.ScaleTool;
import com.alvovan.phatpad_android.tool.SelectTool;

import java.util.HashMap;

public final class HandleMap extends HashMap<TouchAction, GestureHandler>
{
	/**
	 * Any TouchAction not put here maps to null when it is looked up.
	 */
	public HandleMap(SelectionController selectionController)
	{
        put(TouchAction.DragDrop, new SelectTool(selectionController));
        put(TouchAction.Selection, new MarqueeTool(selectionController));
        put(TouchAction.Resize, new ScaleTool(selectionController));
        put(TouchAction.TextEdit, new EditTool(selectionController));
	}
}
