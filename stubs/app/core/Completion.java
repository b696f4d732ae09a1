// Stand-in for a library completion callback (datatransport's schedule callback in BackgroundTask,
// Firebase components' deferred handler in DispatchRunnable). The app builds none.
package app.core;

public final class Completion {
}
