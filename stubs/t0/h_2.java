// Thin host for Play services helpers that were inlined under one minified name: the checks hand on
// to the real Preconditions (play-services-basement), and k() turns a finished API call of the
// Fit / Wear stand-ins into a real Task (play-services-tasks), as PendingResultUtil.toTask does.
package t0;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class h_2 {
    public static void i(String message, boolean condition) {
        Preconditions.checkState(condition, message);
    }

    public static void b(boolean condition, String message, Object... args) {
        Preconditions.checkArgument(condition, message, args);
    }

    public static void h(Object reference, String message) {
        Preconditions.checkNotNull(reference, message);
    }

    public static Task k(Object pendingResult, Object converter) {
        q0.f_2.ApiCall call = (q0.f_2.ApiCall) pendingResult;
        if (call.error != null) {
            return Tasks.forException(call.error);
        }
        return Tasks.forResult(call.result);
    }
}
