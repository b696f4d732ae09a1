// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. The real library needs a
// Firebase project and Google's push servers, neither of which can be had here. A message arrives
// as the extras of an intent that starts the service, and c() receives it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import t1.r_2;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            c(new r_2(extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void c(r_2 remoteMessage) {
    }
}
