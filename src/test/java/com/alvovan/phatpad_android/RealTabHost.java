/*
 * Empty Robolectric shadows for TabHost and its TabSpec, named in robolectric.properties, so their
 * real framework code runs in tests in place of Robolectric's own shadows.
 */
package com.alvovan.phatpad_android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix (robolectric.properties): Robolectric's own TabHost shadows find the TabWidget before
 * setup() runs and keep tab indicators to themselves, which a device never does. These empty
 * shadows replace them, so TabHost and its TabSpec run as they are.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
