// Stand-in for androidx.activity's ReportFullyDrawnExecutor (newer than the activity 1.0.0 on the
// class path): the runnable it runs once on the next frame.
package androidx.activity;

public final class i_2 {
    public Runnable b;
}
