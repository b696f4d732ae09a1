// Stand-in for Firebase Messaging's direct executor: runs each task on the calling thread.
package app.messaging;

import java.util.concurrent.Executor;

public final class InlineExecutor implements Executor {
    public static final InlineExecutor instance = new InlineExecutor();

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
