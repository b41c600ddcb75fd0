// Stands in for the in-app billing helper's purchase record. The billing stand-in never completes a purchase, so
// none is ever made; the app only names the type.
package com.android.vending.billing.util;

public class Purchase {
}
