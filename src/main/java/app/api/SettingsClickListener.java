/*
 * Routes dialog clicks by mode, and owner must be the handler type that the mode casts to. Mode 0
 * turns test mode off and stores that, then pops the top container and saves the new top. Mode 1
 * picks a server variant and asks for confirmation through a ConfirmClickListener in mode 1. Any
 * other mode sends the wear state.
 */
package app.api;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.model.TrainingSession;
import app.training.AppConfig;
import app.training.BuildVariant;
import de.belrilia.android.MainActivity;
import de.belrilia.android.R;

public final class SettingsClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BaseHandler owner;

    public SettingsClickListener(final BaseHandler owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    public final @Override void onClick(final DialogInterface dialog, final int which) {
        switch (mode) {
            case 0: {
                final DeveloperSettings handler = (DeveloperSettings) owner;
                handler.setPreference("6810a150", "0");
                AppConfig.isTest = false;
                handler.appModel.queue.pop();
                final TrainingSession top = (TrainingSession) handler.appModel.queue.peek();
                if (top != null && top.onSave != null) {
                    top.onSave.execute();
                }
                break;
            }

            case 1: {
                final DeveloperSettings handler = (DeveloperSettings) owner;
                // The positive button picks live, and any other button picks stage.
                final BuildVariant buildVariant = (which == DialogInterface.BUTTON_POSITIVE)
                        ? BuildVariant.live
                        : BuildVariant.stage;
                // The confirmation dialog opens only when the choice differs from the current
                // variant, so choosing the active server does nothing.
                if (buildVariant != AppConfig.buildVariant) {
                    new AlertDialog.Builder(MainActivity.instance)
                            .setTitle("Confirmation")
                            .setMessage("Changing the server will logout the current user. It is strongly recommended to restart the application afterwards.")
                            .setPositiveButton("Confirm", new ConfirmClickListener(handler, buildVariant, 1))
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;
            }

            default: {
                final WearStateHandler handler = (WearStateHandler) owner;
                handler.sendState(true);
                break;
            }
        }
    }
}
