// Stand-in for Play Billing's PurchaseHistoryRecord: the purchase JSON (a) and its signature (b).
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    public final String a;
    public final String b;

    public PurchaseHistoryRecord(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
