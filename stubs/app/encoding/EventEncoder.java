// Stand-in for datatransport's event decoration by a backend before scheduling.
package app.encoding;

import app.transport.Event;

public interface EventEncoder {
    Event encode(Event event);
}
