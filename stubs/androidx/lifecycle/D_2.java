// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process is not on the class
// path): the started and resumed counters, the two "dispatched" flags and its registry.
package androidx.lifecycle;

public final class D_2 {
    public int b, c;
    public boolean d, e;
    public LifecycleRegistry g;
}
