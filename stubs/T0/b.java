// Stand-in for the Wearable CapabilityInfo: a capability and the nodes that have it.
package T0;

import java.util.Set;

public final class b {
    public final String name;
    public final Set nodes;

    public b(String name, Set nodes) {
        this.name = name;
        this.nodes = nodes;
    }

    public final Set y() {
        return nodes;
    }
}
