// Stand-in for Firebase Messaging's intent wrapper as TaskRunnable (kind 2) reads it.
package app.messaging;

import android.content.Intent;

public final class MessageEvent {
    public final Intent intent;

    public MessageEvent(Intent intent) {
        this.intent = intent;
    }
}
