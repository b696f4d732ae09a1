package app.api;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * kind 0 continues WearStateHandler.registerListeners once Play services confirmed the Wearable
 * API: owner is the handler, first the capability client and second the message client. Kinds 1
 * and 4 are the datatransport steps of BackgroundTask and MultiTask; the app sends no events
 * through datatransport, so they do nothing.
 */
public final class ScheduleTask implements OnSuccessListener, Runnable, g0.h_2 {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public ScheduleTask(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        WearStateHandler handler = (WearStateHandler) this.owner;
        handler.capabilityClient = (U0.e_2) this.first;
        handler.messageClient = (U0.e_2) this.second;
        handler.registerListeners(false);
    }

    @Override
    public final void run() {
    }

    @Override
    public final Object apply(Object input) {
        return null;
    }
}
