// Stand-in for Play Core's connection to a Play Store service: its calls run on handler().
package app.services;

import android.os.Handler;
import android.os.Looper;

public final class ServiceConnector {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Handler handler() {
        return handler;
    }
}
