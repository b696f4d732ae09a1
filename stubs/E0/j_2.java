// Stand-in for Google Fit's Application: the package that wrote the data (b_2: Play services).
package E0;

public final class j_2 {
    public static final j_2 b_2 = new j_2("com.google.android.gms");

    public final String a;

    public j_2(String a) {
        this.a = a;
    }
}
