package app.billing.core;

/**
 * Marks the receiver of a BillingFlow's results; BillingFlow hands each result to
 * ProductStoreHandler.handleStoreResult.
 */
public interface StoreListener {
}
