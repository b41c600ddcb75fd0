/*
 * Tests the two paths to removing ads. On the settings screen, the disable_ads preference starts
 * PurchaseActivity, which finishes at once here and leaves ads on. In the drawing app, a recorded
 * ad_off purchase is found by the billing check on the next resume, and the ad view is hidden.
 * waitForAdCheck polls because that check runs on its own thread and reports back through the main
 * looper.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.alvovan.phatpad_android.preference.MainSettings;
import com.android.vending.billing.util.IabHelper;

@RunWith(AppTestRunner.class)
public class AdRemovalTest {

    @Test
    public void removeAdsPurchaseEndsUnpaidAndLeavesAdsOn() {
        ActivityController<MainSettings> controller = Robolectric.buildActivity(MainSettings.class).setup();
        MainSettings settings = controller.get();
        Preference disableAds = settings.findPreference("disable_ads");
        // Calls the preference's click listener directly rather than simulating a tap.
        disableAds.getOnPreferenceClickListener().onPreferenceClick(disableAds);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());

        // Only create runs, with the started intent, which is enough for the activity to finish
        // itself.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).create().get();
        assertTrue(purchase.isFinishing());
        assertFalse(MainSettings.areAdsDisabled(settings));
        // A pause and resume makes the screen check the purchase state again; with no purchase,
        // disable_ads must still be listed.
        controller.pause().resume();
        assertNotNull(settings.findPreference("disable_ads"));
    }

    @Test
    public void recordedAdOffPurchaseHidesTheAdView() throws InterruptedException {
        ActivityController<DrawingActivity> app = AppLauncher.start(AppLauncher.emptySdcard());
        DrawingFragment fragment = DrawingFragment.instance;
        // The first layout set up billing, whose purchase check runs on a thread of its own.
        assertNotNull(fragment.iabHelper);
        waitForAdCheck(fragment);
        assertEquals(View.VISIBLE, fragment.adView.getVisibility());
        // Records ad_off as bought; the finally block clears the record so later tests start
        // without it.
        IabHelper.recordPurchase("ad_off", true);
        try {
            app.pause().resume();
            waitForAdCheck(fragment);
            assertEquals(View.GONE, fragment.adView.getVisibility());
            assertTrue(MainSettings.areAdsDisabled(app.get()));
        } finally {
            IabHelper.recordPurchase("ad_off", false);
        }
    }

    private static void waitForAdCheck(DrawingFragment fragment) throws InterruptedException {
        // At most 25 rounds of 20 ms, about half a second, stopping as soon as the ad view is no
        // longer visible. At the first call the view stays visible, so the loop runs its full
        // length.
        for (int i = 0; i < 25 && fragment.adView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            // Runs the work posted to the main thread, where the check's result is applied.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
