/*
 * Shows the profile step of the coach wizard: captioned height and weight values and an edit
 * button. initListeners stacks the views top-down. onUpdate needs both initListeners and onData to
 * have run, and writes the formatted height and weight using the profile's unit system. Tapping
 * the edit button runs the container's onProfile callback.
 */
package app.coach.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachWizardProfile;
import app.util.Strings;
import app.ui.theme.ThemeResources;
import app.training.ImperialConverter;
import app.training.IntIntMap;
import app.training.MeasureUnit;
import app.training.UnitFormatter;
import app.widget.ButtonView;
import app.widget.FramedView;
import app.widget.FrameParams;
import app.widget.ShapeKind;
import app.widget.TextParams;

public final class ProfilePage extends CheckListScreen {

    public TextView heightView;
    public TextView weightView;
    public ButtonView editButton;
    public ContainerCoachWizardProfile profile;


    public ProfilePage(Context context, FrameParams bounds, Object data) {
        super(context, bounds, data);
    }


    // MARK: - Overrides


    @Override
    public final String getSubtitleText() {
        return Strings.get(R.string.coach_profile_text);
    }


    @Override
    public final String getHintText() {
        return Strings.get(R.string.coach_profile_title);
    }


    @Override
    public final void onData(Object data) {
        super.onData(data);
        profile = (ContainerCoachWizardProfile) data;
    }


    // MARK: - Inherited


    @Override
    public final void initListeners() {
        super.initListeners();
        // The height caption starts twice the spacing below the inherited hint label, and each
        // value view sits one spacing below its caption.
        int top = FrameParams.frameOf(this.hintLabel).bottom() + ThemeResources.spacing * 2;
        FramedView heightLabelParent = this.contentView;
        TextParams heightLabelParams = new TextParams();
        heightLabelParams.text = Strings.get(R.string.profile_body_height);
        heightLabelParams.top = top;
        heightLabelParams.typeface = ThemeResources.lightTypeface;
        heightLabelParams.gravity = 17;
        heightLabelParams.textColor = ThemeResources.colorWhite;
        TextView heightLabel = createTextView(heightLabelParent, heightLabelParams);
        int innerTop = FrameParams.frameOf(heightLabel).bottom() + ThemeResources.spacing;
        FramedView heightParent = this.contentView;
        TextParams heightParams = new TextParams();
        heightParams.text = "MEASURE";
        heightParams.textSize = ThemeResources.largeTextSize;
        heightParams.gravity = 17;
        heightParams.textColor = ThemeResources.colorAccent;
        heightView = createTextView(heightParent, heightParams);
        View measureView = heightView;
        // The value view is widened to the full content width at x 0, keeping the height its
        // layout params already have.
        FrameParams.setViewFrame(measureView, new FrameParams(0, innerTop, this.contentView.getBounds().width, heightView.getLayoutParams().height));
        // The weight caption follows the height value after twice the spacing.
        top = FrameParams.frameOf(measureView).bottom() + ThemeResources.spacing * 2;
        FramedView weightLabelParent = this.contentView;
        TextParams weightLabelParams = new TextParams();
        weightLabelParams.text = Strings.get(R.string.profile_body_weight);
        weightLabelParams.top = top;
        weightLabelParams.typeface = ThemeResources.lightTypeface;
        weightLabelParams.gravity = 17;
        weightLabelParams.textColor = ThemeResources.colorWhite;
        TextView weightLabel = createTextView(weightLabelParent, weightLabelParams);
        innerTop = FrameParams.frameOf(weightLabel).bottom() + ThemeResources.spacing;
        FramedView weightParent = this.contentView;
        TextParams weightParams = new TextParams();
        weightParams.text = "MEASURE";
        weightParams.textSize = ThemeResources.largeTextSize;
        weightParams.gravity = 17;
        weightParams.textColor = ThemeResources.colorAccent;
        weightView = createTextView(weightParent, weightParams);
        measureView = weightView;
        FrameParams.setViewFrame(measureView, new FrameParams(0, innerTop, this.contentView.getBounds().width, weightView.getLayoutParams().height));
        // The edit button is centred horizontally with its top buttonSpacing below the weight
        // value, so its centre y is top plus half the button height.
        top = FrameParams.frameOf(weightView).bottom() + ThemeResources.buttonSpacing;
        FramedView buttonParent = this.contentView;
        ShapeKind shape = ShapeKind.rounded;
        editButton = createButton(buttonParent, shape, R.string.coach_wizard_profile_edit);
        editButton.setCenter(this.contentView.getBounds().width / 2, top + editButton.getFrame().height / 2);
    }


    @Override
    public final void onUpdate() {
        super.onUpdate();
        // height is unboxed with intValue, so a null height throws here.
        heightView.setText(UnitFormatter.format(profile.profile.height.intValue(), MeasureUnit.bodyheight, profile.profile.unitSystem));
        TextView textView = weightView;
        int textFormat = profile.profile.weight;
        ContainerCoachWizardProfile wizardProfile = profile;
        IntIntMap conversions = ImperialConverter.defaultWeights;
        // The weight is stored in kg and shows in pounds under imperial units. Height always uses
        // the body height unit. Both are formatted with the profile units.
        textView.setText(UnitFormatter.format(textFormat, MeasureUnit.kg, wizardProfile.profile.unitSystem));
    }


    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);
        // Only the edit button triggers the profile callback; other clicks reach only the base
        // class.
        if (view == editButton) {
            profile.onProfile.execute();
        }
    }
}
