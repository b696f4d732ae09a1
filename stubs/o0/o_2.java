// Stand-in for Play services' RegistrationMethods.Builder: method key a, the register (b) and
// unregister (c) calls and the listener holder d. a() gives the finished registration.
package o0;

public final class o_2 {
    public int a;
    public Object b, c;
    public V.a_2 d;

    public final Object a() {
        return this;
    }
}
