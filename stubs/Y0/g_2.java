// Stand-in for Firebase's FirebaseApp: its context (a); a() checks that the app is still usable.
package Y0;

import android.content.Context;

public final class g_2 {
    public Context a;

    public final void a() {
    }
}
