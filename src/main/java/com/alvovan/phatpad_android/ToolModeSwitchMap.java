package com.alvovan.phatpad_android;

import com.alvovan.phatpad_android.common.InkMode;
import com.alvovan.phatpad_android.paper.ToolMode;

// Lookup tables mapping enum ordinals to switch cases
final class ToolModeSwitchMap {
	/**
	 * Maps each enum ordinal to a fixed case number from 1 to 5. Any constant not listed keeps 0.
	 */
	static final int[]	toolModeMap	= new int[ToolMode.values().length];
	static final int[]	inkModeMap;

	static {
		try {
			// Each entry catches NoSuchFieldError, so a missing constant leaves only its own slot
			// at 0 and does not fail class setup.
			toolModeMap[ToolMode.pen.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			toolModeMap[ToolMode.erase.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			toolModeMap[ToolMode.select.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			toolModeMap[ToolMode.scroll.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			toolModeMap[ToolMode.presentation.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		inkModeMap = new int[InkMode.values().length];
		try {
			inkModeMap[InkMode.Ink.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			inkModeMap[InkMode.Marquee.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			inkModeMap[InkMode.Pan.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			inkModeMap[InkMode.Eraser.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			inkModeMap[InkMode.Presentation.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
	}
}
