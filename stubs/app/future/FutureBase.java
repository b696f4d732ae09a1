// Stand-in for androidx.concurrent's AbstractResolvableFuture helpers: the marker of a null result,
// the compare-and-set of a future's value and its completion.
package app.future;

import app.concurrent.TaskImpl;

public final class FutureBase {
    public static final class AtomicHelper {
        public synchronized boolean compareAndSetValue(TaskImpl future, Object expect, Object update) {
            if (future.value != expect) {
                return false;
            }
            future.value = update;
            return true;
        }
    }

    public static final Object NULL_RESULT = new Object();
    public static final AtomicHelper atomicHelper = new AtomicHelper();

    public static void complete(TaskImpl future) {
    }
}
