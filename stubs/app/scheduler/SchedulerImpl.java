// Stand-in for datatransport's synchronisation executor as TaskRunner (kind 8) uses it. The app
// sends no events through datatransport; a submitted step runs at once.
package app.scheduler;

public final class SchedulerImpl {
    public final void submit(app.model.Action task) {
        task.run();
    }
}
