// Stand-in for Play Billing, which no registry here serves: only what the app calls.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    /**
     * Built from a code alone, with no debug message, unlike Play Billing's.
     */
    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
