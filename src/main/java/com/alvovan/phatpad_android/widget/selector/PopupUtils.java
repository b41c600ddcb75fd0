package com.alvovan.phatpad_android.widget.selector;

import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.selection.EntityActionMenu;
import com.alvovan.phatpad_android.widget.selection.InkSelectionMenu;
import com.alvovan.phatpad_android.widget.selection.StrokesActionMenu;
import com.alvovan.phatpad_android.widget.selection.TextActionMenu;

/**
 * Process-wide holder for the four selection menus bound to one InkView; init must run before
 * getInstance.
 */
public final class PopupUtils {
    private final EntityActionMenu listPopup;
    private final StrokesActionMenu tipPopup;
    private final TextActionMenu anchorPopup;
    private final InkSelectionMenu dropdownPopup;

    /**
     * All four menus are built together, so they always share the same ink view and callbacks.
     */
    private PopupUtils(final InkView ink, final PadCallbacks padCallbacks) {
        anchorPopup = new TextActionMenu(ink);
        tipPopup    = new StrokesActionMenu(ink, padCallbacks);
        listPopup   = new EntityActionMenu(ink, padCallbacks);
        dropdownPopup = new InkSelectionMenu(ink, padCallbacks);
    }

    /**
     * Get list popup dialog window
     * @return {@link EntityActionMenu}
     */
    public final EntityActionMenu getListPopup() {
        return listPopup;
    }

    /**
     * Get action popup dialog window
     * @return {@link StrokesActionMenu}
     */
    public final StrokesActionMenu getTipPopup() {
        return tipPopup;
    }

    /**
     * Get anchor dropdown menu
     * @return {@link TextActionMenu}
     */
    public final TextActionMenu getAnchorPopup() {
        return anchorPopup;
    }

    /**
     * Get ink selection menu
     * @return {@link InkSelectionMenu}
     */
    public final InkSelectionMenu getDropdownPopup() {
        return dropdownPopup;
    }


    private static PopupUtils instance;

    public static PopupUtils getInstance() {
        // The static field is read once, so the null check and the return see the same object.
        final PopupUtils current = instance;
        if (current == null)
            throw new NullPointerException("Unable to get instance: PopupUtils does not initialized");
        return current;
    }

    /**
     * Each call replaces the instance with new menus. Menus fetched earlier stay bound to the old
     * ink view. padCallbacks is passed on unchecked.
     */
    public static void init(final InkView ink, final PadCallbacks padCallbacks) {
        if (ink == null)
            throw new NullPointerException("Unable to init PopupUtils: InkView is null");
        instance = new PopupUtils(ink, padCallbacks);
    }
}
