/*
 * This deferred step acts on the run view's expand panel. Kind 0 hides the panel with View.GONE,
 * and any other kind collapses its frame height to 0 without changing its visibility.
 */
package app.coach.ui;

import android.view.View;

import app.widget.FrameParams;

public final class DeferredVisibilityTask implements Runnable {
    public final int kind;
    public final CoachTrainingRunView target;

    public DeferredVisibilityTask(CoachTrainingRunView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.expandPanel.setVisibility(View.GONE);
                break;
            default: {
                // The frame is read, changed and written back, so the panel's other frame values
                // stay as they were.
                FrameParams frame = target.expandPanel.getFrame();
                frame.height = 0;
                target.expandPanel.setFrame(frame);
                break;
            }
        }
    }
}
