// Stand-in for Play services' ListenerHolders.createListenerHolder: wraps a listener with the looper
// it is called on and the key it is registered under.
package t2;

import android.os.Looper;

public final class d {
    public static V.a_2 n(Looper looper, Object listener, String tag) {
        return new V.a_2(listener, looper, tag);
    }
}
