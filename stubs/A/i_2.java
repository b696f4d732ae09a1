// Stand-in for a minified Play services call that registers a Wear listener (kind 4 capability,
// 5 message) under its listener holder and intent filters. No Play services process runs here, so
// the registration is only kept by the client stand-in (q0.f_2.b).
package A;

import android.content.IntentFilter;

public final class i_2 {
    public final Object listener;
    public final V.a_2 holder;
    public final IntentFilter[] filters;
    public final int kind;

    public i_2(Object listener, V.a_2 holder, IntentFilter[] filters, int kind) {
        this.listener = listener;
        this.holder = holder;
        this.filters = filters;
        this.kind = kind;
    }
}
