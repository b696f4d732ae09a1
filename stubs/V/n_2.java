// Stand-in for Play Billing's purchase-history query of one product type: reads the client's
// history and hands it to the listener on the client's handler.
package V;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class n_2 implements Callable {
    public final b client;
    public final String type;
    public final BillingListener listener;
    public final int kind;

    public n_2(b client, String type, BillingListener listener, int kind) {
        this.client = client;
        this.type = type;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Object call() {
        final ArrayList records = b.history(type);
        client.s().post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(new f_2(0), records);
            }
        });
        return null;
    }
}
