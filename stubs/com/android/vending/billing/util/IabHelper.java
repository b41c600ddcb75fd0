// Stands in for the Play in-app billing helper. No store can be reached here, so it answers unpaid: setup succeeds,
// the inventory holds only what a test recorded with recordPurchase, and a purchase flow always ends in a failed result.
package com.android.vending.billing.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    /** The SKUs a test recorded as bought; nothing in the app writes here. */
    private static final Set<String> purchased = Collections.synchronizedSet(new HashSet<String>());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The key is ignored; the real helper keeps it to check each purchase's signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: records (owned true) or withdraws (owned false) a purchase of sku. */
    public static void recordPurchase(String sku, boolean owned) {
        if (owned) purchased.add(sku);
        else purchased.remove(sku);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    /** The name DrawingFragment's setup path calls startSetup by. */
    public void a(OnIabSetupFinishedListener listener) {
        startSetup(listener);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE, "No store to buy " + sku + " from."), null);
    }

    /** The flow above ends without opening a store screen, so no activity result is ever this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * There is no setup check here; the real helper throws IllegalStateException when called
     * before setup finishes.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        synchronized (purchased) {
            return new Inventory(new HashSet<String>(purchased));
        }
    }

    public void dispose() {
        // No store connection is opened, so there is nothing to release.
    }
}
