// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. There is no Firebase project and no
// push server here: the token is one made on this machine for this app instance, and no message
// is ever sent to it (a test hands a message to the service as the host does, see
// FirebaseMessagingService).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    public final String a() {
        return token;
    }
}
