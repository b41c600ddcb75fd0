/*
 * Maps each ToolMode to its drawing tool for one InkView. The tools share the two entity lists
 * held here: the visible entities and the current selection. The marquee SelectionController is
 * created first because the image, text and pen tools are handed it. Fetching the ink tool through
 * get or getTool calls prepareEntity on the pen tool every time.
 */
package com.alvovan.phatpad_android.tool2;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.tool3.ImageTool;
import com.alvovan.phatpad_android.tool3.InkTool;
import com.alvovan.phatpad_android.tool3.LassoTool;
import com.alvovan.phatpad_android.tool3.NoOpTouchListener;
import com.alvovan.phatpad_android.tool3.NullTool;
import com.alvovan.phatpad_android.tool3.PenTool;
import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.tool3.TextTool;
import com.alvovan.phatpad_android.widget.InkView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class ToolMap extends HashMap implements Serializable
{
	/**
	 * Routes plain map lookups through getTool, so a get for the Ink mode also prepares a new
	 * entity.
	 */
	@Override
    public final Object get(Object toolMode)
    {
        return getTool(toolMode);
    }

    public final Collection<CanvasEntity> getVisibleEntities()
    {
        return visibleEntities;
    }

    public final List<CanvasEntity> getSelectedEntities()
    {
        return selectedEntities;
    }

    /**
     * All entities on the page: the visible ones.
     */
    public final List<CanvasEntity> getEntities()
    {
        // The cast holds because visibleEntities is always created as an ArrayList.
        return (List<CanvasEntity>) visibleEntities;
    }

    /**
     * Clears the lists in place rather than replacing them, so the tools that hold these same list
     * objects see them empty.
     */
    public final void clearItems()
    {
        visibleEntities.clear();
        selectedEntities.clear();
    }

    // Fetching the ink tool also prepares it for a new entity
    public final InkTool getTool(Object toolMode) {
        InkTool tool = (InkTool)super.get(toolMode);
        // Compared by identity against the enum constant; the stored value is returned unchanged
        // for every mode.
        if ( toolMode == ToolMode.Ink ) {
        	inkTool.prepareEntity();
        }
        return tool;
    }

    public final void stopPendingEdits()
    {
        // The Marquee entry holds the SelectionController put there in the constructor.
        final SelectionController marqueeTool = (SelectionController)getTool(ToolMode.Marquee);
        marqueeTool.cancelPending();
    }

    /**
     * Order matters: Marquee must be put before the image, text and pen tools, which look it up
     * while they are being built.
     */
    public ToolMap(InkView inkView)
    {
        put(ToolMode.Marquee, new SelectionController(inkView, visibleEntities, selectedEntities));
        put(ToolMode.Eraser, new LassoTool(inkView, visibleEntities));
        put(ToolMode.Image, new ImageTool(inkView, visibleEntities, (SelectionController)getTool(ToolMode.Marquee) ) );
        put(ToolMode.Text, new TextTool(inkView, visibleEntities, (SelectionController)getTool(ToolMode.Marquee) ) );
        put(ToolMode.Pan, new NoOpTouchListener(inkView));
        put(ToolMode.InvalidLicense, new NullTool());
        // Kept in a field as well as in the map, so getTool and resetInk reach it without a
        // lookup.
        inkTool = new PenTool(inkView, visibleEntities, (SelectionController)getTool(ToolMode.Marquee) );
        put(ToolMode.Ink, inkTool);
    }

    /**
     * Starts a new ink entity without fetching the tool from the map.
     */
    public final void resetInk()
    {
    	inkTool.prepareEntity();
    }

    private final PenTool inkTool; 
    
    /**
     * Final and passed by reference to the tools, so these list objects must stay the same for the
     * map's lifetime.
     */
    protected final List<CanvasEntity> selectedEntities = new ArrayList<CanvasEntity>();
    protected final Collection<CanvasEntity> visibleEntities = new ArrayList<CanvasEntity>();
}
