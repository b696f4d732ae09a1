// Stand-in for Play In-App Review's ReviewException: a failed review request and its status.
package app.inappreview;

import com.google.android.gms.common.api.Status;

public final class ReviewFailure extends Exception {
    public final Status status;

    public ReviewFailure(Status status) {
        super(status.getStatusMessage());
        this.status = status;
    }
}
