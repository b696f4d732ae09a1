// Stand-in for datatransport's WorkInitializer as TaskRunner (kind 8) reads it: the scheduler its
// upload step runs on. The app sends no events through datatransport.
package app.monitor;

public final class WorkMonitor {
    public Object scheduler;
}
