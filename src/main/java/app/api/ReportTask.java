/*
 * Runnable that forwards to an onboarding controller: modes 0 and 1 run the static synchronisation
 * check on it, while mode 2 and any other value call retryPendingRequests.
 */
package app.api;

public final class ReportTask implements Runnable {
    public final int mode;
    public final OnboardingController controller;

    public ReportTask(OnboardingController onboardingController, int i) {
        this.mode = i;
        this.controller = onboardingController;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                OnboardingController.checkSynchronisation(this.controller);
                return;
            case 1:
                OnboardingController.checkSynchronisation(this.controller);
                return;
            case 2:
                this.controller.retryPendingRequests();
                return;
            default:
                this.controller.retryPendingRequests();
                return;
        }
    }
}
