// Stand-in for Play Billing's BillingResult.Builder.
package V;

public final class t_2 {
    public int a;

    public final f_2 a() {
        return new f_2(a);
    }
}
