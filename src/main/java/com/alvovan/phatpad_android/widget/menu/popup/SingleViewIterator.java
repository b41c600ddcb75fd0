package com.alvovan.phatpad_android.widget.menu.popup;

import java.util.Iterator;

/**
 * SingleViewIterator is an iterator class used by popup dialogs,
 * which have only one view to iterate through.
 */
final class SingleViewIterator implements Iterator {
    final ColorPickerPopup popup;

    SingleViewIterator(ColorPickerPopup popup) {
        this.popup = popup;
    }

    @Override
    public final Object next() {
        // After this, hasNext is false for every iterator of this popup, so the view is handed out
        // once per popup.
        popup.position++;
        return popup.dialogView;
    }

    @Override
    public final boolean hasNext() {
        return popup.position <= 0;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
