// Stand-in for Play services' styleable of the sign-in button (shrunk name): size and colour
// scheme. No theme here sets them, so the readers get their defaults.
package n0;

public final class a_2 {
    public static final int[] a = {0, 0};
}
