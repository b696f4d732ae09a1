// Stand-in for Play services' Auth.GOOGLE_SIGN_IN_API.
package k0;

public final class a_2 {
    public static final m0.j_2 a = new m0.j_2("Auth.GOOGLE_SIGN_IN_API");
}
