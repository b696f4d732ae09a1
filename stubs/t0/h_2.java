// Thin host for a Play services helper inlined under a minified name: k() turns a finished API call
// of the Fit / Wear stand-ins into a real Task (play-services-tasks), as PendingResultUtil.toTask does.
package t0;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class h_2 {
    public static Task k(Object pendingResult, Object converter) {
        q0.f_2.ApiCall call = (q0.f_2.ApiCall) pendingResult;
        if (call.error != null) {
            return Tasks.forException(call.error);
        }
        return Tasks.forResult(call.result);
    }
}
