// Stand-in for Firebase Messaging's intent handler as DispatchRunnable (kind 9) calls it.
package app.messaging;

import android.content.Intent;

public interface MessageHandler {
    void onMessage(Intent intent);
}
