/*
 * A success listener that, when its task succeeds, stores the flag given to the constructor under
 * the "proxy_retention" preference, ignoring the task result.
 */
package app.coach.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import app.util.ExerciseUtils;

// proxy retention setter
public final class ProxyRetentionSetter implements OnSuccessListener {

    // parameters
    public final Object context;
    public final boolean proxyRetentionEnabled;

    public ProxyRetentionSetter(Object context, boolean proxyRetentionEnabled) {

        // super
        super();

        // set fields
        this.context = context;
        this.proxyRetentionEnabled = proxyRetentionEnabled;
    }

    @Override
    public void onSuccess(Object data) {

        // set preference value
        Void value = (Void)data;
        // context must be a Context; the constructor accepts any Object.
        SharedPreferences.Editor preferences = ExerciseUtils.getPreferences((Context)this.context).edit();
        preferences.putBoolean("proxy_retention", this.proxyRetentionEnabled);
        preferences.apply();
    }
}
