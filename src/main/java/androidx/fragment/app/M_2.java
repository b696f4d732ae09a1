package androidx.fragment.app;

/**
 * Enum ordinal helper: an enum kept as an int holds its ordinal plus one, 0 standing for null.
 */
public final class M_2 {
    public static int b(int i) {
        if (i == 0) {
            throw null;
        }
        return i - 1;
    }
}
