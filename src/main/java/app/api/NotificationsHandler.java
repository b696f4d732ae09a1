/*
 * Keeps the device's notification preferences in a single database row and keeps that row in step
 * with the server and with scheduled local alarms. loadState and saveState read and rewrite the
 * row, and each save stamps a fresh saveIdentifier, so a queued upload can later tell whether the
 * row changed while it was in flight. onStateActive queues an upload when the row is marked
 * unsynced and a fetch otherwise, and onRequestSuccess applies the replies.
 * updateNotificationSchedule asks for the notification permission where needed, then calls
 * fetchFirebaseToken and scheduleAlarms, which gathers timed snapshots from every child handler
 * and registers them with AlarmManager. The item and action callbacks copy the stored flags into
 * settings and permission containers and write user toggles back.
 */
package app.api;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.ObservableList;
import app.model.Preferences;
import app.model.Snapshot;
import app.model.TrainingSession;
import app.model.Version;
import app.training.AppConfig;
import app.util.TextFormatter;

import de.belrilia.android.MainActivity;
import de.belrilia.android.NotificationsReceiver;
import de.belrilia.android.valueObjects.ContainerProfilePermissions;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestNotifications;
import de.belrilia.android.valueObjects.RequestNotificationsUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class NotificationsHandler extends BaseHandler {
	/**
	 * Set just before the permission dialog is requested; the next activate call clears it and
	 * skips its reschedule, leaving scheduling to the permission callback.
	 */
	public boolean pendingPermissionRequest;

	public NotificationsHandler(MainController contextHolder, AppState appModel, DatabaseHelper database, Context context) {
		super(contextHolder, appModel, database, context);
	}
	
	@Override
	public void onRequestSuccess(ObservableList container, RequestBase request) {
		if (container == appModel.responses) {
			if (request instanceof RequestNotificationsUpdate) {
				container.remove(request);

				RequestNotificationsUpdate updateRequest = (RequestNotificationsUpdate) request;
				// Status 0 with a matching saveIdentifier means no save happened since the upload
				// was queued, so the row is marked synced (locked); if a save came in between,
				// such as a toggle that stamped a new id, the row stays unsynced and checkState
				// runs.
				if (updateRequest.statusCode == 0) {
					Preferences state = loadState();
					if (state.name.equals(updateRequest.message)) {
						state.locked = true;
						saveState(state);
					} else {
						checkState();
					}
				}
			}
			if (request instanceof RequestNotifications) {
				container.remove(request);

				RequestNotifications getRequest = (RequestNotifications)request;
				if (getRequest.response instanceof RequestNotifications.ResponseNotifications) {
					Preferences state = loadState();
					// Server values are applied only when nothing local is waiting to be uploaded,
					// so an unsent local change is not overwritten.
					if (!state.locked) return;

					RequestNotifications.ResponseNotifications getResponse = (RequestNotifications.ResponseNotifications) getRequest.response;

					// Only a real difference rewrites the row and reschedules alarms; each save
					// also stamps a new saveIdentifier.
					if (
						getResponse.getBoolean("GetPushNews") != state.enabled ||
						getResponse.getBoolean("GetPushChallenges") != state.visible ||
						getResponse.getBoolean("GetMailNews") != state.pinned
					) {
						state.enabled = getResponse.getBoolean("GetPushNews");
						state.visible = getResponse.getBoolean("GetPushChallenges");
						state.pinned = getResponse.getBoolean("GetMailNews");
						saveState(state);

						updateNotificationSchedule();

						// Only a settings container at the head of the queue is refreshed to show
						// the new values.
						if (appModel.queue.peek() instanceof ContainerSettings) {
							ContainerSettings containerSettings = (ContainerSettings) appModel.queue.peek();

							containerSettings.pushNews = state.enabled;
							containerSettings.notifyListeners(null, null, "getPushNews");
							containerSettings.pushChallenges = state.visible;
							containerSettings.notifyChange("getPushChallenges");
							containerSettings.mailNews = state.pinned;
							containerSettings.notifyChange("getMailNews");
						}

					}
				}
			}
		}
	}

	@Override
	public void onRequestSuccess(ObservableList container, Object request) {
		// Any request that is not a RequestBase throws ClassCastException here.
		onRequestSuccess(container, (RequestBase) request);
	}
	
	@Override
	public void onStateActive() {
		// check if we already queued a sync request
		for (Object req : appModel.requests) {
			if (req instanceof RequestNotificationsUpdate) return;
		}

		Preferences state = loadState();
		// Unsynced row: upload the full state, tagged with its saveIdentifier in message so the
		// reply can be matched in onRequestSuccess; synced row: fetch the server's copy instead.
		if (!state.locked) {
			RequestNotifications.ResponseNotifications getResponse = new RequestNotifications.ResponseNotifications();
			getResponse.setValue(state.value, "DeviceIdentifier");
			getResponse.setValue(state.category, "DeviceToken");
			getResponse.setValue(state.enabled, "GetPushNews");
			getResponse.setValue(state.visible, "GetPushChallenges");
			getResponse.setValue(state.pinned, "GetMailNews");

			RequestNotificationsUpdate updateRequest = new RequestNotificationsUpdate();
			updateRequest.message = state.name;
			updateRequest.setValue(getResponse, "Notifications");
			appModel.requests.add(updateRequest);
		} else {
			appModel.requests.add(new RequestNotifications());
		}
	}
	
	public void scheduleAlarms(boolean active) {
		if (this.active) return;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences sharedPreferences = context.getSharedPreferences("BaseHandlerSharedPreferencesKey", Context.MODE_PRIVATE);
		// Ids of the alarms set by the last run; each id's hashCode was used as the PendingIntent
		// request code, so rebuilding the same intent with it finds the pending one.
		Set<String> lastScheduled = sharedPreferences.getStringSet("54cc91b6-94d4-449b-9b6a-dfeffd5c6f41", null);
		if (lastScheduled != null) {
			for (String intentId : lastScheduled) {
				Intent intent = new Intent(this.context, NotificationsReceiver.class);

				// FLAG_NO_CREATE returns null instead of creating a PendingIntent when none
				// matches, so ids with no live PendingIntent are skipped.
				PendingIntent intent2 = PendingIntent.getBroadcast(
					context, intentId.hashCode(),
					intent,PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
				);

				if (intent2 != null) {
					intent2.cancel();
					alarmManager.cancel(intent2);
				}
			}
		}

		// When inactive, the old alarms have been cancelled above and the stored id set is
		// dropped, leaving nothing scheduled.
		if (!active) {
			sharedPreferences.edit().remove("54cc91b6-94d4-449b-9b6a-dfeffd5c6f41").apply();
			return;
		}

		Preferences preferences = loadState();

		ArrayList<Snapshot> filterList = new ArrayList<Snapshot>();
		for (BaseHandler handler : (ArrayList<BaseHandler>) controller.children) {
			ArrayList<Snapshot> filters = handler.buildFilterList(preferences);
			if (filters != null) filterList.addAll(filters);
		}

		// Drops snapshots with no time or a time already past; i-- keeps the index on the element
		// that slid into the removed slot, e.g. removing index 2 of 5 re-checks the new index 2.
		for (int i=0; i<filterList.size(); i++) {
			Snapshot filter = filterList.get(i);
			if (filter.takenAt == null) filterList.remove(i--);
			else if (filter.takenAt.before(new Date())) filterList.remove(i--);
		}

		// keep at most 64 scheduled alarms
		while (filterList.size() > 64) {
			// Each pass sorts and drops whichever snapshot SortComparator(3) places last, so 70
			// snapshots take six passes to reach 64.
			Collections.sort(filterList, new SortComparator(3));
			filterList.remove(filterList.size() - 1);
		}

		Set<String> scheduled = new HashSet<String>();
		for (Snapshot filter : filterList) {
			// A fresh id per alarm gives a distinct request code, so alarms aimed at the same
			// receiver do not replace each other, since extras are ignored when PendingIntents are
			// matched.
			String intentId = generateUuid();
			scheduled.add(intentId);

			Intent intent = new Intent(this.context, NotificationsReceiver.class);
			intent.putExtra("text", filter.label);
			if (filter.data != null) {
				for (String key : filter.data.keySet()) {
					// Every data value must be a String, or the cast throws ClassCastException.
					intent.putExtra(key, (String) filter.data.get(key));
				}
			}

			PendingIntent intent2 = PendingIntent.getBroadcast(
				context, intentId.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
			);

			try {
				alarmManager.set(AlarmManager.RTC_WAKEUP, filter.takenAt.getTime(), intent2);
			} catch (Exception e) {
				e.printStackTrace();

				// A failed alarm's id is not stored, so the next run does not try to cancel it.
				scheduled.remove(intentId);
			}
		}

		// The new set replaces the old one and becomes the list cancelled on the next run.
		sharedPreferences.edit().putStringSet("54cc91b6-94d4-449b-9b6a-dfeffd5c6f41", scheduled).apply();
	}

	public void updateNotificationSchedule() {
		// Alarms are wanted only when signed in and at least one push flag (news or challenges) is
		// on; mail news does not count.
		boolean active = appModel.sessionState.authenticated;
		if (active) {
			Preferences state = loadState();
			if (!state.visible && !state.enabled) active = false;
		}

		if (!active) {
			scheduleAlarms(false);
		} else {
			// From API 33 posting notifications needs the runtime POST_NOTIFICATIONS grant;
			// without it the token fetch and scheduling wait for the permission callback, and a
			// denial leaves them undone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
					MainActivity.instance.permissionHandler = (grantResult, permission) -> {
						if (permission.equals(Manifest.permission.POST_NOTIFICATIONS) && grantResult == PackageManager.PERMISSION_GRANTED) {
							NotificationsHandler.this.fetchFirebaseToken();
							scheduleAlarms(true);
						}
					};

					pendingPermissionRequest = true;
					ActivityCompat.requestPermissions(MainActivity.instance, new String[]{
						Manifest.permission.POST_NOTIFICATIONS
					}, 0);
				} else {
					fetchFirebaseToken();
					scheduleAlarms(true);
				}
			} else {
				fetchFirebaseToken();
				scheduleAlarms(true);
			}
		}
	}

	public void fetchFirebaseToken() {
		if (!active) return;

		// The token arrives asynchronously, so active is checked again inside the listener before
		// the row is touched.
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String token) {
				if (active) {
					Preferences state = loadState();
					state.category = token;
					// The token is unsent until onStateActive uploads the row.
					state.locked = false;
					saveState(state);

					checkState();
				}
			}
		});
	}

	/**
	 * Reads the first row of the Notifications table; when the table is empty it creates defaults
	 * (a new device id, all flags off, marked synced) and saves them so later loads find the same
	 * device id.
	 */
	public Preferences loadState() {
		Preferences state = new Preferences();

		ArrayList<ContentValues> rows = database.queryRows("Notifications", null, null, null);
		if (rows.size() > 0) {
			ContentValues row = rows.get(0);

			state.name = row.getAsString("saveIdentifier");
			state.value = row.getAsString("deviceIdentifier");
			state.category = row.getAsString("deviceToken");
			state.enabled = row.getAsBoolean("getPushNews");
			state.visible = row.getAsBoolean("getPushChallenges");
			state.pinned = row.getAsBoolean("getMailNews");
			state.locked = row.getAsBoolean("isSynced");
		} else {
			state.value = generateUuid();
			state.enabled = false;
			state.visible = false;
			state.pinned = false;
			state.locked = true;

			saveState(state);
		}

		return state;
	}

	@Override
	public void deactivate() {
		// Cleared before the reschedule, since scheduleAlarms returns at once while active is set.
		this.active = false;

		updateNotificationSchedule();
	}

	/**
	 * The table is cleared before the upsert so it holds exactly this row, and the new
	 * saveIdentifier lets onRequestSuccess spot saves made after an upload was queued.
	 */
	public void saveState(Preferences state) {
		ContentValues row = new ContentValues();

		row.put("saveIdentifier", generateUuid());
		row.put("deviceIdentifier", state.value);
		row.put("deviceToken", state.category);
		row.put("getPushNews", state.enabled);
		row.put("getPushChallenges", state.visible);
		row.put("getMailNews", state.pinned);
		row.put("isSynced", state.locked);

		database.clearTable("Notifications");
		database.upsert("Notifications", row, null);
	}

	@Override
	public void activate() {
		super.activate();

		// Only when signed in, in state 9 and with no dialog showing, the first String extra found
		// hands the whole extras bundle to the handlers, once: the extras are consumed. The first
		// handler that accepts it ends the loop.
		if (appModel.sessionState.authenticated && appModel.sessionState.state == 9 && appModel.dialog == null) {
			Intent intent = MainActivity.instance.getIntent();
			if (intent != null) {
				BaseBundle extras = intent.getExtras();
				if (extras != null) {
					Iterator<String> iterator = extras.keySet().iterator();
					while (iterator.hasNext()) {
						Object object = extras.get(iterator.next());
						if (object instanceof String) {
							Snapshot filter = new Snapshot();
							// The map holds every extra, not only the String one that triggered
							// it, and is built before the extras are removed.
							filter.data = TextFormatter.bundleToMap(intent.getExtras());
							intent.replaceExtras((Bundle) null);

							for (BaseHandler handler : (ArrayList<BaseHandler>) controller.children) {
								if (handler.canHandleAction(filter)) break;
							}

							break;
						}
					}
				}
			}
		}

		// A set flag means this activate follows the permission request; the reschedule is skipped
		// once and the flag cleared.
		if (!pendingPermissionRequest) {
			updateNotificationSchedule();
		} else {
			pendingPermissionRequest = false;
		}
	}

	@Override
	public void onItemUpdated(TrainingSession item, boolean selected) {
		if (item instanceof ContainerProfilePermissions) {
			ContainerProfilePermissions containerProfilePermissions = (ContainerProfilePermissions) item;

			// Releases the actions bound in onItemChanged.
			release(containerProfilePermissions.pushAction);
			release(containerProfilePermissions.mailAction);
		} else if (item instanceof ContainerSettings) {
			ContainerSettings containerSettings = (ContainerSettings) item;

			release(containerSettings.action);
		}
	}

	@Override
	public void onItemRemoved(TrainingSession item, boolean selected) {
		if (item instanceof ContainerSettings) {
			if (!appModel.sessionState.authenticated) return;

			ContainerSettings containerSettings = (ContainerSettings) item;

			Preferences state = loadState();

			// A change to either push flag may need a token and is tracked in needsRegistration; a
			// change to mail news alone only saves and syncs.
			boolean updated =
				containerSettings.pushNews != state.enabled ||
				containerSettings.pushChallenges != state.visible;

			boolean needsRegistration = updated;
			if (updated || containerSettings.mailNews != state.pinned) {
				state.enabled = containerSettings.pushNews;
				state.visible = containerSettings.pushChallenges;
				state.pinned = containerSettings.mailNews;
				state.locked = false;

				// With both push flags off the device token is dropped from the row.
				if (!state.enabled && !state.visible) state.category = null;

				saveState(state);
				checkState();
			}

			// Example: the token is null and the user turns on news, so enabled is true and
			// category null, and updateNotificationSchedule runs to get permission and a token.
			if (needsRegistration && (state.enabled || state.visible) && state.category == null) {
				updateNotificationSchedule();
			}
		}
	}

	@Override
	public void onItemChanged(TrainingSession item, boolean selected) {
		if (item instanceof ContainerProfilePermissions) {
			ContainerProfilePermissions containerProfilePermissions = (ContainerProfilePermissions) item;

			containerProfilePermissions.pushAction = new Action(this, item);
			containerProfilePermissions.mailAction = new Action(this, item);
		} else if (item instanceof ContainerSettings) {
			ContainerSettings containerSettings = (ContainerSettings) item;

			Preferences state = loadState();
			// Fills the container from the stored row so the screen starts with the saved flags.
			containerSettings.pushNews = state.enabled;
			containerSettings.notifyListeners(null, null, "getPushNews");
			containerSettings.pushChallenges = state.visible;
			containerSettings.notifyChange("getPushChallenges");
			containerSettings.mailNews = state.pinned;
			containerSettings.notifyChange("getMailNews");

			// Test builds also bind the settings action and show how many alarm ids the last
			// scheduleAlarms run stored.
			if (AppConfig.isTest) {
				containerSettings.action = new Action(this, item);

				Set<String> scheduled = context.getSharedPreferences("BaseHandlerSharedPreferencesKey", Context.MODE_PRIVATE).getStringSet("54cc91b6-94d4-449b-9b6a-dfeffd5c6f41", new HashSet<String>());
				containerSettings.notificationCount = scheduled.size();
				containerSettings.notifyListeners(null, null, "devCountNotifications");
			}
		}
	}

	@Override
	public void onItemHighlighted(TrainingSession item, boolean selected) {
		if (item instanceof ContainerProfilePermissions) {
			ContainerProfilePermissions containerProfilePermissions = (ContainerProfilePermissions) item;

			Preferences state = loadState();
			containerProfilePermissions.pushEnabled = state.enabled;
			containerProfilePermissions.notifyChange("isPushesEnabled");
			containerProfilePermissions.mailEnabled = state.pinned;
			containerProfilePermissions.notifyChange("isMailsEnabled");
		}
	}

	@Override
	public boolean confirmChange(Action action, Object oldValue, boolean validateOnly) {
		if (action.owner instanceof ContainerProfilePermissions) {
			ContainerProfilePermissions containerProfilePermissions = (ContainerProfilePermissions) action.owner;

			if (action == containerProfilePermissions.pushAction) {
				// With validateOnly set nothing changes and true is returned; otherwise the toggle
				// flips.
				if (!validateOnly) {
					containerProfilePermissions.pushEnabled = !containerProfilePermissions.pushEnabled;
					containerProfilePermissions.notifyChange("isPushesEnabled");

					Preferences state = loadState();
					state.enabled = containerProfilePermissions.pushEnabled;
					// The single push toggle drives both push flags, news and challenges,
					// together.
					state.visible = state.enabled;
					state.locked = false;
					saveState(state);

					// Only turning push on reschedules here; turning it off leaves alarm
					// scheduling to a later updateNotificationSchedule call.
					if (containerProfilePermissions.pushEnabled) updateNotificationSchedule();
				}
			} else if (action == containerProfilePermissions.mailAction) {
				if (!validateOnly) {
					containerProfilePermissions.mailEnabled = !containerProfilePermissions.mailEnabled;
					containerProfilePermissions.notifyChange("isMailsEnabled");

					Preferences state = loadState();
					state.pinned = containerProfilePermissions.mailEnabled;
					state.locked = false;
					saveState(state);

					// The reschedule runs only while push is on, since only push flags decide
					// whether alarms are wanted.
					if (containerProfilePermissions.pushEnabled) updateNotificationSchedule();
				}
			}
		} else if (action.owner instanceof ContainerSettings) {
			ContainerSettings containerSettings = (ContainerSettings) action.owner;

			if (action == containerSettings.action) {
				Version version = AppConfig.VERSION;
				// The settings action is always refused; any other action, or one matching no
				// branch, is accepted with true.
				return false;
			}
		}

		return true;
	}

}
