// Stand-in for Google Play Billing (see README).
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    /**
     * Ignored: no flag is stored.
     */
    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}
