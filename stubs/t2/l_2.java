// Thin host for the Play services null check that was inlined under this minified name; it hands on
// to the real Preconditions (play-services-basement).
package t2;

import com.google.android.gms.common.internal.Preconditions;

public final class l_2 {
    public static void c(Object reference, String message) {
        Preconditions.checkNotNull(reference, message);
    }
}
