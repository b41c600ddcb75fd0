/*
 * Copies a collection into a list and walks it from the last element to the first. The object is
 * its own iterator and its index is never reset, so it can be traversed only once.
 */
package com.alvovan.phatpad_android.tool3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ReverseIterable<Entity> implements Iterable<Entity>,
        Iterator<Entity> {

    public ReverseIterable(SelectionController selectionController,
            Collection collection) {
        controller = selectionController;
        this.items = new ArrayList<Entity>(collection);
        // An empty collection gives an index of -1, so hasNext is false at once.
        this.index = collection.size() - 1;
    }
    
    public final Iterator<Entity> iterator() {
        return this;
    }

    public final boolean hasNext() {
        return index >= 0;
    }

    public final Entity next() {
        return items.get(index--);
    }

    public final void remove() {
        throw new UnsupportedOperationException();
    }

    final SelectionController controller;
    private final ArrayList<Entity> items;
    private int index;
}
