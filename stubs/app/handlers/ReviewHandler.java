// Stand-in for a minified Play Billing step that TaskRunnable (kind 1) runs. Nothing in the app
// builds one.
package app.handlers;

import app.billing.core.BillingFlow;
import app.common.ActionRequest;

public final class ReviewHandler {
    public final void process(ActionRequest request, BillingFlow flow) {
    }
}
