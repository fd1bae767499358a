/*
 * Connects billing setup to the purchase screen. Once setup reports OK, it queries the
 * "remove_ads" subscription, and for each base plan it reads a price and fills in the monthly or
 * annual button on the activity. Each button is wired to the activity's launchPurchaseFlow with
 * that plan's offer token and product details. It reads and writes the activity's package-visible
 * fields, so the activity must assign them before startConnection. Every view change is posted
 * through runOnUiThread rather than made directly in the billing callbacks.
 */
package com.dorvilor.wieistmeinenummer;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.google.common.collect.ImmutableList;

class BillingSetupListener implements BillingClientStateListener {

    /**
     * The activity that supplies billingClient and whose buttons and layouts this listener fills
     * in. It is set once in the constructor.
     */
    final RemoveAdsActivity activity;

    BillingSetupListener(RemoveAdsActivity activity) {
        this.activity = activity;
    }

    /*
     * SetupFinished method is called when the setup process is complete.
     */
    @Override
    public void onBillingSetupFinished(final BillingResult setupResult) {

        // Any other setup result does nothing here. No query is made and the progress layout stays
        // visible.
        if (setupResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            /*
             * The billing client is ready. You can query purchases here.
             *
             */
            QueryProductDetailsParams productDetailsQuery =

                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("remove_ads")
                                                    .setProductType("subs")
                                                    .build()))
                            .build();


            // Asks for one product, id "remove_ads" of type "subs". The matching ProductDetails
            // arrive in this callback, not as a return value.
            activity.billingClient.queryProductDetailsAsync(productDetailsQuery, (billingResult, productDetails) -> {

                        // Only an OK result is processed. Any other code is just printed in the
                        // else branch.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            /*
                             * this expects only one subscribable product, REMOVE_ADS id
                             */
                            for (ProductDetails productDetailObj : productDetails) {

                                // Products without subscription offers are skipped, so only
                                // subscription plans can produce buttons.
                                if (productDetailObj.getSubscriptionOfferDetails() != null) {
                                    /*
                                     * One product can have many subscription plans.
                                     * Only the monthly and the annual plan are shown here.
                                     */
                                    for (final ProductDetails.SubscriptionOfferDetails subPlan : productDetailObj.getSubscriptionOfferDetails()) {

                                        // Takes the formatted price, with its currency symbol, of
                                        // the first pricing phase of this offer.
                                        String formattedPrice =
                                                subPlan
                                                        .getPricingPhases()
                                                        .getPricingPhaseList()
                                                        .get(0)
                                                        .getFormattedPrice();

                                        // The base plan id must match exactly. Only these two ids
                                        // are mapped to buttons.
                                        if (subPlan.getBasePlanId().equals("remove-ads-monthly"))
                                        {
                                            // Button text and listeners are changed on the UI
                                            // thread rather than directly inside the billing
                                            // callback.
                                            activity.runOnUiThread(() ->
                                            {
                                                // The price is joined with the localized suffix. For
                                                // example, a price of "1,99 €" and a per_month text
                                                // of "pro Monat" give "1,99 € pro Monat".
                                                activity.monthlyButton.setText(String.format("%s " + activity.getString(R.string.per_month), formattedPrice));
                                                // The lambda captures this plan's offer token and
                                                // product, so a tap buys exactly the plan that set
                                                // the label.
                                                activity.monthlyButton.setOnClickListener(view -> activity.launchPurchaseFlow(subPlan.getOfferToken(), productDetailObj));
                                            });
                                        }
                                        else if (subPlan.getBasePlanId().equals("remove-ads-annual"))
                                        {
                                            activity.runOnUiThread(() ->
                                            {
                                                activity.annualButton.setText(String.format("%s " + activity.getString(R.string.per_year), formattedPrice));
                                                activity.annualButton.setOnClickListener(view -> activity.launchPurchaseFlow(subPlan.getOfferToken(), productDetailObj));
                                            });
                                        }
                                        else
                                        {
                                            // Offers with any other base plan id get no button.
                                            // Their id is only printed.
                                            System.out.println("BILLING: unbekannte ID: " +  subPlan.getBasePlanId());
                                        }

                                        // Runs for every offer, whatever the id, so the plans
                                        // become visible and the progress view hidden as soon as
                                        // the first offer is handled.
                                        activity.runOnUiThread(() ->
                                        {
                                            activity.plansLayout.setVisibility(View.VISIBLE);
                                            activity.progressLayout.setVisibility(View.INVISIBLE);
                                        });

                                    }
                                }
                            }
                        }
                        else
                        {
                            // On a failed query the plans stay hidden and the progress layout
                            // stays shown.
                            System.out.println("BILLING: billingResult: " + billingResult);
                        }
                    }
            );
        }
    }

    /*
     * This method is called when the billing client is disconnected.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

}
