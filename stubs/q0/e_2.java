// Stand-in for Play services' GoogleApi.Settings: the exception mapper and the looper listeners are
// called on (null: the main looper). c is the default settings.
package q0;

import android.os.Looper;

public final class e_2 {
    public static final e_2 c = new e_2(new r0.a_2(), null);

    public final r0.a_2 a;
    public final Looper b;

    public e_2(r0.a_2 a, Looper b) {
        this.a = a;
        this.b = b;
    }
}
