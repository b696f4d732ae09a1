// Stand-in for two minified roles under one name: androidx.core:core-splashscreen's SplashScreen as
// installed below API 31 (its resources use API 31 attributes that Debian's framework-res, API 29,
// cannot link; the app's theme names no post-splash theme, so u() has nothing to switch), and the
// Play services call that unregisters a Wear listener (kind 4 capability, 5 message).
package I;

import android.app.Activity;

public final class a_2 {
    public final int kind;
    public final Object target;

    public a_2(Activity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public a_2(int kind, Object listener) {
        this.kind = kind;
        this.target = listener;
    }

    public final void u() {
    }
}
