// Stand-in for Play Billing's ProductDetails: product id c, type d ("inapp" or "subs"), the
// subscription offers h, the one-time offer a() and d(), the package the product belongs to.
package V;

import java.util.List;

public final class k_2 {
    public String c, d;
    public List h;
    public g_2 oneTimeOffer;
    public String packageName = "";

    public final g_2 a() {
        return oneTimeOffer;
    }

    public final String d() {
        return packageName;
    }
}
