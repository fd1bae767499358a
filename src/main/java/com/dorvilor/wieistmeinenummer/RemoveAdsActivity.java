/*
 * Screen that sells an ad-removal subscription. onCreate binds the views, builds a BillingClient
 * with purchasesUpdatedListener, and only then starts the connection with a BillingSetupListener,
 * which later labels the plan buttons. A tap on a plan calls launchPurchaseFlow. Play reports the
 * outcome to purchasesUpdatedListener, which acknowledges eligible purchases and shows a snackbar.
 * The manage text opens the Play subscriptions page.
 */
package com.dorvilor.wieistmeinenummer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableList;

public class RemoveAdsActivity extends AppCompatActivity {

    /**
     * These fields are package-private because BillingSetupListener reads and writes them
     * directly.
     */
    BillingClient billingClient;
    Button monthlyButton;
    Button annualButton;
    ConstraintLayout plansLayout;
    ConstraintLayout progressLayout;
    /**
     * Only an OK result with a non-null list is handled, so other codes show no message. The
     * snackbar appears once per update, whatever the number of purchases.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                && (purchases != null)) {
            for (Purchase purchase : purchases) {
                acknowledgePurchase(purchase);
            }
            Snackbar.make(plansLayout, getString(R.string.purchase_registered), Snackbar.LENGTH_LONG).show();
        }
    };
    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are sent. Pending and
     * already acknowledged purchases are skipped, so repeated updates send nothing twice.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                && (!purchase.isAcknowledged()))
        {
            AcknowledgePurchaseParams ackPurchase =
                     AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
            billingClient.acknowledgePurchase(ackPurchase, acknowledgeListener);
        }
    }

    /**
     * The acknowledgement result is received but not inspected.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> { };

    /**
     * offerToken must be the offer token of one subscription offer that belongs to productDetails;
     * the flow holds exactly one product.
     */
    final void launchPurchaseFlow(String offerToken, ProductDetails productDetails) {

        // A one-element list: this flow buys a single product with the chosen offer.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =

                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build());

        BillingFlowParams billingFlowParams =

                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

        // Opens the Play purchase UI over this activity. The outcome arrives later in
        // purchasesUpdatedListener, and the returned BillingResult is not used.
        billingClient.launchBillingFlow(this, billingFlowParams);

    }

    private void openUrl(String url) {
        // An ACTION_VIEW intent with the parsed URI lets the system pick a handler such as a
        // browser or the Play Store.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        EdgeToEdge.enable(this); /* draw under status and navigation bar */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_removeads);

        // The root view is padded by the system bar insets, and the insets are returned
        // unconsumed, so content stays clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.removeads_activity), (view, windowInsets) -> {
            /* pad activity so scrollview is inside navigation safe area */
            Insets systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
            return windowInsets;
        });



        // The views are looked up before startConnection, because BillingSetupListener writes to
        // them once setup finishes.
        monthlyButton = findViewById(R.id.monthlyButton);
        annualButton = findViewById(R.id.annualButton);
        plansLayout = findViewById(R.id.plans_layout);
        progressLayout = findViewById(R.id.progressLayout);

        TextView manageTextView = findViewById(R.id.manageText);
        manageTextView.setOnClickListener(view -> {
            openUrl("https://play.google.com/store/account/subscriptions");
        });

        // The purchases listener is invoked after a purchase has been
        // made, or an existing purchase has updated.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // The connection starts last, so billingClient and every view are assigned before any
        // billing callback can run.
        billingClient.startConnection(new BillingSetupListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen and returns to the previous one.
        if (id == android.R.id.home)
        {
              finish();
              return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
