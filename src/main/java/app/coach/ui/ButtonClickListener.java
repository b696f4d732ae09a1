/*
 * Forwards a click to the owning training screen: index 0 goes to its start button, 1 to its
 * repeat button and any other value to its next button, and nothing is forwarded while the
 * screen's inputLocked flag is set.
 */
package app.coach.ui;

import app.model.Action;

public final class ButtonClickListener implements Action {

    public final CoachTrainingScreen owner;
    public final int index;


    @Override
    public final void run() {
        switch (index) {
            case 0 :
                if (!owner.inputLocked)
                    owner.onViewClick(owner.startButton);
                break;
            case 1 :
                if (!owner.inputLocked)
                    owner.onViewClick(owner.repeatButton);
                break;
            default :
                if (!owner.inputLocked)
                    owner.onViewClick(owner.nextButton);
                break;
        }
    }

    public ButtonClickListener(CoachTrainingScreen owner, int index) {
        this.index = index;
        this.owner = owner;
    }
}
