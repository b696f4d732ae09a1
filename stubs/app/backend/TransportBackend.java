// Stand-in for datatransport's TransportBackend, the destination of scheduled events. The app
// sends no events through datatransport, so none is registered.
package app.backend;

public interface TransportBackend {
}
