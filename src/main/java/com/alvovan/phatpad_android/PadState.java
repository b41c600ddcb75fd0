/*
 * Holds mutable pad state that every caller shares through one lazily created instance, mostly as
 * public fields that callers read and write directly. A fresh instance starts on page 0, not
 * dirty, with empty pending text.
 */
package com.alvovan.phatpad_android;

import com.actionbarsherlock.view.ActionMode;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.entity.InkEntityBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Pad state singleton
 *
 */
public final class PadState {
    public DocumentController sdkManager;
    public PadCallbacks padCallbacks;
    public boolean inkEnabled;
    public ActionMode actionMode;
    List<InkEntityBase> inkEntities = new ArrayList<InkEntityBase>();
    public Integer savedPageIndex;
    public boolean dirty;
    public String pendingText;

    private static PadState instance;

    /**
     * @return state instance
     */
    public static PadState getInstance() {
        // The instance is created on the first request and the same object is returned on every
        // later call.
        if (PadState.instance == null) {
            PadState.instance = new PadState();
        }
        return PadState.instance;
    }

    private RoboSherlockFragment fragment;

    private PadState() {
        savedPageIndex = 0;
        dirty = false;
        pendingText = "";
    }

    /**
    * @return true if ink is disabled or the SDK manager reports a next page
    */
    public static boolean isSaveAllowed() {
        // When ink is enabled this consults sdkManager, which must already be set. With ink
        // disabled it returns true without touching sdkManager.
        return !PadState.getInstance().inkEnabled || PadState.getInstance().sdkManager.hasNextPage();
    }

    public final RoboSherlockFragment getFragment() {
        return fragment;
    }

    public final void setFragment(final RoboSherlockFragment f) {
        this.fragment = f;
    }

}
