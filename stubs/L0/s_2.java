// Stand-in for Google Fit's table of activity names, indexed by activity type. Only the names the
// app uploads are filled in; index 4 is "unknown".
package L0;

import java.util.Arrays;

public final class s_2 {
    public static final String[] a = new String[124];

    static {
        Arrays.fill(a, "");
        a[4] = "unknown";
        a[8] = "running";
        a[80] = "strength_training";
    }
}
