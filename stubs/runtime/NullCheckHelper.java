package runtime;

/**
 * Stand-in for the Kotlin runtime's null-check helper that WorkoutCodes' merged null checks call: removes
 * the helper's own frames from the top of a stack trace, so that the trace starts at the caller.
 */
public final class NullCheckHelper {
    public static <T extends Throwable> T sanitizeStackTrace(T throwable, String className) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(java.util.Arrays.copyOfRange(trace, last + 1, trace.length));
        return throwable;
    }
}
