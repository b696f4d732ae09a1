// Stand-in for Play services' TaskCompletionSource as DispatchRunnable (kinds 10 and up) sets it.
package app.task;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ResultSource {
    public final TaskCompletionSource<Object> source = new TaskCompletionSource<>();

    public final void setResult(Object result) {
        source.setResult(result);
    }

    public final void setException(Exception error) {
        source.setException(error);
    }
}
