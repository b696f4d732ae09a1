// Stand-in for Google Fit's client options: the account the client acts for.
package D0;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class e_2 {
    public final Context context;
    public final GoogleSignInAccount account;

    public e_2(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }
}
