// Stand-in for Play Billing's query timeout: the listener gets SERVICE_TIMEOUT (-3) and no purchases.
package V;

public final class m_2 implements Runnable {
    public final b client;
    public final BillingListener listener;
    public final int kind;

    public m_2(b client, BillingListener listener, int kind) {
        this.client = client;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        listener.onPurchaseHistoryResponse(new f_2(-3), null);
    }
}
