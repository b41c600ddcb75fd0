/*
 * Gives TabHost a fresh blank View for each tab, built from the stored Context; the tag is
 * ignored, so every tab's content is the same.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * The page tabs are only a strip: the canvas lies outside the tab content, so every tab gets an
 * empty view.
 */
final class PageTabContentFactory implements TabHost.TabContentFactory {
	final Context	context;

	PageTabContentFactory(Context context) {
		this.context = context;
	}

	@Override
	public final View createTabContent(String tag) {
		return new View(context);
	}
}
