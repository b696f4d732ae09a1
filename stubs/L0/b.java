// Stand-in for Google Fit's Fitness.SESSIONS_API.
package L0;

public final class b {
    public static final m0.j_2 A = new m0.j_2("Fitness.SESSIONS_API");
}
