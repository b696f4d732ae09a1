// Stand-in for androidx.activity's FullyDrawnReporter (newer than the activity 1.0.0 on the class
// path); a() reports the activity fully drawn.
package androidx.activity;

public final class k_2 {
    public static void a(k_2 reporter) {
    }
}
