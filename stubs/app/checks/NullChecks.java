// Stand-in for Kotlin's Intrinsics.checkNotNullParameter, inlined into TaskRunner's
// ProcessLifecycleOwner step (lifecycle-process is not on the class path).
package app.checks;

public final class NullChecks {
    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
