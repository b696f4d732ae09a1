/*
 * A horizontal scroller that reports each scroll offset to its PagerListener and, on its first
 * scroll, creates a Handler and posts snapRunnable to run 100 ms later. Every touch event is
 * reported as consumed.
 */
package app.widget;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.task.FrameTask;

public final class SnapScrollView extends HorizontalScrollView {
    public PagerListener listener;
    public SnapScrollView snapView;
    public long lastScrollTime;
    public Handler handler;

    public SnapScrollView(Context context) {
        super(context);
    }

    /**
     * This same instance is the one that onScrollChanged removes and posts on the handler.
     */
    public final FrameTask snapRunnable = new FrameTask(2, this);

    @Override
    public final void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        lastScrollTime = System.currentTimeMillis();
        if (listener != null) listener.onPageScrolled(x);
        // The handler is created only once; later scrolls only refresh lastScrollTime and notify
        // the listener.
        if (handler == null) {
            snapView = this;
            handler = new Handler();
            handler.removeCallbacks(snapRunnable);
            handler.postDelayed(snapRunnable, 100);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Returns true even when the base scroller ignores the event, so this view keeps receiving
        // the rest of the gesture; when the base class handles it, the event's source is set to
        // -1.
        if (super.onTouchEvent(ev)) ev.setSource(-1);
        return true;
    }

    public void setListener(PagerListener l) {
        listener = l;
    }
}
