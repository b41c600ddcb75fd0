package com.alvovan.phatpad_android.widget.menu.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.paper.ItemKind;
import com.alvovan.phatpad_android.util.FontCache;
import com.alvovan.phatpad_android.widget.common.CheckBoxYesNo;
import com.alvovan.phatpad_android.widget.common.ItemIterable;
import com.alvovan.phatpad_android.widget.common.StrokedPaintDrawable;
import com.alvovan.phatpad_android.widget.menu.model.PopupMenuItem;
import com.alvovan.phatpad_android.widget.popup.checkbox.CheckBoxItem;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * PopupMenuBase is an iterable class, inherited by different dialog and popup
 * implementations.
 */
public abstract class PopupMenuBase implements ItemIterable {

    final Context context;
    /**
     * A list of PopupMenuItem items to be used for view creation for a popup menu.
     */
    LinkedList<PopupMenuItem> items;

    /**
     * Shared by all popups and taken from the context of the first instance constructed.
     */
    static LayoutInflater inflater;

    /**
     * @param context current context
     */
    PopupMenuBase(Context context) {
        this.context = context;
        // Only the first instance fills the shared inflater; later instances reuse it whatever
        // their context.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Current position in the menu -- to be used by the iterator
     */
    int position = 0;

    /**
     * Returns an iterator that builds a view for each menu item in turn.
     *
     * @return iterator over the item views
     */
    @Override
    public Iterator<View> iterator() {
        // The iterator advances the shared position field, which this class never resets, so a
        // second iterator continues where the first one stopped.
        return new MenuViewIterator(this);
    }

    /**
     * This method constructs views for the popup menu.
     * This is a utility method; views can in theory be constructed separately;
     * this method just makes sure all types of views can be constructed consistently.
     * <p/>
     * The code is not super-clean since all possible types of views are constructed
     *
     * @param item    the menu item to build a view for
     * @param context context used to load background resources
     * @return the inflated and configured view
     */
    static View createItemView(final PopupMenuItem item, final Context context) {

        // Kinds not listed in the switch, such as Document, leave resourceId at 0.
        int resourceId = 0;
        final String title = item.getTitle();
        final Drawable icon = item.getIcon();
        final View.OnClickListener listener = item.getListener();

        switch (item.getType()) {
            case Checkbox:
                resourceId = R.layout.toolbar_popup_checkbox_menu_item;
                break;
            case PenColor:
                resourceId = R.layout.toolbar_popup_pen_color_menu_item;
                break;
            case TextStyle:
                resourceId = R.layout.toolbar_popup_text_style_menu_item;
                break;
            case MenuItem:
            case Default:
                resourceId = R.layout.toolbar_popup_default_menu_item;
                break;
            // Separators reuse the text-style layout; the title shadow below is what sets them
            // apart.
            case Separator:
                resourceId = R.layout.toolbar_popup_text_style_menu_item;
        }

        // Inflated without a parent, so layout params on the layout's root are not applied.
        View view = inflater.inflate(resourceId, null);
        // A background drawable wins over a resource ID. A resource ID of 0 or less means none.
        if (item.getBackground() != null)
            view.setBackgroundDrawable(item.getBackground());
        else if (item.getBackgroundRes() > 0)
            view.setBackgroundResource(item.getBackgroundRes());

        TextView titleView = (TextView) view.findViewById(R.id.title);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);

        // separators get a black shadow under the title
        if (item.getType() == ItemKind.Separator)
            titleView.setShadowLayer(1.0F, 1.0F, 1.0F, Color.BLACK);

        if (icon != null && item.getType() != ItemKind.MenuItem) {
            iconView.setImageDrawable(icon);
        }

        // Checkbox items must be CheckBoxItem instances, or the casts below throw
        // ClassCastException. The listener goes on the checkbox, not the row.
        if (item.getType() == ItemKind.Checkbox) {
            CheckBoxYesNo checkBox = (CheckBoxYesNo) view.findViewById(R.id.checkbox);
            ((CheckBoxItem) item).setCheckBox(checkBox);
            checkBox.setChecked(((CheckBoxItem) item).isChecked());
            checkBox.setOnClickListener(listener);
        }

        if (title != null && titleView != null) {
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            if (item.getType() == ItemKind.TextStyle
                    || item.getType() == ItemKind.Separator) {
                titleView.setTextColor(Color.BLACK);
                titleView.setTypeface(FontCache.getTypeface(item.getFontName()));
                if (item.getType() != ItemKind.Checkbox) {
                    // StateListDrawable uses the first entry that matches. The focused and pressed
                    // entries, which are gray-stroked copies of a StrokedPaintDrawable, must
                    // therefore come before the not-pressed entry.
                    StateListDrawable states = new StateListDrawable();
                    try {
                        if (item.getBackground() != null) {
                            Drawable bgDrawable = item.getBackground();
                            if (bgDrawable instanceof StrokedPaintDrawable) {
                                states.addState(new int[]{android.R.attr.state_focused}, new StrokedPaintDrawable((StrokedPaintDrawable) bgDrawable, Color.argb(0xFF, 0x8A, 0x8A, 0x8A)));
                                states.addState(new int[]{android.R.attr.state_pressed}, new StrokedPaintDrawable((StrokedPaintDrawable) bgDrawable, Color.argb(0xFF, 0x8A, 0x8A, 0x8A)));
                            }
                            states.addState(new int[]{-android.R.attr.state_pressed}, bgDrawable);
                        }

                        // A second not-pressed entry never matches when a drawable background was
                        // added first, so the resource shows only without one.
                        if (item.getBackgroundRes() > 0) {
                            Drawable drawable = context.getResources().getDrawable(item.getBackgroundRes());
                            states.addState(new int[]{-android.R.attr.state_pressed}, drawable);
                        }

                    } catch (Resources.NotFoundException e) {
                        PopupMenuBase.class.getSimpleName();
                        e.getMessage();
                        // error occurred while loading a drawable
                    }
                    // With only a resource ID, the state list is not applied and the plain
                    // resource set earlier stays as the background.
                    if (item.getBackground() != null)
                        view.setBackgroundDrawable(states);
                }
            }
        }

        // Checkbox rows already had the listener attached to their checkbox.
        if (listener != null && item.getType() != ItemKind.Checkbox)
            view.setOnClickListener(listener);

        return view;
    }

}
