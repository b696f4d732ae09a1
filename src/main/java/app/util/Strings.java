package app.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Looks up the app's string resources. MainController sets the context at start.
 */
public final class Strings {
    public static Context context;

    public static String get(int resId) {
        return context.getString(resId);
    }

    /**
     * Settings keys are stored as given; a null key stays null.
     */
    public static String normalizeKey(String key) {
        return key;
    }

    /**
     * The emoji metadata of a mapped font file, for the emoji font loader. The app loads no emoji
     * font, so the buffer is handed on as it is.
     */
    public static Object read(java.nio.ByteBuffer buffer) {
        return buffer;
    }

    /**
     * The signed-in account, or one that has granted no scope when nobody is signed in.
     */
    public static GoogleSignInAccount getSignInAccount(Context context, D0.b options) {
        GoogleSignInAccount account = GoogleSignInAccount.signedIn;
        return account != null ? account : new GoogleSignInAccount(new ArrayList<Scope>());
    }

    /**
     * Starts sign-in for the scopes of options; the result comes back to the activity as request 1.
     */
    public static void startSignIn(Activity activity, GoogleSignInAccount account, D0.b options) {
        GoogleSignInOptions signOptions = new GoogleSignInOptions(3, new ArrayList<>(options.a), null, false, false, false, null, null, new HashMap(), null);
        activity.startActivityForResult(new U0.e_2(activity, null, k0.a_2.a, signOptions, q0.e_2.c).e(), 1);
    }
}
