// Stand-in for minified Play services result converters (12: capability response to CapabilityInfo,
// 14: send-message response). The Wear stand-in's calls already give the converted result.
package k1;

public final class e_2 {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }
}
