package app.coach.ui;

import app.widget.FramedView;

public final class ViewResetTask implements Runnable {
    public final int mode;
    public final FramedView target;

    public ViewResetTask(FramedView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Mode 0 restores full opacity, mode 1 detaches the view from its parent and mode 2 makes
        // it transparent, so that a transition fades it out.
        switch (this.mode) {
            case 0:
                this.target.setAlpha(1f);
                break;
            case 1:
                FramedView.detachFromParent(this.target);
                break;
            default:
                this.target.setAlpha(0f);
        }
    }
}
