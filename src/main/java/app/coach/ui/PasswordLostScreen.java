/*
 * Shows the user's email above a code field and a button, all bound to a ContainerPasswordLost.
 * onData must supply that container before initListeners reads its email. Typing into the code
 * field stores the text as the container's code and refreshes.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.fitness.codes.WorkoutCodes;
import app.util.Strings;
import app.util.ExerciseUtils;
import app.widget.ButtonView;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.ui.theme.CoachBackgrounds;
import app.ui.theme.ThemeResources;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerPasswordLost;

/**
 * Wizard step for entering a password-lost code. The button sends a new code; the next arrow
 * submits the code.
 */
public final class PasswordLostScreen extends WizardScreen {
    /**
     * Set in onData; a container of another type throws ClassCastException there.
     */
    public ContainerPasswordLost passwordLostContainer;
    public ErrorEditText codeField;
    public ButtonView submitButton;

    public PasswordLostScreen(Context context, FrameParams frameParams, Object container) {
        super(context, frameParams, container);

    }

    @Override
    public final String getDescription() {
        return Strings.get(R.string.password_lost_navigation_title);
    }

    @Override
    public final String getSubtitleText() {
        return Strings.get(R.string.password_lost_text);
    }

    @Override
    public final boolean showSteps() {
        return false;
    }

    @Override
    public final boolean isScrollable() {
        return true;
    }

    @Override
    public final void onData(Object container) {
        super.onData(container);

        passwordLostContainer = (ContainerPasswordLost)container;
    }

    @Override
    public final void initListeners() {
        super.initListeners();

        backgroundImageResId = CoachBackgrounds.pickImage("529165e0");

        FramedView contentView = this.contentView;
        TextParams textParams = new TextParams();
        textParams.text = passwordLostContainer.email;
        // The email header sits two spacing units below the hint label, centred and in the accent
        // colour, laid out as in AuthFormScreen's login mode.
        textParams.top = FrameParams.frameOf(hintLabel).bottom() + ThemeResources.spacing8 * 2;
        textParams.gravity = Gravity.CENTER;
        textParams.color = ThemeResources.colorAccent;

        TextView headerView = createTextView(contentView, textParams);

        codeField = createInputField(contentView, R.string.password_lost_code);

        // The code field is offset one spacing unit below the header's bottom.
        codeField.setLayoutParams(FrameParams.frameOf(codeField).offset(0, FrameParams.frameOf(headerView).bottom() + ThemeResources.spacing8));

        ExerciseUtils.applyInputType(codeField, 1);

        // The submit button is added to contentView like the other views.
        submitButton = createButton(contentView, ShapeKind.text, R.string.password_lost_button_code);

        FrameParams submitButtonFrame = submitButton.getFrame();

        // Recomputes the button frame from the spacing unit, the code field's bottom, the current
        // frame and a left edge that centres it horizontally: with a content width of 360 and a
        // button width of 120, the left edge is 120.
        submitButton.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, FrameParams.frameOf(codeField).bottom(), submitButtonFrame, (this.contentView.getBounds().width - submitButton.getFrame().width) / 2));
    }


    @Override
    public final void afterTextChanged(Editable s) {
        // Only edits in the code field reach the container; with any other focus the text is
        // dropped and nothing refreshes.
        if (focusedEditText == codeField) {
            passwordLostContainer.code = s.toString();

            onUpdate();
        }
    }

    @Override
    public final void onViewClick(View view) {
        super.onViewClick(view);

        // Base click handling runs first. The button asks for a new code.
        if (view == submitButton) {
            passwordLostContainer.resendCallback.execute();
        }
    }
}
