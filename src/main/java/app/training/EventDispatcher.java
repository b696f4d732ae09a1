package app.training;

import app.core.Action;

public final class EventDispatcher
{
    public static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Events are silently dropped while no trackingAction is set.
     */
    public static void dispatch(TrackingEvent event) {
        Action trackingAction = INSTANCE.trackingAction;
        if (trackingAction != null)
            trackingAction.perform(event, false);
    }

    public Action trackingAction;
}
