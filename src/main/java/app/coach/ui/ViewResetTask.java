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
        // Mode 1 detaches the view from its parent; every other mode, not only 0, restores full
        // opacity.
        switch (this.mode) {
            case 0:
                this.target.setAlpha(1f);
                break;
            case 1:
                FramedView.detachFromParent(this.target);
                break;
            default:
                this.target.setAlpha(1f);
        }
    }
}
