// Stand-in for Play Billing's pricing phase: price in micros (a), formatted price (b), recurrence
// mode (c).
package V;

public final class h_2 {
    public long a;
    public String b;
    public int c;
}
