package de.belrilia.android;

import app.api.MainController;
import app.core.Action;
import app.api.BaseHandler;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.dialog.DialogViewBase;
import app.model.TrainingSession;
import app.training.AppConfig;
import app.ui.LayoutListener;
import app.ui.PermissionRequest;
import app.widget.FramedView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import de.belrilia.android.valueObjects.DialogBase;

/**
 * Hosts the app. The most recently created instance is kept in the static instance field.
 */
public class MainActivity extends Activity {
	public DialogViewBase webContent;
	public static MainActivity instance;
	public MainController lifecycleController;
	public PermissionRequest permissionHandler;
	public AppState dialogManager;
	public DatabaseHelper activityHelper;

	/**
	 * Lifecycle method called when the activity is created
	 *
	 * @remarks Configures the window, initializes the core components and sets the
	 * screen orientation. The content is set up once the layout is ready, using a GlobalLayoutListener.
	 */
	@Override
	public final void onCreate(Bundle state) {
		// Version-dependent setup before the activity is created
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			new x.b(this).u();
		} else {
			new I.a_2(this).u();
		}
		
		// Called only after the version-dependent setup above. API 31 (S) and up take the first
		// branch.
		super.onCreate(state);
		
		// Keeps the screen on while the activity is shown
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Cutout mode and translucent bars are applied only from API 28 (P). Older devices keep
		// the default bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Display cutout mode configuration
			BaseHandler.setCutoutMode(this.getWindow().getAttributes());
			
			// Transparent status bar flag
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			
			// Navigation bar transparency flag
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		this.dialogManager = new AppState();
		
		this.activityHelper = new DatabaseHelper(this);
		
		// Static reference to the running activity
		MainActivity.instance = this;
		
		// dialogManager and activityHelper must exist before this line, because the controller
		// receives both.
		this.lifecycleController = new MainController(this.dialogManager, this.activityHelper, this);
		
