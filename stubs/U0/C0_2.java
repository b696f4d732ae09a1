// Stand-in for the Wearable getCapability call: the capability is reached by the watches paired with
// this machine (d0.paired; none unless a test pairs one).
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
        return new T0.b(capability, new HashSet<d0>(d0.paired));
    }
}
