/*
 * Sorting canvas entities with this comparator puts lower stored z-orders first. Equal z-orders
 * compare as 0, and Integer.compare cannot overflow the way a subtraction could.
 */
package com.alvovan.phatpad.sdk;

import com.alvovan.phatpad_android.entity.CanvasEntity;

import java.util.Comparator;

/**
 * Orders entities by ascending stored z-order. The stored value is used because freshly loaded
 * entities are not children of the view yet.
 */
class EntityOrderComparator implements Comparator<CanvasEntity> {

    @Override
    public int compare(CanvasEntity a, CanvasEntity b) {
        return Integer.compare(a.getZOrder(false), b.getZOrder(false));
    }
}
