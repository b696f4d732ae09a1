// Stand-in for datatransport's ClientMetrics (the dropped-event report). The app sends no events
// through datatransport; only the type and its static are named.
package c0;

public final class a_2 {
    public static int e;
}
