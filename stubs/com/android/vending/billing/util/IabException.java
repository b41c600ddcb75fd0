// Stands in for the in-app billing helper's checked error, which queryInventory declares.
package com.android.vending.billing.util;

/**
 * Unlike the helper's own error, this one carries no IabResult to read back.
 */
public class IabException extends Exception {
}
