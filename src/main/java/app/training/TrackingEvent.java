/*
 * Event with an integer type, its creation time and a key/value map; EventDispatcher passes it to
 * the tracking action.
 */
package app.training;

import java.util.Date;
import java.util.HashMap;

public final class TrackingEvent
{
    public final int type;
    public final Date time;
    public final HashMap extras;

    public TrackingEvent(int type) {
        this.type = type;
        time = new Date();
        extras = new HashMap();
    }

    public final void put(Object value, String key) {
        extras.put(key, value);
    }
}
