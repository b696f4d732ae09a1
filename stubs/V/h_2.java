// Stand-in for Play Billing's pricing phase: price in micros (a), currency code (b, ISO 4217, kept
// by the app as the product's currencyCode), recurrence mode (c).
package V;

public final class h_2 {
    public long a;
    public String b;
    public int c;
}
