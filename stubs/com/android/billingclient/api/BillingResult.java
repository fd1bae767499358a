// Stand-in for Google Play Billing (see README).
package com.android.billingclient.api;

public final class BillingResult {

    /**
     * Lacks the library's debug message.
     */
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + "}";
    }
}
