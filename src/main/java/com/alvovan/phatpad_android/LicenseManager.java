/*
 * Keeps a license checker reference and a public enabled flag; finalize releases the checker when
 * the object is collected.
 */
package com.alvovan.phatpad_android;

import com.google.android.vending.licensing.LicenseChecker;

public final class LicenseManager {
    public static boolean enabled = true;
    private LicenseChecker licenseChecker;
    private static final byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public void finalize() {
        // Any exception from onDestroy is dropped, because there is no caller to report it to
        // during finalization.
        if (licenseChecker != null) {
            try {
                licenseChecker.onDestroy();
            } catch (Exception e) {
                // ignored on cleanup
            }
        }
    }
}
