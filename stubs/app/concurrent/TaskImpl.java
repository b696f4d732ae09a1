// Stand-in for androidx.concurrent's SafeFuture, the future a CallbackToFutureAdapter completes.
package app.concurrent;

public final class TaskImpl {
    public volatile Object value;
}
