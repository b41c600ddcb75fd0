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
        disableAds.getOnPreferenceClickListener().onPreferenceClick(disableAds);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());

        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).create().get();
        assertTrue(purchase.isFinishing());
        assertFalse(MainSettings.areAdsDisabled(settings));
        controller.pause().resume();
        assertNotNull(settings.findPreference("disable_ads"));
    }

    @Test
    public void recordedAdOffPurchaseHidesTheAdView() {
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DrawingFragment fragment = DrawingFragment.instance;
        assertEquals(View.VISIBLE, fragment.adView.getVisibility());
        IabHelper.recordPurchase("ad_off", true);
        try {
            // The helper IabSetupLayoutListener builds after the first layout.
            fragment.iabHelper = new IabHelper(activity, "key");
            new c$1(fragment).run();
            assertEquals(View.GONE, fragment.adView.getVisibility());
            assertTrue(MainSettings.areAdsDisabled(activity));
        } finally {
            IabHelper.recordPurchase("ad_off", false);
        }
    }
}
