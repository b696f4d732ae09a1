// Stand-in for datatransport's TransportRuntime: its registered backends by name, its executor
// and its logger. The app creates no runtime and registers no backend.
package app.scheduling;

import app.backend.TransportBackend;
import app.sync.Executor2;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class TransportRuntime {
    public static final Logger logger = Logger.getLogger("TransportRuntime");
    public final Map<String, TransportBackend> backends = new HashMap<>();
    public Executor2 executor;
}
