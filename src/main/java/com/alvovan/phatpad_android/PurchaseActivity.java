/*
 * Runs a single in-app purchase of the ad_off item. onCreate starts billing setup, a successful
 * setup launches the purchase flow, and the result that arrives in onActivityResult is passed to
 * the helper, which then calls onIabPurchaseFinished. A completed purchase turns ads off through
 * MainSettings, the activity finishes in every outcome, and the helper is disposed in onDestroy.
 */
package com.alvovan.phatpad_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.alvovan.phatpad_android.preference.MainSettings;

public class PurchaseActivity extends Activity implements IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener {
    private IabHelper purchaseHelper;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // The result is preset so that leaving early, for example after a failed setup, reports
        // cancellation to the caller.
        setResult(Activity.RESULT_CANCELED);

        purchaseHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");
        purchaseHelper.startSetup(this);
    }

    @Override
    public final void onIabSetupFinished(final IabResult result) {
        if (!result.isSuccess()) {
            // Oh no, there was a problem.
            Log.d("PhatPad", "Problem setting up In-app Billing: " + result);
            Toast.makeText(this, "In-app purchase failed", 5).show();
            finish();
        } else {
            Log.d("PhatPad", "In-app Billing set up" + result);

            final String sku = "ad_off";

            purchaseHelper.launchPurchaseFlow(this, sku, 123, this);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the helper never learns the purchase outcome, and
        // onIabPurchaseFinished is not called.
        purchaseHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onIabPurchaseFinished(final IabResult result, final Purchase info) {
        if (result.isFailure()) {
            Log.d("PhatPad", "Error purchasing: " + result);
        } else {
            Log.d("PhatPad", "Item purchased");
            // The ad setting is stored before the activity finishes, so it is in place for
            // whatever reads it next.
            MainSettings.setAdsDisabled(this, true);
            finish();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        if (purchaseHelper != null) purchaseHelper.dispose();
        purchaseHelper = null;
        super.onDestroy();
    }
}
