// Stand-in for a minified Play services result converter (5: Fit insertSession status to Void). The
// Fit stand-in's calls already give the converted result.
package j;

public final class k_2 {
    public final int kind;

    public k_2(int kind) {
        this.kind = kind;
    }
}
