package app.coach.ui;

import android.os.Handler;

/**
 * One posted timer tick of a run screen. It acts only while the screen still holds the handler it
 * was posted on, so a tick that was cancelled or replaced does nothing.
 */
public final class TickRunnable implements Runnable {

    public final CoachTrainingRunScreen screen;
    public final Handler handler;
    public final long postedAt;
    public final long interval;

    public TickRunnable(CoachTrainingRunScreen screen, Handler handler, long postedAt, long interval) {
        this.screen = screen;
        this.handler = handler;
        this.postedAt = postedAt;
        this.interval = interval;
    }

    @Override
    public final void run() {
        if (screen.handler != handler)
            return;

        // Time spent toward this tick: the part before it was posted (100 - interval) plus the
        // time since. At 100 ms or more scheduleTickAfter ticks at once and posts the next one.
        screen.scheduleTickAfter(System.currentTimeMillis() - postedAt + 100 - interval);
    }
}
