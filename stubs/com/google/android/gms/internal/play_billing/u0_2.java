// Stand-in for a minified Play Billing runnable (kind 21: hands a result to its holder on the
// handler's thread). Nothing in the app posts one with a holder to answer.
package com.google.android.gms.internal.play_billing;

public final class u0_2 implements Runnable {
    public final Object holder;
    public final int kind;
    public final Object result;

    public u0_2(Object holder, int kind, Object result) {
        this.holder = holder;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
    }
}
