// Stand-in for Play Billing's listener interfaces (BillingClientStateListener,
// PurchasesUpdatedListener, ProductDetailsResponseListener, PurchaseHistoryResponseListener) in the
// form that app.billing.core.BillingFlow answers them.
package V;

import java.util.ArrayList;
import java.util.List;

public interface BillingListener {
    void onSetupFinished(f_2 result);

    void notifyDisconnected();

    void onProductDetailsResponse(f_2 result, ArrayList details);

    void onPurchaseHistoryResponse(f_2 result, ArrayList purchases);

    void onPurchasesUpdated(f_2 result, List purchases);
}
