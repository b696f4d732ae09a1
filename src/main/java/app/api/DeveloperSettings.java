/*
 * Handles three settings actions: enabling developer mode, disabling it, and picking the server.
 * When a ContainerSettings item changes, fresh Action objects owned by this handler are placed on
 * it. confirmChange later matches incoming actions against them by identity to decide which dialog
 * to show, and onItemUpdated releases them. activate adds a one-time warning when the build is not
 * the live variant.
 */
package app.api;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.TrainingSession;
import app.training.AppConfig;
import app.training.BuildVariant;
import app.ui.theme.ThemeResources;
import app.widget.ErrorEditText;
import de.belrilia.android.MainActivity;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerSettings;

import java.util.Date;

public final class DeveloperSettings extends BaseHandler {
  /**
   * tapCount and lastTapTime keep the tap streak for the enable action across calls;
   * testServerWarned limits activate's warning to once per handler instance.
   */
  public int tapCount;
  public Date lastTapTime;
  public boolean testServerWarned;

  public DeveloperSettings(MainController contextHolder, AppState appState, DatabaseHelper database, Context parent) {
    super(contextHolder, appState, database, parent);
  }

  @Override
  public final boolean confirmChange(Action listener, Object old, boolean validateOnly) {
    if (listener.owner instanceof ContainerSettings) {
      final ContainerSettings settings = (ContainerSettings) listener.owner;
      if (listener == settings.developerModeOn) {
        // In the test configuration the enable action is refused, even when only validating.
        if (AppConfig.isTest) return false;
        if (!validateOnly) {
          // Five taps, each within 500 ms of the previous one, open the developer mode prompt.
          if (lastTapTime == null || ((new Date()).getTime() - lastTapTime.getTime()) > 500) tapCount = 0;
          lastTapTime = new Date();
          tapCount ++;
          // Example: taps at 0, 300, 700, 1100 and 1400 ms raise the count to 5 and show the
          // prompt. A 600 ms pause instead resets the count, so that tap counts as 1. The count is
          // not reset after reaching 5, so each further quick tap shows the prompt again.
          if (tapCount < 5) return false;
          final LinearLayout view = new LinearLayout(context);
          view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          view.setPadding(ThemeResources.spacing8, 0, ThemeResources.spacing8, ThemeResources.spacing8);
          final ErrorEditText editText = new ErrorEditText(context);
          view.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          editText.setPadding(ThemeResources.spacing8, ThemeResources.spacing8, ThemeResources.spacing8, ThemeResources.spacing8);
          editText.setBackgroundColor(ThemeResources.colorWhite);
          editText.setTextColor(ThemeResources.colorDarkAlpha50);
          // The confirm listener receives this handler and the edit text field; the cancel button
          // gets no listener.
          final ConfirmClickListener enableDeveloperMode = new ConfirmClickListener(this, editText, 0);
          new AlertDialog.Builder(MainActivity.instance).setTitle("Confirmation").setMessage("Please confirm activating developer mode.").setView(view).
              setPositiveButton("Confirm", enableDeveloperMode).setNegativeButton(R.string.cancel, null).show();
        }
      }
      else if (listener == settings.developerModeOff) {
        if (!validateOnly) {
          // Disabling needs only a yes or no confirmation, with no text entry.
          final SettingsClickListener disableDeveloperMode = new SettingsClickListener(this, 0); 
          new AlertDialog.Builder(MainActivity.instance).setTitle("Confirmation").setMessage("Do you really want to disable the developer mode?").
              setPositiveButton("Confirm", disableDeveloperMode).setNegativeButton(R.string.cancel, null).show();
        }
      }
      else if (listener == settings.serverSelection) {
        if (!validateOnly) {
          final SettingsClickListener changeServer = new SettingsClickListener(this, 1);
          final AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.instance).setTitle("Server").setMessage("Which server to you want to connect to?");
          // Live and Stage share one listener, which receives the pressed button's id; the button
          // for the current build variant is labelled active.
          dialog.setPositiveButton("Live" + (AppConfig.buildVariant == BuildVariant.live ? " (active)" : ""), changeServer);
          dialog.setNeutralButton("Stage" + (AppConfig.buildVariant == BuildVariant.stage ? " (active)" : ""), changeServer);
          dialog.setNegativeButton("Cancel", null);
          dialog.show();
        }
      }
    }
    return true;
  }

  @Override
  public final void onItemChanged(TrainingSession item, boolean shouldDestroy) {
    if (item instanceof ContainerSettings) {
      final ContainerSettings settings = (ContainerSettings) item;
      // confirmChange compares actions by reference, so it recognises exactly these new instances,
      // which replace any earlier ones.
      settings.developerModeOn = new Action(this, item);
      settings.developerModeOff = new Action(this, item);
      settings.serverSelection = new Action(this, item);
    }
  }

  @Override
  public final void onItemUpdated(TrainingSession item, boolean isDestroyed) {
    if (item instanceof ContainerSettings) {
      final ContainerSettings settings = (ContainerSettings) item;
      // All three actions created in onItemChanged are released here.
      release(settings.developerModeOn);
      release(settings.developerModeOff);
      release(settings.serverSelection);
    }
  }

  @Override
  public final void activate() {
    super.activate();
    // Any variant other than live triggers the warning, but only on the first activation.
    if (AppConfig.buildVariant != BuildVariant.live && !testServerWarned) {
      testServerWarned = true;
      new AlertDialog.Builder(MainActivity.instance).setMessage("This application is configured to the test server. Be sure you know what you are doing!").
          setPositiveButton(R.string.ok, null).show();
    }
  }
}
