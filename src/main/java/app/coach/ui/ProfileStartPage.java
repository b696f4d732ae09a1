package app.coach.ui;

import android.content.Context;
import android.widget.TextView;

import app.ui.theme.CoachBackgrounds;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;

import de.belrilia.android.R;

public abstract class ProfileStartPage extends WizardScreen {
    @Override
    public final Integer getExtraButtonLabel() {
        return R.string.profile_start;
    }

    /**
     * Returns the bottom of the first existing label among hintLabel, subtitleLabel and
     * stepsLabel, or 0 if there is none, plus spacing40 unless layoutMode is 4. Example: hint
     * bottom 120 and spacing40 16 give 136.
     */
    public final int getContentBottom() {
        int pinTLeft = 0;
        TextView topLeft = this.hintLabel;

        if (topLeft != null) {
            pinTLeft = FrameParams.frameOf(topLeft).bottom();
        } else {
            topLeft = this.subtitleLabel;
            if (topLeft != null) {
                pinTLeft = FrameParams.frameOf(topLeft).bottom();
            } else {
                topLeft = this.stepsLabel;
                if (topLeft != null) {
                    pinTLeft = FrameParams.frameOf(topLeft).bottom();
                }
            }
        }

        return container3.phase != 4 ? pinTLeft + ThemeResources.spacing40 : pinTLeft;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        this.backgroundImageResId = CoachBackgrounds.pickImage("f6b29287");
    }

    public ProfileStartPage(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }
}
