// Stand-in for Google Play Billing (see README).
package com.android.billingclient.api;

public final class Purchase {

    /**
     * Omits the library's UNSPECIFIED_STATE, which is 0.
     */
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    public Purchase(String purchaseToken, int purchaseState, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
