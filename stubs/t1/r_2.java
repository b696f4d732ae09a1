// Stand-in for Firebase Cloud Messaging's RemoteMessage: the extras a push message arrives with (a)
// and the string map that PushService builds from them once (b_2).
package t1;

import android.os.Bundle;

import java.util.Map;

public final class r_2 {
    public final Bundle a;
    public Map<String, String> b_2;

    public r_2(Bundle a) {
        this.a = a;
    }
}
