// Stand-in for Google Fit's Value: its format (a), whether it is set (b_2) and the float value (c).
package E0;

public final class g_2 {
    public final int a;
    public boolean b_2;
    public float c;

    public g_2(int a) {
        this.a = a;
    }
}
