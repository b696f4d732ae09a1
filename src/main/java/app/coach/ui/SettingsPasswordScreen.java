/*
 * Changes the password through a ContainerSettingsPassword that onData stores. initListeners
 * stacks a title, a text, fields for the current, new and repeated password, and a save button,
 * with a hidden error label under the repeat field. Each keystroke writes the focused field into
 * the model and sends a notification named for that field. The view refreshes in onUpdate when the
 * model reports errorPasswordCurrent or errorPasswordNew. The save button runs submitCallback,
 * which onUpdate also asks whether saving is allowed.
 */
package app.coach.ui;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import app.fitness.codes.WorkoutCodes;
import app.model.Observable;
import app.ui.theme.ThemeResources;
import app.util.ExerciseUtils;
import app.util.Strings;
import app.widget.ButtonView;
import app.widget.ErrorEditText;
import app.widget.FrameParams;
import app.widget.ShapeKind;
import app.widget.TextParams;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerSettingsPassword;

public final class SettingsPasswordScreen extends FormPageView {
    public ErrorEditText newPasswordField;
    public ButtonView saveButton;
    public ContainerSettingsPassword passwordSettings;
    public TextView errorLabel;
    public ErrorEditText currentPasswordField;
    public ErrorEditText repeatPasswordField;

    public SettingsPasswordScreen(Context context, FrameParams frame, Object obj) {
        super(context, frame, obj);
    }

    @Override
    public final void onData(Object obj) {
        super.onData(obj);
        passwordSettings = (ContainerSettingsPassword) obj;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        TextView l1 = createLabel(contentView, Strings.get(R.string.settings_password_title), ThemeResources.spacing8);
        TextParams textParams = new TextParams();
        textParams.text = Strings.get(R.string.settings_password_text);
        textParams.top = FrameParams.frameOf(l1).bottom() + ThemeResources.spacing8;
        textParams.color = ThemeResources.colorWhite;
        TextView l2 = createTextView(contentView, textParams);
        currentPasswordField = createInputField(contentView, R.string.settings_password_password_current);
        // Views are placed in creation order, each from the bottom of the view before it, so
        // reordering the calls changes the layout.
        currentPasswordField.setLayoutParams(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, FrameParams.frameOf(l2).bottom(), FrameParams.frameOf(currentPasswordField), 0));
        ExerciseUtils.applyInputType(currentPasswordField, 16);
        newPasswordField = createInputField(contentView, R.string.settings_password_password_new);
        newPasswordField.setLayoutParams(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, FrameParams.frameOf(currentPasswordField).bottom(), FrameParams.frameOf(newPasswordField), 0));
        ExerciseUtils.applyInputType(newPasswordField, 17);
        repeatPasswordField = createInputField(contentView, R.string.settings_password_password_new_repeat);
        // The repeat field is placed by a plain offset spacing8 below the new-password field,
        // unlike the others, which go through FrameOffsets.below.
        repeatPasswordField.setLayoutParams(FrameParams.frameOf(repeatPasswordField).offset(0, FrameParams.frameOf(newPasswordField).bottom() + ThemeResources.spacing8));
        ExerciseUtils.applyInputType(repeatPasswordField, 17);
        saveButton = addButton(contentView, ShapeKind.rounded, R.string.settings_save);
        saveButton.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, FrameParams.frameOf(repeatPasswordField).bottom(), saveButton.getFrame(), 0));
        // The error label is anchored to the lowest field, and onUpdate puts a single message for
        // the whole form into it.
        errorLabel = createHiddenLabel(repeatPasswordField);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only the focused field's model value changes, and each field sends its own name:
        // passwordCurrent, passwordNew or passwordNewRepeat. Unlike the mail screen, onUpdate is
        // not called here; the view waits for an error notification.
        if (focusedEditText == currentPasswordField) {
            passwordSettings.current = s.toString();
            passwordSettings.notifyListeners(null, null, "passwordCurrent");
        } else if (focusedEditText == newPasswordField) {
            passwordSettings.newPassword = s.toString();
            passwordSettings.notifyListeners(null, null, "passwordNew");
        } else if (focusedEditText == repeatPasswordField) {
            passwordSettings.repeat = s.toString();
            passwordSettings.notifyListeners(null, null, "passwordNewRepeat");
        }
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // currentError flags the current field, and newError flags both new-password fields. The
        // label prefers newError, so when both errors are set only newError is shown.
        currentPasswordField.setErroneous(passwordSettings.currentError != null);
        newPasswordField.setErroneous(passwordSettings.newError != null);
        repeatPasswordField.setErroneous(passwordSettings.newError != null);
        setLabelText(errorLabel, (passwordSettings.newError != null ? passwordSettings.newError : passwordSettings.currentError));
        // Save is enabled only while submitCallback.perform(null, true) returns true.
        saveButton.setEnabled(passwordSettings.submitCallback.perform(null, true));
    }

    @Override
    public final void onStateChanged(Observable observable, String name, Object oldValue, Object newValue) {
        super.onStateChanged(observable, name, oldValue, newValue);
        // Only the two error names lead to onUpdate here. The value notifications sent from
        // afterTextChanged do not match them.
        if (observable == passwordSettings && (name.equals("errorPasswordCurrent") || name.equals("errorPasswordNew"))) {
            onUpdate();
        }
    }

    @Override
    public final void onViewClick(View v) {
        super.onViewClick(v);
        if (v == saveButton) {
            passwordSettings.submitCallback.execute();
        }
    }
}
