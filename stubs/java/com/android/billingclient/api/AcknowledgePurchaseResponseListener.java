// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (README.md).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
