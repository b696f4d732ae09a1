/*
 * Drives one of three password-entry wizard steps (login, password reset or registration), chosen
 * once by the constructor's mode, and every override switches on that mode. onData binds the
 * step's container, initListeners builds the mode's fields below the base hint label, and typing
 * in a field copies the text into the container, clears its error and refreshes. onUpdate pushes
 * the container's error into the fields' error state and into a hidden error label. onStateChanged
 * repeats that refresh whenever the bound container reports an "error" change, so an error set
 * elsewhere also shows. Login's initListeners reads the container's email, so onData must run
 * before it.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.model.Observable;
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
import de.belrilia.android.valueObjects.ContainerBaseWizard;
import de.belrilia.android.valueObjects.ContainerLogin;
import de.belrilia.android.valueObjects.ContainerPasswordReset;
import de.belrilia.android.valueObjects.ContainerRegister;

public final class AuthFormScreen extends WizardScreen {
    // 0 = login, 1 = password reset, any other value = register
    public final int mode;

    /**
     * Holds the forgot-password button in login and the repeat-password field in reset and
     * register; later code casts it to the type its mode created.
     */
    public View secondaryView;
    /**
     * The first password field in every mode; afterTextChanged compares the focused field against
     * it to decide which container field receives the text.
     */
    public ErrorEditText inputField;
    /**
     * Hidden label created under the lowest field; onUpdate fills it with the container's error
     * text or clears it.
     */
    public TextView errorView;

    /**
     * Bound in onData and cast back to the mode's concrete container type at each use.
     */
    public ContainerBaseWizard wizardContainer;

    /**
     * mode is assigned before the base constructor runs, so it is already set if that constructor
     * calls any of the overrides below.
     */
    public AuthFormScreen(Context context, FrameParams frameParams, Object container, int mode) {
        this.mode = mode;
        super(context, frameParams, container);

    }

    @Override
    public final String getDescription() {
        switch(mode) {
            case 0:
                return Strings.get(R.string.login_navigation_title);
            case 1:
                return Strings.get(R.string.password_reset_navigation_title);
            default:
                return Strings.get(R.string.register_navigation_title);
        }
    }

    @Override
    public final String getSubtitleText() {
        switch(mode) {
            case 0:
                return Strings.get(R.string.login_text);
            case 1:
                return Strings.get(R.string.password_reset_text);
            default:
                return Strings.get(R.string.register_text);
        }
    }

    /**
     * No mode shows the step indicator; every branch returns false.
     */
    @Override
    public final boolean showSteps() {
        switch(mode) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                return false;
        }
    }

    /**
     * Login and reset always scroll; register defers to the base class.
     */
    @Override
    public boolean isScrollable() {
        switch(mode) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return super.isScrollable();
        }
    }

    /**
     * The base class receives the container first, then it is kept under the mode's type; a
     * container of another type, such as a ContainerRegister in login mode, throws
     * ClassCastException at the cast.
     */
    @Override
    public final void onData(Object container) {
        switch(mode) {
            case 0:
                super.onData(container);
                wizardContainer = (ContainerLogin)container;

                break;
            case 1:
                super.onData(container);
                wizardContainer = (ContainerPasswordReset) container;

                break;
            default:
                super.onData(container);
                wizardContainer = (ContainerRegister) container;

                break;
        }
    }

    @Override
    public final void initListeners() {
        switch (mode) {

            case 0: {
                super.initListeners();

                backgroundImageResId = CoachBackgrounds.pickImage("529165e0");

                FramedView contentView = this.contentView;
                TextParams textParams = new TextParams();
                // The header shows the email already held by the login container, two spacing
                // units below the hint label: with a hint bottom of 100 and spacing8 of 8, its top
                // is 116.
                textParams.text = ((ContainerLogin) wizardContainer).email;
                textParams.top = FrameParams.frameOf(hintLabel).bottom() + ThemeResources.spacing8 * 2;
                textParams.gravity = Gravity.CENTER;
                textParams.color = ThemeResources.colorAccent;

                TextView headerView = createTextView(contentView, textParams);

                inputField = createInputField(contentView, R.string.login_password);

                // Offsets the password field by the header's bottom plus one spacing unit, so it
                // sits under the email header.
                inputField.setLayoutParams(FrameParams.frameOf(inputField).offset(0, FrameParams.frameOf(headerView).bottom() + ThemeResources.spacing8));

                ExerciseUtils.applyInputType(inputField, 16);

                FramedView passwordLostButton = createButton(contentView, ShapeKind.text, R.string.login_password_lost);
                secondaryView = passwordLostButton;


                // Centres the forgot button horizontally in the content; vertically its centre
                // goes two spacing units below the password field, plus the centerY of the
                // button's own bounds.
                passwordLostButton.moveCenter(contentView.getBounds().width / 2, FrameParams.frameOf(inputField).bottom() + ThemeResources.spacing8 * 2 + ((ButtonView) secondaryView).getBounds().centerY());

                // In login the error label hangs under the password field, the only input.
                errorView = createHiddenLabel(inputField);

                 break;
            }
            case 1: {
                super.initListeners();

                backgroundImageResId = CoachBackgrounds.pickImage("529165e0");

                inputField = createInputField(contentView, R.string.password_reset_password);

                FrameParams lp = FrameParams.frameOf(inputField);
                // Reset positions its first field by top margin, two spacing units below the hint
                // label, instead of offsetting it.
                lp.topMargin = FrameParams.frameOf(hintLabel).bottom() + ThemeResources.spacing8 * 2;

                inputField.setLayoutParams(lp);

                ExerciseUtils.applyInputType(inputField, 16);

                secondaryView = createInputField(contentView, R.string.password_reset_password_repeat);

                FrameLayout.LayoutParams repeatLp = FrameParams.frameOf(secondaryView);
                // The repeat field's top margin is one spacing unit below lp's bottom, read after
                // lp's top margin was set, so the two fields stay stacked.
                repeatLp.topMargin = lp.bottom() + ThemeResources.spacing8;

                ((ErrorEditText) secondaryView).setLayoutParams(repeatLp);

                ExerciseUtils.applyInputType((ErrorEditText) secondaryView, 16);

                // The error label hangs under the repeat field, the lower of the two; only reset
                // centres its text.
                errorView = createHiddenLabel((ErrorEditText) secondaryView);
                errorView.setGravity(Gravity.CENTER);

                break;
            }
            default: {
                super.initListeners();

                backgroundImageResId = CoachBackgrounds.pickImage("529165e0");

                // Register lays out the same two stacked fields as reset, but leaves the error
                // label's gravity as created.
                inputField = createInputField(contentView, R.string.register_password);

                FrameParams lp = FrameParams.frameOf(inputField);
                lp.topMargin = FrameParams.frameOf(hintLabel).bottom() + ThemeResources.spacing8 * 2;

                inputField.setLayoutParams(lp);

                ExerciseUtils.applyInputType(inputField, 16);

                secondaryView = createInputField(contentView, R.string.register_password_repeat);

                FrameLayout.LayoutParams repeatLp = FrameParams.frameOf(secondaryView);
                repeatLp.topMargin = lp.bottom() + ThemeResources.spacing8;

                ((ErrorEditText) secondaryView).setLayoutParams(repeatLp);

                ExerciseUtils.applyInputType((ErrorEditText) secondaryView, 16);

                errorView = createHiddenLabel((ErrorEditText) secondaryView);
                break;
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0:

                // Login records edits only from the password field. Such an edit clears the stale
                // error and notifies "error" listeners before refreshing, so onStateChanged
                // refreshes again if this screen listens to the container.
                if (focusedEditText == inputField) {
                    ((ContainerLogin) wizardContainer).password = s.toString();
                    ((ContainerLogin) wizardContainer).error = null;

                    ((ContainerLogin) wizardContainer).notifyListeners(null, null, "error");

                    onUpdate();
                }
                break;
            case 1:

                // Reset clears the error on any edit to either field, as register does.
                if (focusedEditText == inputField) {
                    ((ContainerPasswordReset)wizardContainer).password = s.toString();
                }
                else if (focusedEditText == (ErrorEditText)secondaryView) {
                    ((ContainerPasswordReset)wizardContainer).passwordRepeat = s.toString();
                }

                ((ContainerPasswordReset)wizardContainer).error = null;

                ((ContainerPasswordReset)wizardContainer).notifyChange("error");

                onUpdate();

                break;
            default:
                // Register writes the text to whichever of its two fields has focus; the error is
                // cleared and announced even when neither field is focused.
                if (focusedEditText == inputField) {
                    ((ContainerRegister)wizardContainer).password = s.toString();
                }
                else if (focusedEditText == (ErrorEditText)secondaryView) {
                    ((ContainerRegister)wizardContainer).passwordRepeat = s.toString();
                }

                ((ContainerRegister)wizardContainer).error = null;

                ((ContainerRegister)wizardContainer).notifyChange("error");

                onUpdate();

                break;
        }
    }

    @Override
    public void onViewClick(View view) {
        switch (mode) {
            case 0:

                super.onViewClick(view);

                // When the clicked view is the login button, the container's forgotCallback runs
                // after the base click handling.
                if (view == (ButtonView)secondaryView) {
                    ((ContainerLogin) wizardContainer).forgotCallback.execute();
                }

                break;

            // Reset and register add nothing to the base click handling.
            default:
                super.onViewClick(view);

                break;
        }
    }

    @Override
    public void onStateChanged(Observable observable, String field, Object oldValue, Object newValue) {
        switch (mode) {

            case 0:
                super.onStateChanged(observable, field, oldValue, newValue);

                // Only an "error" change on this screen's own container triggers a refresh; other
                // fields and observables go to the base class alone.
                if (observable == ((ContainerLogin) wizardContainer) && field.equals("error")) {
                    onUpdate();
                }

                break;
            // The reset form shows the server's error on the code the same way.
            case 1:
                super.onStateChanged(observable, field, oldValue, newValue);

                if (observable == ((ContainerPasswordReset) wizardContainer) && field.equals("error")) {
                    onUpdate();
                }

                break;
            case 2:
                super.onStateChanged(observable, field, oldValue, newValue);

                if (observable == ((ContainerRegister) wizardContainer) && field.equals("error")) {
                    onUpdate();
                }

                break;
            // Modes other than 0, 1 and 2 forward to the base class without refreshing on error
            // changes.
            default:
                super.onStateChanged(observable, field, oldValue, newValue);

                break;
        }
    }

    @Override
    public final void onUpdate() {
        switch (mode) {
            case 0:
                super.onUpdate();

                // A non-null error marks the field erroneous and puts the message in the label; a
                // null error clears the mark and passes null to setLabelText.
                inputField.setErroneous(((ContainerLogin)wizardContainer).error != null);

                setLabelText(errorView, ((ContainerLogin)wizardContainer).error);

                break;
            case 1:
                super.onUpdate();

                // Both fields share one error flag, so any error highlights both.
                inputField.setErroneous(((ContainerPasswordReset)wizardContainer).error != null);
                ((ErrorEditText)secondaryView).setErroneous(((ContainerPasswordReset)wizardContainer).error != null);

                setLabelText(errorView, ((ContainerPasswordReset)wizardContainer).error);

                break;
            default:
                super.onUpdate();

                inputField.setErroneous(((ContainerRegister)wizardContainer).error != null);
                ((ErrorEditText)secondaryView).setErroneous(((ContainerRegister)wizardContainer).error != null);

                setLabelText(errorView, ((ContainerRegister)wizardContainer).error);

                break;
        }
    }
}
