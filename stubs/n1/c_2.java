// Stand-in for Firebase Installations' FirebaseInstallations. The app has no Firebase project, so
// no installation is ever made; only the members that TokenFetchTask names are here.
package n1;

public final class c_2 {
    public interface Store {
        o1.b A();
    }

    public interface Validator {
        boolean a(o1.b entry);
    }

    public static final Object m = new Object();

    public Y0.g_2 a;
    public Store c;
    public Validator d;

    public final o1.b i(o1.b entry) throws e_2 {
        throw new e_2();
    }

    public final o1.b c(o1.b entry) throws e_2 {
        throw new e_2();
    }

    public final void j(Exception error) {
    }

    public final void f(o1.b entry) {
    }

    public final void m(o1.b previous, o1.b entry) {
    }

    public final void l(String id) {
    }

    public final void k(o1.b entry) {
    }
}
