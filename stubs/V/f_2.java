// Stand-in for Play Billing's BillingResult: the response code a (0 OK, 1 user canceled, 4 item
// unavailable, 6 error, 7 already owned, -1 disconnected, -3 timeout).
package V;

public final class f_2 {
    public final int a;

    public f_2(int a) {
        this.a = a;
    }

    public static t_2 a() {
        return new t_2();
    }
}
