/*
 * Holds one product's id, parsed price amount and display price string.
 */
package app.billing.core;

public final class ProductPriceInfo {
    public String productId;
    public double priceAmount;
    public String formattedPrice;
}
