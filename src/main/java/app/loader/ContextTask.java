/*
 * Two-stage profile install: epoch 0 moves the work off the calling thread into a new pool. There,
 * epoch 1 calls ProfileBytes.install with the stored context, a fresh ResultCollector, the shared
 * ProfileBytes.command and false.
 */
package app.loader;

import android.content.Context;

import app.profile.ProfileCommand;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ContextTask implements Runnable {

    public final Context finalContext;

    public final int epoch;

    public ContextTask(Context finalContext, int epoch) {
        this.epoch = epoch;
        this.finalContext = finalContext;
    }

    @Override
    public final void run() {
        switch (this.epoch) {
            case 0:
                // Core size 0, maximum 1 and an unbounded queue give a single worker, which exits
                // once idle because the keep-alive is zero.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new ContextTask(this.finalContext, 1));
                break;
            default:
                ResultCollector collector = new ResultCollector();
                ProfileCommand command = ProfileBytes.command;
                ProfileBytes.install(this.finalContext, collector, command, false);
                break;
        }

    }
}
