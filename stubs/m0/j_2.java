// Stand-in for two minified roles: Play services' Api (the name of an API a client is built for)
// and Firebase's CrossProcessLock, which c() takes and B() releases; no file lock is needed here,
// so c() gives none.
package m0;

import android.content.Context;

public final class j_2 {
    public final String name;

    public j_2(String name) {
        this.name = name;
    }

    public static j_2 c(Context context) {
        return null;
    }

    public final void B() {
    }
}
