// Stand-in for Google Fit's activity types: a(int) gives the type with that number (field a). e
// holds the types a session may not have, except SLEEP; the stand-in rejects none.
package L0;

import java.util.Collection;
import java.util.Collections;

public final class t_2 {
    public static final Collection<Integer> e = Collections.emptySet();
    public static final t_2 SLEEP = new t_2(72);

    public final int a;

    public t_2(int a) {
        this.a = a;
    }

    public static t_2 a(int type) {
        return new t_2(type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof t_2 && ((t_2) other).a == a;
    }

    @Override
    public int hashCode() {
        return a;
    }
}
