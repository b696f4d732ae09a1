/*
 * Immutable value for one purchased product id with its purchase token and purchase time.
 */
package app.billing.core;

import java.util.Date;

public final class PurchaseRecord {

    public final String productId;

    public final String purchaseToken;

    public final Date purchaseTime;

    public PurchaseRecord(String productId, String purchaseToken, Date purchaseTime) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }
}
