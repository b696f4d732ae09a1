// Stand-in for Google Fit's Field: a name and a value format (2: float). t: calories, m: distance,
// h: beats per minute.
package E0;

public final class c_2 {
    public static final c_2 t = new c_2("calories", 2);
    public static final c_2 m = new c_2("distance", 2);
    public static final c_2 h = new c_2("bpm", 2);

    public final String a;
    public final int b;

    public c_2(String a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public String toString() {
        return a;
    }
}
