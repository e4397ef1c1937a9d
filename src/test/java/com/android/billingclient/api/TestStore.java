package com.android.billingclient.api;

/** Test code alone: makes the billing stand-in report a subscription as owned, and forgets it again. */
public final class TestStore {
    private TestStore() {
    }

    public static Purchase own(String sku, String token) throws Exception {
        Purchase purchase = new Purchase("{\"productId\":\"" + sku + "\",\"packageName\":\"com.caltavio.caltavio\","
                + "\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}", "");
        BillingClient.owned.add(purchase);
        return purchase;
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
