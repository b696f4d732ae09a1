// Stand-in for Play services' GoogleApiClient view of a GoogleApi (asGoogleApiClient): API calls are
// built on it and run through its owner b.
package r0;

public final class u {
    public final q0.f_2 b;

    public u(q0.f_2 b) {
        this.b = b;
    }
}
