// Stand-in for datatransport's default scheduler, which runs a scheduling step on its executor.
// The app sends no events through datatransport; a step runs at once.
package app.persistence;

import app.sync.Executor2;

public final class SchedulerImpl implements Executor2 {
    public final void runTask(Runnable task) {
        task.run();
    }
}
