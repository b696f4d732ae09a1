// Stand-in for Firebase's MessengerIpcClient request: its id, what, data and kind.
package app.messaging;

import android.os.Bundle;

public final class QueuedRequest {
    public final int id;
    public final int what;
    public final Bundle data;
    public final int kind;

    public QueuedRequest(int id, int what, Bundle data, int kind) {
        this.id = id;
        this.what = what;
        this.data = data;
        this.kind = kind;
    }
}
