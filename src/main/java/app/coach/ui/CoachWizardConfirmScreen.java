/*
 * Shows the confirm step of the coach wizard with no list rows, because it keeps the default of
 * zero sections, and only supplies header texts and the extra button label from the confirm data.
 */
package app.coach.ui;

import android.content.Context;

import app.util.Strings;
import app.widget.FrameParams;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachWizardConfirm;

public final class CoachWizardConfirmScreen extends CheckListScreen {

    public ContainerCoachWizardConfirm confirm;

    public CoachWizardConfirmScreen(Context context, FrameParams params, Object data) {
        super(context, params, data);
    }

    @Override
    public final Integer getExtraButtonLabel() {
        // confirmed chooses the button label, while showsHeader separately chooses the subtitle
        // text.
        return this.confirm.confirmed ? R.string.coach_wizard_confirm_first : R.string.coach_wizard_confirm_next;
    }

    @Override
    public final String getSubtitleText() {
        return Strings.get(this.confirm.showsHeader ? R.string.coach_wizard_confirm_text_first : R.string.coach_wizard_confirm_text_next);
    }

    @Override
    public final String getHintText() {
        return Strings.get(R.string.coach_wizard_confirm_title);
    }

    @Override
    public final void onData(Object data) {
        super.onData(data);
        this.confirm = (ContainerCoachWizardConfirm) data;
    }
}
