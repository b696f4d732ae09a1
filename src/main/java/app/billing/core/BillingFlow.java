/*
 * Runs one store billing session for a listener: the constructor builds the billing client, and
 * the client's callbacks then move the session on according to the numeric state field. After
 * setup succeeds, onSetupFinished sends a product-details or purchase-history query. Details
 * responses either collect prices over an "inapp" query and then a "subs" query (state 2) or
 * launch a purchase (state 3). Purchase updates and history (state 4) end in notifyPurchases,
 * which wraps records or an error in a RequestQueue for handleStoreResult. productType tracks
 * which product type the current query covers, and inProgress is cleared whenever a result or
 * error is delivered.
 */
package app.billing.core;

import app.api.ProductStoreHandler;

import V.B_2;
import V.f_2;
import V.g_2;
import V.h_2;
import V.k_2;
import V.l_2;
import V.m_2;
import V.n_2;
import V.t_2;
import V.w_2;
import V.y_2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.M_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.C_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.controller.BaseController;

import app.plan.PlanInfo;

import app.query.SuccessListener;

import app.request.RequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the billing client's callbacks; each callback checks state and listener before acting,
 * so stray or late callbacks are dropped.
 */
public final class BillingFlow implements V.BillingListener {
    public Context context;
    public StoreListener listener;
    /**
     * Ids sent in every product-details query; they must be set before setup finishes, or
     * buildProductList fails on a null list.
     */
    public List productIds;
    public Object pendingResult;
    public boolean inProgress;
    /**
     * Starts at 1; the callbacks below act on 2 (price query), 3 (purchase) and 4 (history
     * restore).
     */
    public int state;
    /**
     * Either "inapp" or "subs"; the two-step queries switch it from the first to the second.
     */
    public String productType;
    /**
     * Created on first use and appended to by both the "inapp" and "subs" responses, then handed
     * to the listener as the products.
     */
    public ArrayList productDetailsList;
    /**
     * Holds the in-app history until the subscription history arrives, so both can be reported
     * together.
     */
    public ArrayList inAppPurchases;
    public V.b billingClient;
    public Object payload;

