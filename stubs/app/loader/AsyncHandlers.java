// Stand-in for androidx.core's async Handler factory (Handler.createAsync from API 28).
package app.loader;

import android.os.Handler;
import android.os.Looper;

public final class AsyncHandlers {
    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