		// Landscape if the configured value is 2, portrait otherwise
		this.setRequestedOrientation(AppConfig.formFactor == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Placeholder view as the content view
		View content = new View(this);
		// An empty view is installed first. Its layout pass triggers the real content setup in
		// LayoutListener.
		this.setContentView(content);
		
		// Adding a listener to an observer that is no longer alive throws IllegalStateException,
		// hence the check.
		ViewTreeObserver observer = content.getViewTreeObserver();
		
		// The listener is only added while the observer is alive
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new LayoutListener(this, content, this));
		}
	}

	/**
	 * Lifecycle method called when the activity becomes visible
	 */
	@Override
	public final void onStart() {
		super.onStart();

		// The field is public and assigned in onCreate. Each lifecycle callback skips the
		// controller while it is null.
		if (this.lifecycleController != null) {
			this.lifecycleController.markActive();
		}
		
		// Loads the web content if it is not loaded yet
		FramedView isVisibleWebContent = this.webContent;
		// webContent is read once into a local, so the check and the call use the same reference.
		if (isVisibleWebContent != null && !isVisibleWebContent.getIsLoaded()) {
			isVisibleWebContent.markLoaded();
		}
	}

	/**
	 * Lifecycle method called when the activity starts interacting with the user
	 */
	@Override
	public final void onResume() {
		super.onResume();

		if (this.lifecycleController != null) {
			this.lifecycleController.activate();
		}
		
		// Shows the web content if it is not visible
		FramedView isVisibleWebContent = this.webContent;
		// Show here and hide in onPause pair with load in onStart and unload in onStop.
		if (isVisibleWebContent != null && ! isVisibleWebContent.getIsVisible()) {
			isVisibleWebContent.show();
		}
	}

	/**
	 * Lifecycle method called when the activity loses focus
	 */
	@Override
	public final void onPause() {
		super.onPause();

		if (this.lifecycleController != null) {
			this.lifecycleController.deactivate();
		}
		
		// Hides the web content if it is visible
		FramedView isVisibleWebContent = this.webContent;
		if (isVisibleWebContent != null && isVisibleWebContent.getIsVisible()) {
			isVisibleWebContent.setHidden();
		}
	}

	/**
	 * Lifecycle method called when the activity is no longer visible
	 */
	@Override
	public final void onStop() {
		super.onStop();

		if (this.lifecycleController != null) {
			this.lifecycleController.onInit();
		}
		
		// Unloads the web content if it is loaded
		FramedView isVisibleWebContent = this.webContent;
		if (isVisibleWebContent != null && isVisibleWebContent.getIsLoaded()) {
			isVisibleWebContent.unload();
		}
	}

	/**
	 * Lifecycle method called when the activity is destroyed
	 */
	@Override
	public final void onDestroy() {
		// Order matters: the controller is destroyed, then the web content is cleared, and
		// super.onDestroy runs last.
		if (this.lifecycleController != null) {
			this.lifecycleController.destroy();
		}

		if (this.webContent != null) {
			this.webContent.resetState();
			// Dropping the reference keeps the destroyed activity from holding the view.
			this.webContent = null;
		}

		if (this.activityHelper != null) {
			this.activityHelper.getClass();
		}

		super.onDestroy();
	}

	/**
	 * Stores the new intent as the activity's intent
	 */
	@Override
	public final void onNewIntent(Intent intent) {
		// Without setIntent, getIntent would keep returning the intent that first started the
		// activity.
		this.setIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Handler for the hardware back button
	 *
	 * @remarks The web content, then the action of the current dialog or of the top
	 * queue entry may handle the back press before the default behavior applies.
	 */
	@Override
	public final void onBackPressed() {
		FramedView isVisibleWebContent = this.webContent;
		// Back is consumed whenever the web content has a loaded, visible child.
		if (isVisibleWebContent != null && isVisibleWebContent.hasLoadedVisibleChild()) {
			return;
		}
		else if (this.dialogManager != null && this.dialogManager.busyState == null) {
			// Reached only when busyState is null. While busy, back goes straight to the default
			// handling.
			DialogBase current = this.dialogManager.dialog;
			if (current != null) {
				Action toCurrentAction2 = current.onDismiss;
				// A true result from execute means the action handled back.
				if (toCurrentAction2 != null && toCurrentAction2.perform(null, false)) {
					// Stay on the current dialog
					return;
				}
			}
			else {
				// The cast requires every queue entry to be a TrainingSession. A null head falls
				// through to the default.
				TrainingSession currentEntry = (TrainingSession) this.dialogManager.queue.peek();
				if (currentEntry != null) {
					// The entry's onStart action serves as its back handler here.
					Action toCurrentAction = currentEntry.onStart;
					if (toCurrentAction != null && toCurrentAction.perform(null, false)) {
						// Stay on the current entry
						return;
					}
				}
			}
		}
		// Reached whenever no handler returned true.
		super.onBackPressed();
	}

	/**
	 * Forwards the Android permission results to the pending permission request
	 *
	 * @param requestCode Request code of the permission request
	 * @param permissions List of requested permissions
	 * @param grantResults List of permission results (granted/denied)
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// No pending request
		if (this.permissionHandler == null) {
			// Unlike onActivityResult, the handler stays set after permission results.
			return;
		}
        
        // Early exit if no permissions were provided
        if (permissions == null) {
            return;
        }

		// Each permission is paired with the grant result at the same index, so grantResults must
		// be at least as long.
		for (int i = 0; i < permissions.length; i++) {
			this.permissionHandler.onPermissionResult(grantResults[i], permissions[i]);
		}
	}

	/**
	 * Forwards the result of an external activity to the pending request
	 *
	 * @param requestCode Request code of the started activity
	 * @param resultCode Result code from the activity
	 * @param data Data returned from the activity
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.permissionHandler != null) {
			// The request is finished once it has received the result
			this.permissionHandler.onActivityResult(requestCode, resultCode, data);
			// Cleared after one result, so later results are ignored until a new handler is set.
			this.permissionHandler = null;
		}
	}
}
