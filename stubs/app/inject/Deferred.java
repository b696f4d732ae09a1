// Stand-in for Firebase components' Provider.
package app.inject;

public interface Deferred {
    Object get();
}
