// Stand-in for datatransport's TransportContext.
package Z;

public final class j_2 {
}
