/*
 * Runs one deferred DialogHostView step chosen by epoch: 0 starts an animated showDialog after a
 * model change, 1 ends a show by revealing hidden content while the host is visible, and any other
 * value finishes a dismissal without animation.
 */
package app.dialog;

public final class DialogRunnable implements Runnable {

    public final int epoch;

    public final DialogHostView dialog;

    public DialogRunnable(DialogHostView dialog, int epoch) {
        this.epoch = epoch;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.epoch) {
            case 0:
                this.dialog.showDialog(true);
                break;
            case 1:
                DialogHostView dialog = this.dialog;
                if (dialog.getIsVisible() && !dialog.dialogContent.getIsVisible()) {
                    dialog.dialogContent.show();
                }
                break;
            default:
                this.dialog.dismissDialog(false);
                break;
        }
    }
}
