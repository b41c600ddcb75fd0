/*
 * An abstract base for popup menu items that serves a title, icon, background drawable or
 * resource, and click listener through final getters, plus a fixed font name.
 * PopupMenuBase.createItemView reads these getters to inflate and style each row. Subclasses can
 * change only getType, which picks the row layout.
 */
package com.alvovan.phatpad_android.widget.menu.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alvovan.phatpad_android.paper.ItemKind;

/**
 * BaseMenuItem is an implementation of PopupMenuItem interface.
 * It contains all necessary methods and fields to be placed
 * into a PopupMenu.
 */
public abstract class BaseMenuItem implements PopupMenuItem {

    private String title;
    private Drawable icon;
    private Drawable background;
    private int backgroundRes;
    private View.OnClickListener listener;

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getFontName() {
        // Always the same font name for every subclass; createItemView applies it only to
        // TextStyle and Separator rows.
        return "HelveticaNeueBold";
    }

    @Override
    public final Drawable getIcon() {
        return icon;
    }

    @Override
    public final int getBackgroundRes() {
        return backgroundRes;
    }

    @Override
    public final Drawable getBackground() {
        return background;
    }

    @Override
    public final View.OnClickListener getListener() {
        return listener;
    }

    @Override
    public ItemKind getType() {
        return ItemKind.Default;
    }

}
