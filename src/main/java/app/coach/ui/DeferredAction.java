/*
 * This deferred step acts on a page view. Kind 0 sets the height of a CoachTrainingRunView's
 * expand panel to value, and any other kind smooth-scrolls the target's scroll view vertically to
 * value.
 */
package app.coach.ui;

import app.widget.FrameParams;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final FormPageView target;
    public final int value;

    public DeferredAction(FormPageView target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Kind 0 needs the target to be a CoachTrainingRunView, or the cast throws.
                CoachTrainingRunView runView = (CoachTrainingRunView) target;
                FrameParams frame = runView.expandPanel.getFrame();
                frame.height = value;
                runView.expandPanel.setFrame(frame);
                break;
            }
            default:
                target.scrollView.smoothScrollTo(0, value);
                break;
        }
    }
}
