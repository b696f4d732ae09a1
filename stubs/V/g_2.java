// Stand-in for Play Billing's one-time purchase offer: price in micros (a), currency code (b, the
// ISO 4217 code that the app keeps as the product's currencyCode), offer token (c).
package V;

public final class g_2 {
    public long a;
    public String b, c;
}
