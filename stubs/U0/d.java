// Stand-in for the Wearable capability-listener wrapper: the listener and the capability it listens
// for.
package U0;

public final class d {
    public final T0.a_2 listener;
    public final String capability;

    public d(T0.a_2 listener, String capability) {
        this.listener = listener;
        this.capability = capability;
    }
}
