// Stand-in for androidx.core's TraceCompat as emoji2's loader reads it (the API level it checks).
package app.trace;

public final class TraceSupport {
    public static int level;
}
