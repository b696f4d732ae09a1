// Stand-in for androidx.core:core-splashscreen's SplashScreen as installed on API 31 and up. The
// real library's resources use API 31 attributes, which Debian's framework-res (API 29) cannot
// link. The app's theme names no post-splash theme, so installing has nothing to switch.
package x;

import android.app.Activity;

public final class b {
    public final Activity activity;

    public b(Activity activity) {
        this.activity = activity;
    }

    public final void u() {
    }
}
