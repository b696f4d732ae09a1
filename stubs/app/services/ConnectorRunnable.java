// Stand-in for Play Core's runnable that sends a request over a service connection. The stand-in
// has no Play Store to send it to, so the request fails.
package app.services;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ConnectorRunnable implements Runnable {
    public final ServiceConnector connector;
    public final TaskCompletionSource source;
    public final TaskCompletionSource result;
    public final Object request;

    public ConnectorRunnable(ServiceConnector connector, TaskCompletionSource source, TaskCompletionSource result, Object request) {
        this.connector = connector;
        this.source = source;
        this.result = result;
        this.request = request;
    }

    @Override
    public void run() {
        result.trySetException(new IllegalStateException("Play Store service not connected"));
    }
}
