// Stand-in for datatransport's SQLiteEventStore.Function.
package g0;

public interface h_2 {
    Object apply(Object input);
}
