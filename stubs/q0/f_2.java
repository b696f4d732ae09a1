// Stand-in for Play services' GoogleApi, the base of the Fit, Wear and sign-in client stand-ins. API
// calls run at once on this machine (there is no Play services process to send them to), and
// listener registrations are kept by key until they are removed.
package q0;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;

public class f_2 {
    /**
     * One API call: run() gives its result or throws, and t0.h_2.k reads the outcome.
     */
    public abstract static class ApiCall {
        public Object result;
        public Exception error;

        public abstract Object run() throws Exception;
    }

    public final Context context;
    public final Looper f;
    public final r0.u h;
    public final HashMap<r0.k_2, Object> listeners = new HashMap<>();

    public f_2(Context context, e_2 settings) {
        this.context = context;
        this.f = settings != null && settings.b != null ? settings.b : Looper.getMainLooper();
        this.h = new r0.u(this);
    }

    public final Task b(Object registrationMethods) {
        o0.o_2 methods = (o0.o_2) registrationMethods;
        listeners.put((r0.k_2) methods.d.c, methods);
        return Tasks.forResult(null);
    }

    public final Task c(r0.k_2 key, int methodKey) {
        return Tasks.forResult(listeners.remove(key) != null);
    }

    public final ApiCall d(int type, Object apiCall) {
        ApiCall call = (ApiCall) apiCall;
        try {
            call.result = call.run();
        } catch (Exception error) {
            call.error = error;
        }
        return call;
    }
}
