/*
 * Deferred MainNavigationView step chosen by epoch: 0 and 1 both clean up screens and make the
 * view clickable again, while any other value clears updateHandler before calling
 * updateTransitionState.
 */
package app.dialog;

public final class ViewRunnable implements Runnable {

    public final int epoch;

    public final MainNavigationView view;

    public ViewRunnable(MainNavigationView view, int epoch) {
        this.epoch = epoch;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.epoch) {
            case 0:
                MainNavigationView groupView = this.view;
                groupView.cleanupScreens();
                // Clicks are re-enabled only after cleanupScreens has returned.
                groupView.setClickable(true);
                break;
            case 1:
                groupView = this.view;
                groupView.cleanupScreens();
                groupView.setClickable(true);
                break;
            default:
                MainNavigationView host = this.view;
                host.updateHandler = null;
                host.updateTransitionState();
                break;
        }
    }
}
