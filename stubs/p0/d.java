// Stand-in for Play services' GoogleApiAvailability.checkApiAvailability. The Wearable API is there
// only while a watch is paired with this machine (U0.d0.paired); else the check fails with
// API_UNAVAILABLE (17).
package p0;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class d {
    public static final Object b_2 = new Object();

    public static Task c(q0.f_2 first, q0.f_2 second) {
        if (!U0.d0.paired.isEmpty()) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new ApiException(new Status(17, "API_UNAVAILABLE")));
    }
}
