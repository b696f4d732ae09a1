// Stand-in for datatransport's WorkInitializer: the event store and the scheduler it hands
// contexts to.
package f0;

public final class l_2 {
    public interface Scheduler {
        void a(Z.j_2 context, int attempt, boolean force);
    }

    public Object b;
    public Scheduler c;
}
