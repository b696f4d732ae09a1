/*
 * Edits the mail address, asking for the password, on a ContainerSettingsMail that onData stores.
 * initListeners stacks a title, an explanation text, the password field, the mail field and a save
 * button, each placed from the bottom of the view above, plus a hidden error label tied to the
 * mail field. Typing copies the focused field into the model and clears its error. onUpdate then
 * shows the error and whether submitCallback allows saving, and the save button runs that
 * callback.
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
import de.belrilia.android.valueObjects.ContainerSettingsMail;

public final class SettingsMailScreen extends FormPageView {
    public ErrorEditText mailField;
    public ButtonView saveButton;
    public ContainerSettingsMail mailSettings;
    public TextView errorLabel;
    public ErrorEditText passwordField;

    public SettingsMailScreen(Context context, FrameParams frame, Object obj) {
        super(context, frame, obj);
    }

    @Override
    public final void onData(Object obj) {
        super.onData(obj);
        mailSettings = (ContainerSettingsMail) obj;
    }

    @Override
    public final void initListeners() {
        super.initListeners();
        TextView l1 = createLabel(contentView, Strings.get(R.string.settings_mail_title), ThemeResources.spacing8);
        TextParams textParams = new TextParams();
        textParams.text = Strings.get(R.string.settings_mail_text);
        textParams.top = FrameParams.frameOf(l1).bottom() + ThemeResources.spacing8;
        textParams.color = ThemeResources.colorWhite;
        TextView l2 = createTextView(contentView, textParams);
        passwordField = createInputField(contentView, R.string.settings_mail_password);
        // Each view is positioned by WorkoutCodes.lookupAtIndex from the bottom of the view above,
        // so the creation order has to stay as it is.
        passwordField.setLayoutParams(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, FrameParams.frameOf(l2).bottom(), FrameParams.frameOf(passwordField), 0));
        ExerciseUtils.applyInputType(passwordField, 16);
        mailField = createInputField(contentView, R.string.settings_mail_mail);
        mailField.setLayoutParams(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, FrameParams.frameOf(passwordField).bottom(), FrameParams.frameOf(mailField), 0));
        ExerciseUtils.applyInputType(mailField, 9);
        saveButton = addButton(contentView, ShapeKind.rounded, R.string.settings_mail_save);
        saveButton.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing8, 2, FrameParams.frameOf(mailField).bottom(), saveButton.getFrame(), 0));
        errorLabel = createHiddenLabel(mailField);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // focusedEditText decides which model field receives the text. Text from any other field
        // changes neither value, but the error is still cleared.
        if (focusedEditText == passwordField) {
            mailSettings.password = s.toString();
        } else if (focusedEditText == mailField) {
            mailSettings.mail = s.toString();
        }
        mailSettings.error = null;
        // onStateChanged listens for this same "error" name on mailSettings, and the direct
        // onUpdate call refreshes the view in any case.
        mailSettings.notifyListeners(null, null, "error");
        onUpdate();
    }

    @Override
    public final void onUpdate() {
        super.onUpdate();
        // A non-null error marks the password field and puts the message into errorLabel.
        passwordField.setErroneous(mailSettings.error != null);
        setLabelText(errorLabel, mailSettings.error);
        // Save is enabled only while submitCallback.perform(null, true) returns true, so its state
        // follows every edit.
        saveButton.setEnabled(mailSettings.submitCallback.perform(null, true));
    }

    @Override
    public final void onStateChanged(Observable observable, String name, Object oldValue, Object newValue) {
        super.onStateChanged(observable, name, oldValue, newValue);
        if (observable == mailSettings && name.equals("error")) {
            onUpdate();
        }
    }

    @Override
    public final void onViewClick(View v) {
        super.onViewClick(v);
        if (v == saveButton) {
            mailSettings.submitCallback.execute();
        }
    }
}
