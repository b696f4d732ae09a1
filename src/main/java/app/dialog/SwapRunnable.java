/*
 * Runs a deferred slide step on MainNavigationView between two FormPageView pages. Epoch 0 lays
 * out the slide with the true flag and any other epoch with false. Both then update bar
 * visibility, navigation items, status bar and background for the first page, passing phase 2 to
 * each call.
 */
package app.dialog;

import app.coach.ui.FormPageView;

public final class SwapRunnable implements Runnable {

    public final FormPageView fromContent;

    public final int epoch;

    public final MainNavigationView view;

    public final FormPageView toContent;

    /**
     * fromParent is stored as fromContent and fromChild as toContent; run passes fromContent first
     * to every MainNavigationView call.
     */
    public SwapRunnable(MainNavigationView view, FormPageView fromParent, FormPageView fromChild, int epoch) {
        this.epoch = epoch;
        this.view = view;
        this.fromContent = fromParent;
        this.toContent = fromChild;
    }

    @Override
    public final void run() {
        switch (this.epoch) {
            case 0:
                MainNavigationView navigationView = this.view;
                FormPageView toContent = this.fromContent;
                FormPageView originalParent = this.toContent;
                navigationView.layoutSlide(toContent, originalParent, true, 2);
                navigationView.updateBarVisibility(toContent);
                navigationView.applyNavigationItems(toContent, originalParent, 2);
                // Only epoch 0 accepts a null first page here, sending a null container to the
                // status bar; the other branch calls getContainer on it directly.
                navigationView.updateStatusBarForScreen(toContent != null ? toContent.getContainer() : null);
                navigationView.applyBackground(toContent, 2);
                break;
            default:
                navigationView = this.view;
                toContent = this.fromContent;
                originalParent = this.toContent;
                navigationView.layoutSlide(toContent, originalParent, false, 2);
                navigationView.updateBarVisibility(toContent);
                navigationView.applyNavigationItems(toContent, originalParent, 2);
                navigationView.updateStatusBarForScreen(toContent.getContainer());
                navigationView.applyBackground(toContent, 2);
                break;
        }
    }
}
