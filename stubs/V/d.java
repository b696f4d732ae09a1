// Stand-in for Play Billing's BillingFlowParams.SubscriptionUpdateParams.
package V;

public final class d {
    public String a, b;
    public int c;
}
