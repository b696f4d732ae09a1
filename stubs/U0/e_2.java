// Stand-in for a minified Play services client that serves three APIs: the Wearable
// CapabilityClient (kind 0) and MessageClient (kind 1), and the GoogleSignInClient, whose e() gives
// the intent that starts sign-in. No Play services process runs here to answer any of them.
package U0;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class e_2 extends q0.f_2 {
    public final int kind;
    public final GoogleSignInOptions options;

    public e_2(Context context, q0.e_2 settings, int kind) {
        super(context, settings);
        this.kind = kind;
        this.options = null;
    }

    public e_2(Context context, Object activity, m0.j_2 api, GoogleSignInOptions options, q0.e_2 settings) {
        super(context, settings);
        this.kind = 2;
        this.options = options;
    }

    public final Intent e() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }
}