    /**
     * The context must be non-null or the builder checks below throw IllegalArgumentException.
     */
    public BillingFlow(Context context, StoreListener listener) {
        this.state = 1;
        this.context = context;
        this.listener = listener;

        // Build the billing client with pending purchases enabled and this flow as purchases listener
        V.a_2 builder = new V.a_2(context);
        builder.b = new BaseController(15);
        builder.c = this;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if ((BillingFlow) builder.c == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if ((BaseController) builder.b == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        V.b client;
        if ((BillingFlow) builder.c != null) {
            BaseController pendingPurchases = (BaseController) builder.b;
            BillingFlow purchasesListener = (BillingFlow) builder.c;
            // builder.a() picks which client class is built; either one gets the same
            // pending-purchases object, context and this flow as purchases listener.
            client = builder.a() ? new w_2(pendingPurchases, context, purchasesListener) : new V.b(pendingPurchases, context, purchasesListener);
        } else {
            BaseController pendingPurchases = (BaseController) builder.b;
            client = builder.a() ? new w_2(pendingPurchases, context) : new V.b(pendingPurchases, context);
        }
        this.billingClient = client;
    }

    /**
     * Wraps each id in an l_2 entry of the given type, for example type "subs" with ids a and b
     * gives two entries. Type "first_party" throws on the first id, so an empty id list returns an
     * empty list with no checks run; a null id throws IllegalArgumentException.
     */
    public static ArrayList buildProductList(String type, List ids) {
        ArrayList list = new ArrayList();
        for (Object id : ids) {
            PlanInfo plan = new PlanInfo(8, false);
            plan.product = (String) id;
            plan.value = type;
            if ("first_party".equals(type)) {
                throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
            }
            if ((String) plan.product == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            if ((String) plan.value == null) {
                throw new IllegalArgumentException("Product type must be provided.");
            }
            list.add(new l_2(plan));
        }
        return list;
    }

    /**
     * After this, the null listener and client make later callbacks deliver nothing; a second call
     * skips the client step because the field is already null.
     */
    public final void destroy() {
        this.context = null;
        this.listener = null;
        if (this.billingClient != null) {
            this.billingClient.a();
            this.billingClient = null;
        }
    }

    /**
     * Clears inProgress before the listener check, so the flag resets even after destroy.
     */
    public final void notifyPurchases(int responseCode, List purchases) {
        this.inProgress = false;
        if (this.listener == null) {
            return;
        }

        ArrayList records = null;
        // 0 = OK, 7 = item already owned
        if ((responseCode == 0 || responseCode == 7) && purchases != null) {
            records = new ArrayList();
            Iterator iterator = purchases.iterator();
            while (iterator.hasNext()) {
                Purchase pp = (Purchase) iterator.next();
                ArrayList ids = new ArrayList();
                // Product ids come from the raw JSON, from the "productIds" array when present,
                // otherwise from the single "productId" field.
                JSONObject json = pp.c;
                if (json.has("productIds")) {
                    JSONArray arr = json.optJSONArray("productIds");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i = i + 1) {
                            ids.add(arr.optString(i));
                        }
                    }
                } else if (json.has("productId")) {
                    ids.add(json.optString("productId"));
                }

                Iterator i = ids.iterator();
                while (i.hasNext()) {
                    String productId = (String) i.next();
                    // Adds one record per product id, so a purchase of two products gives two
                    // records sharing the token and time. The token falls back to "purchaseToken"
                    // when "token" is absent; a missing "purchaseTime" reads as 0, giving the
                    // epoch Date.
                    records.add(new PurchaseRecord(productId, json.optString("token", json.optString("purchaseToken")), new Date(json.optLong("purchaseTime"))));
                }
            }

            // During a purchase, a success with no product ids is reported as an error rather than
            // an empty list; in history restore an empty list is still passed on as success.
            if (this.state == 3 && records.isEmpty()) {
                records = null;
            }
        }

        StoreListener store = this.listener;
        RequestQueue result;
        if (records != null) {
            result = new RequestQueue(records);
        } else {
            // Also reached when the code is 0 or 7 but purchases is null; code 1 maps to status 2,
            // any other code to status 3.
            result = new RequestQueue(responseCode == 1 ? 2 : 3, "No purchases from store.");
        }
        ((ProductStoreHandler) store).handleStoreResult(this, result);
    }

    public final void notifyDisconnected() {
        this.inProgress = false;
        if (this.listener != null) {
            RequestQueue result = new RequestQueue(3, "Billing service disconnected");
            ((ProductStoreHandler) this.listener).handleStoreResult(this, result);
        }
    }

    /**
     * A failed setup (result.a not 0) is reported to the listener as a disconnection.
     */
    public final void onSetupFinished(f_2 result) {
        if (result.a == 0) {
            if (this.billingClient == null) {
                this.inProgress = false;
            } else {
                // Each branch sends one query with this flow as callback, so the matching response
                // method carries the session on.
                switch (M_2.b(this.state)) {
                    case 0:
                        this.inProgress = false;
                        break;
                    case 1:
                        this.productType = "inapp";
                        String type = "inapp";
                        SuccessListener builder = new SuccessListener(8, false);
                        builder.setProducts(buildProductList(type, this.productIds));
                        // Only the "inapp" details are requested here; onProductDetailsResponse
                        // chains the "subs" request in state 2.
                        this.billingClient.d(builder.build(), this);
                        break;
                    case 2:
                        String type2 = this.productType;
                        SuccessListener builder2 = new SuccessListener(8, false);
                        builder2.setProducts(buildProductList(type2, this.productIds));
                        this.billingClient.d(builder2.build(), this);
                        break;
                    case 3:
                        // Query the purchase history, in-app products first
                        this.productType = "inapp";
                        V.b client = this.billingClient;
                        // When client.b() is false, or the V.b.f call returns null, no query is
                        // sent; the result from B_2.h or client.g() is recorded through u() and
                        // fed straight into onPurchaseHistoryResponse with no records, so the
                        // session still completes.
                        if (!client.b()) {
                            f_2 empty = B_2.h;
                            client.u(2, 11, empty);
                            this.onPurchaseHistoryResponse(empty, null);
                        } else if (V.b.f(new n_2(client, "inapp", this, 1), 30000L, new m_2(client, this, 0), client.s(), client.j()) == null) {
                            f_2 fallback = client.g();
                            client.u(25, 11, fallback);
                            this.onPurchaseHistoryResponse(fallback, null);
                        }
                        break;
                }
            }
        } else {
            this.notifyDisconnected();
        }
    }

    /**
     * In state 2 this gathers prices; in state 3 it uses the first returned product to launch the
     * purchase.
     */
    public final void onProductDetailsResponse(f_2 result, ArrayList details) {
        if (this.state == 2) {
            // A failed response adds no entries, but the chain below still continues.
            if (result.a == 0) {
                if (this.productDetailsList == null) {
                    this.productDetailsList = new ArrayList();
                }

                Iterator iterator = details.iterator();
                while (iterator.hasNext()) {
                    k_2 productDetails = (k_2) iterator.next();

                    // These defaults stay when no price is found, so such products are listed with
                    // 0.0 and a null formatted price.
                    double priceAmount = 0.0;
                    String formattedPrice = null;
                    boolean isInApp = "inapp".equals(productDetails.d);
                    if (isInApp) {
                        g_2 offer = productDetails.a();
                        if (offer != null) {
                            // The raw amount is divided by 1,000,000, so 1990000 becomes 1.99.
                            priceAmount = (double) offer.a / 1000000.0;
                            formattedPrice = offer.b;
                        }
                    } else if ("subs".equals(productDetails.d)) {
                        List offers = productDetails.h;
                        if (offers != null && !offers.isEmpty()) {
                            // Only the first subscription offer is read, and the price comes from
                            // its first pricing phase whose c equals 1.
                            Iterator iterator1 = ((V.j_2) offers.get(0)).b.a.iterator();
                            while (iterator1.hasNext()) {
                                h_2 phase = (h_2) iterator1.next();
                                if (phase.c == 1) {
                                    priceAmount = (double) phase.a / 1000000.0;
                                    formattedPrice = phase.b;
                                    break;
                                }
                            }
                        }
                    }

                    ArrayList list = this.productDetailsList;
                    ProductPriceInfo info = new ProductPriceInfo();
                    info.productId = productDetails.c;
                    info.priceAmount = priceAmount;
                    info.formattedPrice = formattedPrice;
                    list.add(info);
                }
            }

            // After the "inapp" response, the same ids are queried again as "subs"; after the
            // "subs" response, or if the listener or client is gone, the collected list is
            // delivered.
            if (this.listener != null && this.billingClient != null && "inapp".equals(this.productType)) {
                String type = "subs";
                this.productType = "subs";
                SuccessListener builder = new SuccessListener(8, false);
                builder.setProducts(buildProductList(type, this.productIds));
                this.billingClient.d(builder.build(), this);
            } else {
                this.inProgress = false;
                StoreListener store = this.listener;
                if (store != null) {
                    RequestQueue storeResult = new RequestQueue();
                    // Status is 1 even if both queries failed, in which case products is null
                    // because the list was never created.
                    storeResult.products = this.productDetailsList;
                    storeResult.status = 1;
                    ((ProductStoreHandler) store).handleStoreResult(this, storeResult);
                }
            }
        } else if (this.state == 3 && this.listener != null) {
            // Reports failure when the client or context is gone, the query failed or nothing came
            // back; code 1 maps to 2 and any other code to 3, as in notifyPurchases.
            if (this.billingClient == null || this.context == null || result.a != 0 || details.isEmpty()) {
                this.inProgress = false;
                StoreListener store = this.listener;
                int errorCode = result.a != 1 ? 3 : 2;
                RequestQueue storeError = new RequestQueue(errorCode, "Invalid buy response from store.");
                ((ProductStoreHandler) store).handleStoreResult(this, storeError);
                return;
            }
            // Only the first returned product is bought, even if more ids were queried.
            k_2 details2 = (k_2) details.get(0);
            String offerToken = null;
            if ("subs".equals(this.productType)) {
                List offers = details2.h;
                if (offers != null && !offers.isEmpty()) {
                    offerToken = ((V.j_2) details2.h.get(0)).a;
                }
            }

            PlanInfo paramsBuilder = new PlanInfo(7, false);
            paramsBuilder.product = details2;
            // The one-time offer token from details2.a() is used first; a subscription offer token
            // found above replaces it.
            if (details2.a() != null) {
                String offerToken1 = details2.a().c;
                if (offerToken1 != null) {
                    paramsBuilder.value = offerToken1;
                }
            }
            if (offerToken != null) {
                // A present but empty subscription offer token throws instead of launching.
                if (TextUtils.isEmpty(offerToken)) {
                    throw new IllegalArgumentException("offerToken can not be empty");
                }
                paramsBuilder.value = offerToken;
            }

            ArrayList productParams = new ArrayList();
            k_2 paramsDetails = (k_2) paramsBuilder.product;
            if (paramsDetails == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            // Subscription details (h set) with no offer token from either source throw
            // NullPointerException.
            if (paramsDetails.h != null && (String) paramsBuilder.value == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
            }
            productParams.add(new V.c_2(paramsBuilder));

            V.b client2 = this.billingClient;
            // The context must be an Activity here, or the cast throws ClassCastException.
            Activity activity = (Activity) this.context;
            ArrayList params = new ArrayList(productParams);
            boolean containsSubscription = !params.isEmpty();
            if (!containsSubscription) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }

            params.forEach(new y_2());
            V.e_2 flowParams = new V.e_2();
            flowParams.a = containsSubscription && !((V.c_2) params.get(0)).a.d().isEmpty();
            flowParams.b = null;
            flowParams.c = null;

            boolean isOldSkuEmpty = TextUtils.isEmpty(null) && TextUtils.isEmpty(null);
            boolean isOldPurchaseIdEmpty = TextUtils.isEmpty(null);
            if (!isOldSkuEmpty && !isOldPurchaseIdEmpty) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }

            // No earlier purchase is being replaced, so the update parameters are left empty.
            V.d updateParams = new V.d();
            updateParams.a = null;
            updateParams.c = 0;
            updateParams.b = null;

            flowParams.d = updateParams;
            flowParams.f = new ArrayList();
            flowParams.g = false;
            flowParams.e = C_2.k(params);
            // Opens the store purchase screen; the outcome comes back through onPurchasesUpdated.
            client2.c(activity, flowParams);
        }
    }

