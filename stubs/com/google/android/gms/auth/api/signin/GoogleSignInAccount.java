// Stand-in for Play services' GoogleSignInAccount: the scopes an account has granted (j), its mail
// and id. Sign-in is a service this project does not rebuild: nobody is signed in (signedIn is
// null) unless a test's own call sets signedIn.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInAccount {
    public static GoogleSignInAccount signedIn;

    public final Set<Scope> j;
    public String email;
    public String id;

    public GoogleSignInAccount(Collection<Scope> grantedScopes) {
        this.j = new HashSet<>(grantedScopes);
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }
}
