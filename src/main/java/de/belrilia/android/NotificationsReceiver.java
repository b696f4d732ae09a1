/*
 * Converts a received broadcast's extras into a string map and passes it, with the context, to
 * TextFormatter.handleMessage, the same handler PushService feeds.
 */
package de.belrilia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.TextFormatter;

import java.util.Map;

public class NotificationsReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Map<String, String> messageMap = TextFormatter.bundleToMap(bundle);
        TextFormatter.handleMessage(context, messageMap);
    }
}
