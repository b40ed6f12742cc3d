/*
 * Sits in the billing package to reach the package-private last client, its listener and the
 * BillingResult constructor, and reports OK with one purchase; it throws NullPointerException if
 * no client was built.
 */
package com.android.billingclient.api;

import java.util.Collections;

/** Test code alone: hands a paid purchase to the listener of the billing client built last. */
public class PaidStore {

    public static void deliver(Purchase purchase) {
        BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK);
        BillingClient.last.listener.onPurchasesUpdated(ok, Collections.singletonList(purchase));
    }
}
