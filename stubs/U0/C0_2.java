// Stand-in for the Wearable getCapability call. No watch is paired with this machine, so the
// capability is reached by no node.
package U0;

import java.util.HashSet;

public final class C0_2 extends q0.f_2.ApiCall {
    public final String capability;
    public final int filter;

    public C0_2(r0.u client, String capability, int filter) {
        this.capability = capability;
        this.filter = filter;
    }

    @Override
    public Object run() {
        return new T0.b(capability, new HashSet<d0>());
    }
}
