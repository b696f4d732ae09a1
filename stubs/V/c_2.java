// Stand-in for Play Billing's BillingFlowParams.ProductDetailsParams: the product (a) and offer
// token its builder holds.
package V;

import app.plan.PlanInfo;

public final class c_2 {
    public final k_2 a;
    public final String offerToken;

    public c_2(PlanInfo builder) {
        this.a = (k_2) builder.product;
        this.offerToken = (String) builder.value;
    }
}
