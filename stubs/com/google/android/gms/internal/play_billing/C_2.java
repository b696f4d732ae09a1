// Stand-in for Play Billing's shaded ImmutableList.copyOf.
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class C_2 {
    public static List k(Collection elements) {
        // Null elements are kept here, unlike ImmutableList.copyOf, which throws
        // NullPointerException.
        return Collections.unmodifiableList(new ArrayList(elements));
    }
}
