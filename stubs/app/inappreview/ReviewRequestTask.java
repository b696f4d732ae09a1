// Stand-in for Play In-App Review's request to the Play Store service; the stand-in manager has no
// connection, so none is ever sent.
package app.inappreview;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ReviewRequestTask {
    public final InAppReviewManager manager;
    public final TaskCompletionSource source;
    public final TaskCompletionSource result;

    public ReviewRequestTask(InAppReviewManager manager, TaskCompletionSource source, TaskCompletionSource result) {
        this.manager = manager;
        this.source = source;
        this.result = result;
    }
}
