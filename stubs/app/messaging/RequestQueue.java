// Stand-in for Firebase's MessengerIpcClient, which sends requests to the Play services process.
// That process does not run here, so every request fails with SERVICE_NOT_AVAILABLE.
package app.messaging;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class RequestQueue {
    private static RequestQueue instance;

    public int nextId;

    public static synchronized RequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public final Task enqueue(QueuedRequest request) {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
