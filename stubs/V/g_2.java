// Stand-in for Play Billing's one-time purchase offer: price in micros (a), formatted price (b),
// offer token (c).
package V;

public final class g_2 {
    public long a;
    public String b, c;
}
