// Stand-in for datatransport's EventStore.
package g0;

public interface d {
}
