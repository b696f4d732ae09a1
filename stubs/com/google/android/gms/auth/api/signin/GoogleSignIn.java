// Stand-in for Play services' GoogleSignIn: reads the result that the sign-in activity returns.
// Sign-in is a service this project does not rebuild (see GoogleSignInAccount): the result is the
// account that a test's own call put in GoogleSignInAccount.signedIn, else a failed task, as after a
// cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.signedIn;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign-in cancelled")));
        }
        return Tasks.forResult(account);
    }
}
