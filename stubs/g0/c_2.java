// Stand-in for datatransport's ClientHealthMetricsStore.
package g0;

public interface c_2 {
}
