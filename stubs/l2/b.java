// Stand-in for a minified OkHttp singleton (a Kotlin object's INSTANCE) that only MultiTask's
// no-argument constructor names; nothing else of it is used.
package l2;

public final class b {
    public static final b d_2 = new b();
}
