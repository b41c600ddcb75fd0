// Stands in for the Play licence checker. The app only keeps one and calls onDestroy; this stand-in has no check that
// could report a licence, so nothing here can pass as licensed.
package com.google.android.vending.licensing;

public class LicenseChecker {
    public void onDestroy() {
        // No connection to a licence server is ever opened, so there is nothing to release.
    }
}
