/*
 * Finishes a page transition on MainNavigationView. It unloads the outgoing page if still loaded,
 * shows the incoming page if hidden, reapplies navigation items and background with phase 3, then
 * runs the supplied onEnd callback. The two epochs differ only in which page may be null.
 */
package app.dialog;

import app.coach.ui.FormPageView;

public final class TransitionRunnable implements Runnable {

    public final FormPageView fromContent;

    public final Runnable onEnd;

    public final MainNavigationView view;

    public final FormPageView toContent;

    public final int epoch;

    public TransitionRunnable(MainNavigationView navigationView,
                              FormPageView fromParent, FormPageView fromChild,
                              Runnable onTransitionEnd, int epoch) {
        this.epoch = epoch;
        this.view = navigationView;
        this.fromContent = fromParent;
        this.toContent = fromChild;
        this.onEnd = onTransitionEnd;
    }

    @Override
    public final void run() {
        switch (this.epoch) {
            case 0:
                MainNavigationView navigationView = this.view;
                // Throws NullPointerException here if no navigation view was given, before either
                // page is touched.
                navigationView.getClass();

                // Epoch 0 requires the outgoing page but tolerates a null incoming page, which is
                // then passed as null to applyNavigationItems and applyBackground.
                FormPageView groupView = this.fromContent;
                if (groupView.getIsLoaded()) {
                    groupView.unload();
                }
                FormPageView screenView = this.toContent;
                if (screenView != null) {
                    if (!screenView.getIsVisible()) {
                        screenView.show();
                    }
                }

                navigationView.applyNavigationItems(screenView, groupView, 3);
                navigationView.applyBackground(screenView, 3);

                // onEnd runs last, after both pages and the navigation chrome are updated, and
                // must be non-null.
                this.onEnd.run();
                break;
            default:
                navigationView = this.view;
                navigationView.getClass();

                // The default epoch is the reverse case: the outgoing page may be null, but the
                // incoming page is required.
                groupView = this.fromContent;
                if (groupView != null) {
                    if (groupView.getIsLoaded()) {
                        groupView.unload();
                    }
                }

                screenView = this.toContent;
                if (!screenView.getIsVisible()) {
                    screenView.show();
                }

                navigationView.applyNavigationItems(screenView, groupView, 3);
                navigationView.applyBackground(screenView, 3);

                this.onEnd.run();
                break;
        }
    }
}
