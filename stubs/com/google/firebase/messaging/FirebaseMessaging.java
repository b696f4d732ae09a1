// Stand-in for Firebase Cloud Messaging's FirebaseMessaging. Without a Firebase project and Google's
// push servers no token is ever issued: getToken() fails and a() throws.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public final String a() throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
