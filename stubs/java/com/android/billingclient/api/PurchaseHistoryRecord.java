// Stand-in for Play Billing's PurchaseHistoryRecord (README.md).
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
