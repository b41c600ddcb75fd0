// Stands in for the in-app billing helper's inventory: the SKUs owned when IabHelper.queryInventory was called.
package com.android.vending.billing.util;

import java.util.Set;

public class Inventory {
    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = owned;
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }
}
