// Stand-in for datatransport's Uploader: holds the event store.
package f0;

public final class j_2 {
    public Object i;
}
