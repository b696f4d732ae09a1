// Stand-in for Firebase's custom thread factory settings: thread priority and StrictMode policy.
package app.concurrent;

import android.os.StrictMode;

public final class PriorityTask {
    public int priority;
    public StrictMode.ThreadPolicy threadPolicy;
}
