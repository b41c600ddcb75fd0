/*
 * Walks a popup's items, inflating one view per item with PopupMenuBase.createItemView. The cursor
 * is the popup's own position field, so iterators over one popup share and advance the same
 * cursor.
 */
package com.alvovan.phatpad_android.widget.menu.popup;

import java.util.Iterator;

/**
 * MenuViewIterator is a class used by PopupMenuBase to iterate over its views.
 */

final class MenuViewIterator implements Iterator {

    final PopupMenuBase adapter;

    MenuViewIterator(PopupMenuBase adapter) {
        this.adapter = adapter;
    }

    @Override
    public final Object next() {
        // Post-increment reads the item at the current position and then moves past it.
        return PopupMenuBase.createItemView(adapter.items.get(adapter.position++), adapter.context);
    }

    @Override
    public final boolean hasNext() {
        return adapter.position < adapter.items.size();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

}
