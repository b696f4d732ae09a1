// Stand-in for Play Billing's BillingClient (billing is a service this project does not rebuild). It
// answers unpaid: the store sells no product, so price queries give no details and a purchase
// flow gives ITEM_UNAVAILABLE (4); the purchase history is empty. Only a test's own calls change
// that: setProduct puts a product on sale, setPurchase gives the purchase its next buy flow
// answers, setHistory fills the purchase history.
package V;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import app.plan.PlanInfo;
import app.query.SuccessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class b {
    private static final HashMap<String, ArrayList<PurchaseHistoryRecord>> history = new HashMap<>();
    private static final HashMap<String, k_2> products = new HashMap<>();
    private static final HashMap<String, Purchase> purchases = new HashMap<>();

    public final Object pendingPurchases;
    public final Context context;
    public final BillingListener listener;
    public boolean ready;
    private Handler handler;
    private ExecutorService executor;

    public b(Object pendingPurchases, Context context, BillingListener listener) {
        this.pendingPurchases = pendingPurchases;
        this.context = context;
        this.listener = listener;
    }

    public b(Object pendingPurchases, Context context) {
        this(pendingPurchases, context, null);
    }

    /**
     * Sets the purchase history of one product type ("inapp" or "subs"); null empties it. Only
     * tests call this.
     */
    public static synchronized void setHistory(String productType, ArrayList<PurchaseHistoryRecord> records) {
        if (records == null) {
            history.remove(productType);
        } else {
            history.put(productType, new ArrayList<>(records));
        }
    }

    /**
     * Puts a product on sale (its id c and type d); null takes it off again. Only tests call this.
     */
    public static synchronized void setProduct(String productId, k_2 details) {
        if (details == null) {
            products.remove(productId);
        } else {
            products.put(productId, details);
        }
    }

    /**
     * The purchase that the next buy flow of productId answers with; null makes it fail again. Only
     * tests call this.
     */
    public static synchronized void setPurchase(String productId, Purchase purchase) {
        if (purchase == null) {
            purchases.remove(productId);
        } else {
            purchases.put(productId, purchase);
        }
    }

    static synchronized ArrayList<PurchaseHistoryRecord> history(String productType) {
        ArrayList<PurchaseHistoryRecord> records = history.get(productType);
        return records == null ? new ArrayList<>() : new ArrayList<>(records);
    }

    public final void start(final BillingListener stateListener) {
        ready = true;
        s().post(new Runnable() {
            @Override
            public void run() {
                stateListener.onSetupFinished(new f_2(0));
            }
        });
    }

    public final void a() {
        ready = false;
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public final boolean b() {
        return ready;
    }

    public final f_2 c(Activity activity, e_2 params) {
        Purchase purchase;
        synchronized (b.class) {
            purchase = purchases.remove(((c_2) params.e.get(0)).a.c);
        }
        final f_2 result = !ready ? B_2.h : purchase != null ? new f_2(0) : new f_2(4);
        final ArrayList bought = new ArrayList();
        if (purchase != null && ready) {
            bought.add(purchase);
        }
        if (listener != null) {
            s().post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
                }
            });
        }
        return result;
    }

    public final void d(Object productParams, final BillingListener detailsListener) {
        final f_2 result = ready ? new f_2(0) : B_2.h;
        final ArrayList details = new ArrayList();
        if (ready) {
            synchronized (b.class) {
                for (Object product : ((SuccessListener) productParams).products) {
                    PlanInfo builder = (PlanInfo) ((l_2) product).builder;
                    k_2 sold = products.get(builder.product);
                    if (sold != null && sold.d.equals(builder.value)) {
                        details.add(sold);
                    }
                }
            }
        }
        s().post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onProductDetailsResponse(result, details);
            }
        });
    }

    /**
     * Runs the query on the executor and the timeout on the handler if the query has not finished by
     * then. Null when the query could not be started.
     */
    public static Object f(Callable query, long timeout, final Runnable onTimeout, Handler handler, Executor executor) {
        final FutureTask task = new FutureTask(query);
        try {
            executor.execute(task);
        } catch (RuntimeException error) {
            return null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!task.isDone()) {
                    task.cancel(true);
                    onTimeout.run();
                }
            }
        }, timeout);
        return task;
    }

    public final Handler s() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public final Executor j() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public final f_2 g() {
        return new f_2(6);
    }

    public final void u(int reason, int operation, f_2 result) {
    }
}
