/*
 * Handles the confirm click of developer-settings dialogs, choosing the branch by mode. In mode 0,
 * value is the passcode field: a match stores a preference, turns test mode on, pops the top
 * container and runs the onSave of the new top. In any other mode, value is a BuildVariant: it is
 * stored, and the user is logged out through the settings container's logoutCallback.
 * SettingsClickListener creates the mode 1 instance.
 */
package app.api;

import android.content.DialogInterface;

import app.training.AppConfig;
import app.training.BuildVariant;
import app.widget.ErrorEditText;
import de.belrilia.android.valueObjects.ContainerSettings;
import app.model.TrainingSession;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final DeveloperSettings owner;
    public final Object value;

    public ConfirmClickListener(final DeveloperSettings owner, final Object value, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    public final @Override void onClick(final DialogInterface dialog, final int which) {
        switch (mode) {
            case 0: {
                final BaseHandler handler = owner;
                final String passcode = ((ErrorEditText) value).getText().toString();
                // Any other text does nothing, and test mode stays off.
                if ("04315".equals(passcode)) {
                    handler.setPreference("6810a150", "1");
                    AppConfig.isTest = true;
                    handler.appModel.queue.pop();
                    final TrainingSession top = (TrainingSession) handler.appModel.queue.peek();
                    // The container revealed by the pop may be missing or have no onSave, so both
                    // are checked.
                    if (top != null && top.onSave != null) {
                        top.onSave.execute();
                    }
                }
                break;
            }

            default: {
                final BaseHandler handler = owner;
                AppConfig.buildVariant = (BuildVariant) value;
                // One of two stored values is chosen by whether the variant is stage.
                handler.setPreference("4db64aea", AppConfig.buildVariant == BuildVariant.stage ? "a" : "b");
                ((ContainerSettings) handler.appModel.queue.peek()).logoutCallback.perform(Boolean.TRUE, false);
                break;
            }
        }
    }
}
