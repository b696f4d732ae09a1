// Stand-in for datatransport's SynchronizationGuard.CriticalSection.
package h0;

public interface b {
    Object e();
}
