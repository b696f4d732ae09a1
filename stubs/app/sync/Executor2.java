// Stand-in for datatransport's executor type as TransportRuntime holds it.
package app.sync;

public interface Executor2 {
}
