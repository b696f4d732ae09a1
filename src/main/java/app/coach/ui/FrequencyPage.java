/*
 * Shows the training-frequency step of the coach wizard: a caption, a segmented switch of
 * frequency options and a hint beneath it. onData must store the container before initListeners
 * builds the switch from its options and preselects the stored frequency. Choosing an option
 * writes it back to the container and calls onUpdate.
 */
package app.coach.ui;

import android.content.Context;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachWizardFrequency;
import app.fitness.codes.WorkoutCodes;
import app.model.FrequencyType;
import app.util.Strings;
import app.ui.theme.ThemeResources;
import app.widget.FramedView;
import app.widget.FrameParams;
import app.widget.SegmentedSwitch;
import app.widget.SwitchOption;
import app.widget.TextParams;

import java.util.ArrayList;

public final class FrequencyPage extends CheckListScreen {

    public SegmentedSwitch slider;
    public ContainerCoachWizardFrequency frequency;


    public FrequencyPage(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }


    // MARK: - Overrides


    @Override
    public final String getSubtitleText() {
        return Strings.get(R.string.coach_wizard_frequency_text);
    }


    @Override
    public final String getHintText() {
        return Strings.get(R.string.coach_wizard_frequency_title);
    }


    @Override
    public final void onData(Object anObject) {
        super.onData(anObject);
        frequency = (ContainerCoachWizardFrequency) anObject;
    }


    // MARK: - Inherited


    @Override
    public final void initListeners() {
        super.initListeners();
        // Layout stacks top-down: the caption twice the spacing below the inherited hint label,
        // the switch one spacing below the caption, and the hint under the switch.
        int top = FrameParams.frameOf(this.hintLabel).bottom() + ThemeResources.spacing * 2;
        FramedView container = this.contentView;
        TextParams textParams = new TextParams();
        textParams.text = Strings.get(R.string.coach_wizard_frequency_days);
        textParams.top = top;
        textParams.typeface = ThemeResources.lightTypeface;
        textParams.gravity = 17;
        textParams.textColor = ThemeResources.colorWhiteAlpha80;
        TextView daysLabel = createTextView(container, textParams);
        ArrayList options = new ArrayList();
        for (FrequencyType freq : (ArrayList<FrequencyType>) frequency.options) {
            options.add(new SwitchOption(freq, freq.title));
        }
        ContainerCoachWizardFrequency wizardFrequency = frequency;
        // No stored frequency leaves the switch without a preselection; a value missing from
        // options gives -1.
        Integer selectedIndex = null;
        if (wizardFrequency.frequency != null) {
            selectedIndex = wizardFrequency.options.indexOf(wizardFrequency.frequency);
        }
        slider = (SegmentedSwitch) addSwitchGroup(this.contentView, (SwitchOption[]) options.toArray(new SwitchOption[0]), selectedIndex);
        slider.setFrame(slider.getFrame().offset(0, FrameParams.frameOf(daysLabel).bottom() + ThemeResources.spacing));
        slider.setListener(this);
        FramedView hintParent = this.contentView;
        TextParams hintParams = new TextParams();
        hintParams.text = Strings.get(R.string.coach_wizard_frequency_hint);
        hintParams.typeface = ThemeResources.lightTypeface;
        hintParams.gravity = 17;
        hintParams.textColor = ThemeResources.colorWhiteAlpha80;
        // This local hintLabel is a new view, separate from the inherited this.hintLabel used for
        // top above.
        TextView hintLabel = createTextView(hintParent, hintParams);
        FrameParams hintFrame = FrameParams.fromView(hintLabel);
        int bottom = slider.getFrame().bottom();
        // WorkoutCodes.lookupAtIndex computes the hint's frame from the spacing, the switch bottom
        // and the hint's current frame.
        FrameParams.setViewFrame(hintLabel, WorkoutCodes.lookupAtIndex(ThemeResources.spacing, 2, bottom, hintFrame, 0));
    }


    @Override
    public final void onOptionSelected(SegmentedSwitch sw, SwitchOption option) {
        // Only the page's own slider updates the stored frequency.
        if (sw == slider) {
            frequency.frequency = (FrequencyType) option.data;
            onUpdate();
        }
    }
}
