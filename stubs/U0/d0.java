// Stand-in for a Wearable Node: its id (a) and whether it is nearby (d). paired holds the watches
// paired with this machine: none, unless a test's own call adds one.
package U0;

import java.util.LinkedHashSet;
import java.util.Set;

public final class d0 {
    public static final Set<d0> paired = new LinkedHashSet<>();

    public String a;
    public boolean d;
}
