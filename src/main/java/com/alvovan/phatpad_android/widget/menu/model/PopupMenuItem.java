package com.alvovan.phatpad_android.widget.menu.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alvovan.phatpad_android.paper.ItemKind;

/**
 * Basic menu item interface implemented by all items which are
 * expected to be in a popup menu.
 *
 */
public interface PopupMenuItem {

    /**
     * Returns a string containing title if the menu item has one.
     *
     * @return String
     */
    String getTitle();

    /**
     * Returns a string containing the font name if the menu item
     * has a text
     *
     * @return String
     */
    String getFontName();

    /**
     * Returns a drawable containing icon if the menu item has one,
     * or null otherwise.
     *
     * @return Drawable or null
     */
    Drawable getIcon();

    /**
     * Returns a resource ID for the drawable that should be used as
     * menu item's background.
     *
     * @return an integer resource ID.
     */
    int getBackgroundRes();

    /**
     * Returns a drawable that should be used as menu item's background.
     *
     * @return a Drawable object
     */
    Drawable getBackground();

    /**
     * Returns listener attached to an item, if any.
     *
     * @return OnClickListener or null
     */
    View.OnClickListener getListener();

    /**
     * Returns item type.
     * Used to construct an appropriate view for the menu item.
     *
     * @return MenuItem type
     * @see com.alvovan.phatpad_android.paper.ItemKind
     */
    ItemKind getType();
}
