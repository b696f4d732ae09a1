package app.training;

import app.tracking.Action;

public final class EventDispatcher
{
    public static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Events are silently dropped while no sink is set.
     */
    public static void dispatch(TrackingEvent event) {
        Action sink = INSTANCE.sink;
        if (sink != null)
            sink.handle(event, false);
    }

    public Action sink;
}
