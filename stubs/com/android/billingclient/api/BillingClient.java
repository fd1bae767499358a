// Stand-in for Google Play Billing (see README): it plays the store, and nothing is ever paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** The products on sale, as Play Console holds them. */
    public static final List<ProductDetails> catalogue = new ArrayList<>();
    public static int storeResponseCode = BillingResponseCode.OK;

    public PurchasesUpdatedListener purchasesUpdatedListener;
    public ProductDetails launchedProduct;
    public String launchedOfferToken;
    public final List<String> acknowledgedTokens = new ArrayList<>();

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    /** The client is its own builder. */
    public static BillingClient newBuilder(Context context) {
        // Ignores the context and returns the client itself, not a separate Builder as in the
        // library.
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports OK at once, where the library connects to Play asynchronously.
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (storeResponseCode != BillingResponseCode.OK) {
            listener.onProductDetailsResponse(new BillingResult(storeResponseCode), found);
            return;
        }
        for (ProductDetails product : catalogue) {
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                if (wanted.productId.equals(product.productId) && wanted.productType.equals(product.productType)) {
                    found.add(product);
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /** Records the plan asked for, then reports that the user cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedProduct = params.productDetailsParamsList.get(0).productDetails;
        launchedOfferToken = params.productDetailsParamsList.get(0).offerToken;
        BillingResult cancelled = new BillingResult(BillingResponseCode.USER_CANCELED);
        // No purchase screen appears; the listener gets USER_CANCELED and a null list before this
        // returns.
        purchasesUpdatedListener.onPurchasesUpdated(cancelled, null);
        return cancelled;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledgedTokens.add(params.purchaseToken);
        // Acknowledges without contacting Play.
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }
}
