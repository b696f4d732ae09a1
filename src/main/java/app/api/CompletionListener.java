package app.api;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.inappreview.InAppReviewManager;
import app.review.ReviewFlow;
import app.services.PlayLogger;

/**
 * Hears the end of the in-app review request that SurveyManager.activate starts (kind 0). The
 * review flow runs only when the request was granted; a failed request is logged and nothing is
 * shown.
 */
public final class CompletionListener implements OnCompleteListener {
    public final SurveyManager owner;
    public final int kind;
    public final ReviewFlow flow;

    public CompletionListener(SurveyManager owner, int kind, ReviewFlow flow) {
        this.owner = owner;
        this.kind = kind;
        this.flow = flow;
    }

    @Override
    public void onComplete(Task task) {
        InAppReviewManager manager = (InAppReviewManager) flow.manager;
        if (task.isSuccessful()) {
            InAppReviewManager.logger.info("launchReviewFlow (%s)", new Object[]{manager.name});
            return;
        }
        Exception failure = task.getException();
        Log.w("PlayCore", PlayLogger.format(InAppReviewManager.logger.prefix, "review request failed: %s",
                new Object[]{failure != null ? failure.getMessage() : null}));
    }
}
