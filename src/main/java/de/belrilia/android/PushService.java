/*
 * Turns an incoming push message into a map of its string data entries and passes it, with this
 * service as context, to TextFormatter.handleMessage. The map is built only while the message's
 * field is null and is then stored there, so later calls reuse it.
 */
package de.belrilia.android;

import android.os.BaseBundle;

import app.util.TextFormatter;

import com.google.firebase.messaging.FirebaseMessagingService;

import androidx.collection.ArrayMap;

import t1.r_2;

public class PushService extends FirebaseMessagingService {
    @Override
    public final void c(r_2 remoteMessage) {
        if (remoteMessage.b_2 == null) {
            // Collects the string entries of the message, skipping the reserved keys
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            BaseBundle bundle = remoteMessage.a;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String val = (String) value;
                    // Skips keys starting with "google." or "gcm." and the exact keys from,
                    // message_type and collapse_key, so {title=Hi, from=x, gcm.extra=1} keeps only
                    // title.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.")
                            && !key.equals("from")
                            && !key.equals("message_type")
                            && !key.equals("collapse_key")) {
                        arrayMap.put(key, val);
                    }
                }
            }
            remoteMessage.b_2 = arrayMap;
        }
        TextFormatter.handleMessage(this, remoteMessage.b_2);
    }
}
