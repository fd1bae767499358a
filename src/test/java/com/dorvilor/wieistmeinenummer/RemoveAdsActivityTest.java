/*
 * Drives RemoveAdsActivity under Robolectric and checks its screen against what the static
 * catalogue and storeResponseCode on BillingClient make the store answer. fillStore resets that
 * shared static state before every test, so each test starts with the one remove_ads subscription
 * and an OK store. A test that needs other answers changes them before calling open(), because the
 * plans are already shown or hidden when open() returns. Assertions read the activity's own fields
 * and the client's recorded launches and acknowledgements. Snackbars are read only after the main
 * looper is idled.
 */
package com.dorvilor.wieistmeinenummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    /**
     * Three base plans with one formatted price each; the monthly and annual prices are what the
     * plan buttons must show, and the monthly offer token is what a click must launch.
     */
    private final ProductDetails removeAds = new ProductDetails("remove_ads", "subs", List.of(
            new SubscriptionOfferDetails("remove-ads-monthly", "monthly-offer", "1,99 €"),
            new SubscriptionOfferDetails("remove-ads-annual", "annual-offer", "19,99 €"),
            new SubscriptionOfferDetails("remove-ads-weekly", "weekly-offer", "0,99 €")));

    @Before
    public void fillStore() {
        // catalogue is static, so without clearing it, products added by an earlier test would
        // stay and be matched again.
        BillingClient.catalogue.clear();
        BillingClient.catalogue.add(removeAds);
        // Also static: loadsMonthlyAndAnnualPlansButNotOnStoreError leaves it at ERROR, which
        // would hide the plans in every later test.
        BillingClient.storeResponseCode = BillingResponseCode.OK;
    }

    private static RemoveAdsActivity open() {
        // setup() takes the activity through create, start and resume; callers treat the product
        // query as answered once this returns.
        return Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
    }

    private static void assertPlansShown(boolean shown, RemoveAdsActivity activity) {
        // Shown means plans VISIBLE with progress INVISIBLE; hidden means plans GONE with progress
        // VISIBLE.
        assertEquals(shown ? View.VISIBLE : View.GONE, activity.plansLayout.getVisibility());
        assertEquals(shown ? View.INVISIBLE : View.VISIBLE, activity.progressLayout.getVisibility());
    }

    private static TextView snackbarText(RemoveAdsActivity activity) {
        // A snackbar appears through work queued on the main looper, so the looper is drained
        // first; a null result means no snackbar was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void showsProgressUntilPlansLoadAndPadsForSystemBars() {
        // With an empty catalogue no product comes back, so the activity must stay on the progress
        // view.
        BillingClient.catalogue.clear();
        RemoveAdsActivity activity = open();
        assertPlansShown(false, activity);

        View root = activity.findViewById(R.id.removeads_activity);
        // Distinct insets 1, 2, 3, 4 for left, top, right and bottom show that each padding side
        // is taken from the matching inset.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertEquals(List.of(1, 2, 3, 4), List.of(root.getPaddingLeft(), root.getPaddingTop(),
                root.getPaddingRight(), root.getPaddingBottom()));
    }

    @Test
    public void manageTextOpensPlaySubscriptions() {
        RemoveAdsActivity activity = open();
        activity.findViewById(R.id.manageText).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", started.getDataString());
    }

    @Test
    public void upArrowFinishes() {
        RemoveAdsActivity activity = open();
        // android.R.id.home is the item id that the action bar's up arrow reports.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadsMonthlyAndAnnualPlansButNotOnStoreError() {
        RemoveAdsActivity activity = open();
        // Each label is the offer's formatted price plus a period suffix, e.g. monthly 1,99 €
        // gives "1,99 € pro Monat".
        assertEquals("1,99 € pro Monat", activity.monthlyButton.getText().toString());
        assertEquals("19,99 € pro Jahr", activity.annualButton.getText().toString());
        assertPlansShown(true, activity);

        // Set after the first activity has loaded, so only the second open() sees the failed
        // query.
        BillingClient.storeResponseCode = BillingResponseCode.ERROR;
        assertPlansShown(false, open());
    }

    @Test
    public void monthlyButtonLaunchesMonthlyOfferUnpaid() {
        RemoveAdsActivity activity = open();
        // The client records the product and offer token, then reports USER_CANCELED, so no
        // snackbar is expected.
        activity.monthlyButton.performClick();

        assertEquals("monthly-offer", activity.billingClient.launchedOfferToken);
        assertEquals(removeAds, activity.billingClient.launchedProduct);
        assertNull(snackbarText(activity));
    }

    @Test
    public void purchaseUpdateAcknowledgesOnlyNewPurchases() {
        RemoveAdsActivity activity = open();
        BillingClient client = activity.billingClient;
        // A new purchase, a pending one and one already acknowledged: only "new" qualifies for
        // acknowledgement.
        List<Purchase> purchases = List.of(new Purchase("new", Purchase.PurchaseState.PURCHASED, false),
                new Purchase("pending", Purchase.PurchaseState.PENDING, false),
                new Purchase("old", Purchase.PurchaseState.PURCHASED, true));

        // A non-OK result must be ignored even when it carries purchases.
        client.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), purchases);
        assertEquals(List.of(), client.acknowledgedTokens);
        assertNull(snackbarText(activity));

        client.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
        assertEquals(List.of("new"), client.acknowledgedTokens);
        assertEquals("Kauf registriert", snackbarText(activity).getText().toString());
    }
}