    /**
     * Acts only in state 4, so history results arriving in other states are dropped.
     */
    public final void onPurchaseHistoryResponse(f_2 result, ArrayList purchases) {
        if (this.state != 4) {
            return;
        }

        V.b client;
        if (this.billingClient == null) {
            return;
        }

        ArrayList pp = new ArrayList();
        if (purchases != null) {
            Iterator iterator = purchases.iterator();
            while (iterator.hasNext()) {
                PurchaseHistoryRecord rec = (PurchaseHistoryRecord) iterator.next();
                try {
                    // Records whose data fails to parse as JSON are skipped after printing the
                    // stack trace.
                    pp.add(new Purchase(rec.a, rec.b));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The first pass stores the in-app history and queries "subs" in the same way as
        // onSetupFinished, including the same fallbacks when no query is sent.
        if ("inapp".equals(this.productType)) {
            // In-app history collected, continue with subscriptions
            this.inAppPurchases = pp;
            this.productType = "subs";
            client = this.billingClient;
            if (!client.b()) {
                f_2 empty = B_2.h;
                client.u(2, 11, empty);
                this.onPurchaseHistoryResponse(empty, null);
            } else if (V.b.f(new n_2(client, "subs", this, 1), 30000L, new m_2(client, this, 0), client.s(), client.j()) == null) {
                f_2 fallback = client.g();
                client.u(25, 11, fallback);
                this.onPurchaseHistoryResponse(fallback, null);
            }
        } else {
            ArrayList list = new ArrayList();
            if (this.inAppPurchases != null) {
                list.addAll(this.inAppPurchases);
            }
            list.addAll(pp);
            // The response code passed on is the one from the subscription query.
            this.notifyPurchases(result.a, list);
        }
    }

    /**
     * Acts only in state 3, the purchase flow started from onProductDetailsResponse.
     */
    public final void onPurchasesUpdated(f_2 result, List purchases) {
        if (this.state != 3) {
            return;
        }
        int responseCode = result.a;
        // Item already owned without purchases: restore from the purchase history
        if (responseCode == 7 && purchases == null && this.billingClient != null) {
            // With code 7 and no purchases the owned items are restored from history instead. The
            // state moves to 4, and onSetupFinished is called again with a built result whose code
            // is 0, so its switch runs for state 4 without reconnecting.
            this.state = 4;
            t_2 resultBuilder = f_2.a();
            resultBuilder.a = 0;
            this.onSetupFinished(resultBuilder.a());
        } else {
            this.notifyPurchases(responseCode, purchases);
        }
    }
}
