package app.request;

import java.util.List;

/**
 * The result of one BillingFlow operation: status 1 ok, 2 cancelled by the user, 3 store error
 * (with errorMessage). A price query gives products (ProductPriceInfo), a purchase or restore gives
 * purchases (PurchaseRecord).
 */
public final class RequestQueue {
    public int status;
    public String errorMessage;
    public List products;
    public List purchases;

    public RequestQueue() {
    }

    public RequestQueue(List purchases) {
        this.status = 1;
        this.purchases = purchases;
    }

    public RequestQueue(int status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
    }
}
