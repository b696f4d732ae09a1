// Stand-in for Play In-App Review's review flow: the manager that runs it.
package app.review;

public final class ReviewFlow {
    public final Object manager;

    public ReviewFlow(Object manager) {
        this.manager = manager;
    }
}
