// Stand-in for Firebase components' LazySet as DispatchRunnable (kind 4) adds to it.
package app.components;

import java.util.HashSet;
import java.util.Set;

public final class PendingTasks {
    public Set<Object> pending = new HashSet<>();
    public Set<Object> resolved;
}
