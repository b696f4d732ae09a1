// Stand-in for Play Billing's alternative BillingClient implementation; the stand-in builder never
// chooses it, and it answers like V.b.
package V;

import android.content.Context;

public final class w_2 extends b {
    public w_2(Object pendingPurchases, Context context, BillingListener listener) {
        super(pendingPurchases, context, listener);
    }

    public w_2(Object pendingPurchases, Context context) {
        super(pendingPurchases, context);
    }
}
