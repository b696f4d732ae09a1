/*
 * A vertical ScrollView that records the time of the latest scroll change and, on its first
 * scroll, creates a Handler and posts snapRunnable to run 100 ms later.
 */
package app.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.ScrollView;

import app.task.FrameTask;

public final class ObservableScrollView extends ScrollView {
    public ScrollListener listener;
    public ObservableScrollView snapView;
    public long lastScrollTime;
    public boolean scrolling;
    public Handler handler;
    public FrameTask snapRunnable;

    public ObservableScrollView(Context context) {
        super(context);
    }

    @Override
    public final void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        lastScrollTime = System.currentTimeMillis();
        // The handler is created only once, so later scrolls just refresh lastScrollTime.
        if (handler == null) {
            snapView = this;
            handler = new Handler();
            handler.removeCallbacks(snapRunnable);
            handler.postDelayed(snapRunnable, 100);
        }
    }

    public void setListener(ScrollListener l) {
        listener = l;
    }
}
