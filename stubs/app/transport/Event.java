// Stand-in for datatransport's event. The app sends none.
package app.transport;

public final class Event {
}
