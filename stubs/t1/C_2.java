// Stand-in for Firebase Messaging's WakeLockHolder (completeWakefulIntent). The messaging stand-in
// takes no wake lock, so there is none to release.
package t1;

import android.content.Intent;

public final class C_2 {
    public static void b(Intent intent) {
    }
}
