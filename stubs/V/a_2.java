// Stand-in for two minified roles under one name: Play Billing's BillingClient.Builder (b: pending
// purchases setting, c: purchases listener; a() picks the alternative client, which the stand-in
// never does) and Play services' ListenerHolder (c: the key the listener is registered under).
package V;

import android.content.Context;
import android.os.Looper;

public final class a_2 {
    public final Context context;
    public final Object listener;
    public final Looper looper;
    public Object b, c;

    public a_2(Context context) {
        this.context = context;
        this.listener = null;
        this.looper = null;
    }

    public a_2(Object listener, Looper looper, String tag) {
        this.context = null;
        this.listener = listener;
        this.looper = looper;
        this.c = new r0.k_2(listener, tag);
    }

    public final boolean a() {
        return false;
    }
}
