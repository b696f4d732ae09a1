package app.core;

import android.content.Context;
import android.view.GestureDetector;

/**
 * Holds the gesture detector that a page feeds its touch events to. The loader's queued calls
 * keep their pending result in task.
 */
public final class ActionRequest {
    public GestureDetector detector;
    public Object task;

    public ActionRequest(Context context, GestureDetector.OnGestureListener listener) {
        this.detector = new GestureDetector(context, listener);
    }

    /**
     * A queued loader call failed. The app queues no such call, so there is nothing to fail.
     */
    public void fail(Exception error) {
    }
}
