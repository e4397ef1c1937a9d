// Stand-in for Play Billing's BillingClient (README.md). No Play Store can be reached here: the connection
// is made, the products come from a small catalog, nothing is owned and no payment goes through. Only code among
// the tests puts a purchase into `owned`.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    /** The subscriptions on sale: id, description, price. */
    private static final String[][] CATALOG = {
            {"pyb6month", "Abbonamento semestrale senza pubblicità", "€ 9,99"},
            {"pyb12month", "Abbonamento annuale senza pubblicità", "€ 16,99"}};

    /** The user's active subscriptions. */
    static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    /** As from the real client, answers come later, on the main thread. */
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing's build throws without a listener or without enablePendingPurchases; this
         * one builds regardless and ignores the context.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup here always succeeds, and onBillingServiceDisconnected is never called.
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                for (String[] product : CATALOG) {
                    if (product[0].equals(sku) && SkuType.SUBS.equals(params.type)) {
                        details.add(new SkuDetails(new JSONObject().put("productId", product[0]).put("type", params.type)
                                .put("description", product[1]).put("price", product[2]).toString()));
                    }
                }
            }
        } catch (JSONException e) {
            main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.ERROR), null));
            return;
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        // The type is ignored: every owned purchase comes back, where Play Billing filters by
        // type.
        List<Purchase> purchases = new ArrayList<>(owned);
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        // Each owned purchase gives an empty record, where Play Billing's records carry the
        // purchase's data.
        for (Purchase ignored : owned) {
            records.add(new PurchaseHistoryRecord());
        }
        main.post(() -> responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    /** The flow opens, but no payment can be made: the listener hears that nothing was bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.BILLING_UNAVAILABLE), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }
}
