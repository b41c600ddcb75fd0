/*
 * Holds two static tables that turn an enum constant's ordinal into a fixed case number from 1 to
 * 5, so a switch over CanvasTool or ToolMode can dispatch on ints. Each entry is filled in its own
 * try, so a constant missing at runtime, which raises NoSuchFieldError, leaves its slot 0 while
 * the others are still set.
 */
package com.alvovan.phatpad_android;

import com.alvovan.phatpad_android.widget.CanvasTool;
import com.alvovan.phatpad_android.paper.ToolMode;

// Lookup tables mapping enum ordinals to switch cases
final class ToolModeSwitchMap {
	static final int[]	toolModeMap	= new int[CanvasTool.values().length];
	static final int[]	inkModeMap;

	static {
		try {
			toolModeMap[CanvasTool.pen.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			toolModeMap[CanvasTool.erase.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			toolModeMap[CanvasTool.select.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			toolModeMap[CanvasTool.scroll.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			toolModeMap[CanvasTool.presentation.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		// Sized by ToolMode's own constant count, independent of the CanvasTool table.
		inkModeMap = new int[ToolMode.values().length];
		try {
			inkModeMap[ToolMode.Ink.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			inkModeMap[ToolMode.Marquee.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			inkModeMap[ToolMode.Pan.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			inkModeMap[ToolMode.Eraser.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			inkModeMap[ToolMode.Presentation.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
	}
}
