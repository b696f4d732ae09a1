// Stand-in for Firebase Messaging's EnhancedIntentService as CallbackRunnable's default kind calls
// it. Nothing in the app builds one.
package app.service;

import android.content.Intent;

public abstract class IntentHandlerService {
    public abstract void handleIntent(Intent intent);
}
