package app.task;

import android.view.View;

import app.widget.ObservableScrollView;
import app.widget.SnapScrollView;

/**
 * Posted by a scroll view on its first scroll change. Once 100 ms pass without a scroll change
 * the scroll counts as ended: the view's handler is dropped, so the next scroll posts the task
 * again, and the listener is told. Until then the task posts itself again. Kind 2 serves a
 * SnapScrollView, kind 3 an ObservableScrollView.
 */
public final class FrameTask implements Runnable {
    public final int kind;
    public final View view;

    public FrameTask(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                SnapScrollView snapScrollView = (SnapScrollView) this.view;
                if (System.currentTimeMillis() - snapScrollView.lastScrollTime < 100) {
                    snapScrollView.handler.postDelayed(this, 100);
                    return;
                }
                snapScrollView.handler = null;
                if (snapScrollView.listener != null) {
                    snapScrollView.listener.onSnapEnd(snapScrollView.snapView);
                }
                break;
            }
            case 3: {
                ObservableScrollView scrollView = (ObservableScrollView) this.view;
                if (System.currentTimeMillis() - scrollView.lastScrollTime < 100) {
                    scrollView.scrolling = true;
                    scrollView.handler.postDelayed(this, 100);
                    return;
                }
                scrollView.scrolling = false;
                scrollView.handler = null;
                if (scrollView.listener != null) {
                    scrollView.listener.fitScrollToAction();
                }
                break;
            }
            default:
                break;
        }
    }
}
