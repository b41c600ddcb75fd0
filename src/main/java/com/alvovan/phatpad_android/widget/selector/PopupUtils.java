/*
 * Holds a single static set of four selection and action menus, all built from the same InkView
 * and callbacks. init must run before getInstance, which throws NullPointerException until then.
 * Each init call builds a fresh set and replaces the previous instance. Until the next init, the
 * getters return the menus created by the last init, so every caller shares the same menu objects.
 */
package com.alvovan.phatpad_android.widget.selector;

import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.selection.EntityActionMenu;
import com.alvovan.phatpad_android.widget.selection.InkSelectionMenu;
import com.alvovan.phatpad_android.widget.selection.StrokesActionMenu;
import com.alvovan.phatpad_android.widget.selection.TextActionMenu;

public final class PopupUtils {
    private final EntityActionMenu entityActionMenu;
    private final StrokesActionMenu strokesActionMenu;
    private final TextActionMenu textActionMenu;
    private final InkSelectionMenu inkSelectionMenu;

    /**
     * Private, so instances are made only through init. The text menu gets only the InkView, while
     * the other three also get the callbacks.
     */
    private PopupUtils(final InkView ink, final PadCallbacks padCallbacks) {
        textActionMenu = new TextActionMenu(ink);
        strokesActionMenu = new StrokesActionMenu(ink, padCallbacks);
        entityActionMenu = new EntityActionMenu(ink, padCallbacks);
        inkSelectionMenu = new InkSelectionMenu(ink, padCallbacks);
    }

    /**
     * Get entity action menu
     * @return {@link EntityActionMenu}
     */
    public final EntityActionMenu getEntityActionMenu() {
        return entityActionMenu;
    }

    /**
     * Get strokes action menu
     * @return {@link StrokesActionMenu}
     */
    public final StrokesActionMenu getStrokesActionMenu() {
        return strokesActionMenu;
    }

    /**
     * Get text action menu
     * @return {@link TextActionMenu}
     */
    public final TextActionMenu getTextActionMenu() {
        return textActionMenu;
    }

    /**
     * Get ink selection menu
     * @return {@link InkSelectionMenu}
     */
    public final InkSelectionMenu getInkSelectionMenu() {
        return inkSelectionMenu;
    }


    private static PopupUtils instance;

    public static PopupUtils getInstance() {
        // Reads the static field once into a local, so the null check and the return see the same
        // value.
        final PopupUtils current = instance;
        if (current == null)
            throw new NullPointerException("Unable to get instance: PopupUtils does not initialized");
        return current;
    }

    public static void init(final InkView ink, final PadCallbacks padCallbacks) {
        if (ink == null)
            throw new NullPointerException("Unable to init PopupUtils: InkView is null");
        instance = new PopupUtils(ink, padCallbacks);
    }
}
