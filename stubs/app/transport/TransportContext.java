// Stand-in for datatransport's TransportContext: the name of the backend an event goes to.
package app.transport;

public final class TransportContext {
    public String backendName;
}
