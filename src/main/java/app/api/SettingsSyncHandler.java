/*
 * Stores user settings as key/value rows in a local table, syncs the keys marked online with the
 * server through queued RequestSettings objects, and mirrors the stored values into
 * appModel.cache.overrides. A settings change arriving through confirmChange is written with a
 * fresh identifier and, for online keys, isSynced false; queueSettingsRequest bundles those rows
 * into one request; onRequestSuccess marks rows synced whose identifier still matches, applies
 * server deletions and values, then republishes and may queue again. onPageChanged copies the old
 * Settings table into Settings2 when upgrading from below 3.5 and sets migrated, which decides
 * which table publishSettingsValues reads. The class also routes container actions to push
 * settings pages or open links; onItemChanged creates those actions and onItemUpdated releases
 * them.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.Observable;
import app.model.ObservableList;
import app.model.TrainingSession;
import app.model.Version;
import data.ResponseData;
import app.training.AppConfig;
import app.util.Strings;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerAuthenticateCustom;
import de.belrilia.android.valueObjects.ContainerCoachTeaser;
import de.belrilia.android.valueObjects.ContainerCoachWizardProfile;
import de.belrilia.android.valueObjects.ContainerConfirm;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.ContainerSettingsCode;
import de.belrilia.android.valueObjects.ContainerSettingsMail;
import de.belrilia.android.valueObjects.ContainerSettingsName;
import de.belrilia.android.valueObjects.ContainerSettingsPassword;
import de.belrilia.android.valueObjects.ContainerSettingsPhoto;
import de.belrilia.android.valueObjects.ContainerSettingsProfile;
import de.belrilia.android.valueObjects.ContainerSettingsSport;
import de.belrilia.android.valueObjects.ContainerSettingsSubscription;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestSettings;
import de.priverix.ftcore.FTResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingsSyncHandler extends BaseHandler {
	/**
	 * Starts false and is set only by onPageChanged after the copy into Settings2; until then
	 * publishSettingsValues reads the old Settings table and normalizes its keys itself.
	 */
	public boolean migrated;

	public SettingsSyncHandler(MainController holder, AppState appModel, DatabaseHelper database, Context context) {
		super(holder, appModel, database, context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onStateChanged(final Observable sender, final String key, final Object before, Object after) {
		super.onStateChanged(sender, key, before, after);
		// Republishes only when the isAuthenticated key changes on the session state and the
		// session is now not authenticated.
		if (sender == appModel.sessionState && key.equals("isAuthenticated") && !appModel.sessionState.authenticated) {
			publishSettingsValues();
		}
	}

	@Override
	public void onPageChanged(final Version from, final Version to) {
		// A null previous version skips the copy and leaves migrated false; coming from 3.4
		// compares below 3.5 and migrates, coming from 3.5 does not.
		if (from != null && from.compareWith(Version.parse("3.5")) < 0) {
			// migrate existing key/value entries from the old table to the new one and publish them
			for (final ContentValues row : database.queryRows("Settings", null, null, null)) {
				// The key is normalized before classification. For example "c" is online and
				// stored with isSynced false so the next request sends it, while "b", a key
				// starting with "2", or a null key is local and stored as already synced.
				final String key = Strings.normalizeKey(row.getAsString("key"));
				// only these keys are synced online, "b" and keys starting with "2" stay local
				final boolean isOnline = !(key == null || key.equals("b") || key.startsWith("2")) && (key.equals("a") || key.equals("c")
						|| key.equals("d") || key.equals("e") || key.equals("f") || key.equals("g") || key.equals("h")
						|| key.equals("i") || key.equals("j") || key.equals("k") || key.equals("l"));
				// register current key with a new uuid
				final ContentValues values = new ContentValues();
				values.put("identifier", generateUuid());
				values.put("key", key);
				values.put("value", row.getAsString("value"));
				values.put("isOnline", isOnline);
				// Local keys get isSynced true, so the isSynced=0 query in queueSettingsRequest
				// never picks them up.
				values.put("isSynced", !isOnline);

				// The where clause matches on the escaped key; a null key is turned into the text
				// null by String.valueOf before escaping.
				database.upsert("Settings2", values, "key=" + DatabaseUtils.sqlEscapeString(String.valueOf(key)));
			}

			// Set before publishing so publishSettingsValues reads the migrated Settings2 rows.
			migrated = true;
			publishSettingsValues();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequestSuccess(final ObservableList requests, final RequestBase request) {
		// Only the appModel.responses list is handled; onRequestSuccess(list, Object) forwards every list change
		// here.
		if (requests != appModel.responses) {
			return;
		}

		if (request instanceof RequestSettings) {
			// The request is taken off the responses list before its result is applied.
			requests.remove(request);

			final RequestSettings pullRequest = (RequestSettings) request;
			final FTResponse pullResponse = pullRequest.response;
			if (pullResponse instanceof RequestSettings.ResponseSettings) {
				final ResponseData response = (RequestSettings.ResponseSettings) pullResponse;

				// mark the sent entries as synced
				final Map<String, String> sentValues = (Map<String, String>) pullRequest.getValue("Settings");
				// A plain pull request is queued without a Settings value, so this block runs only
				// for requests that carried unsynced rows.
				if ((Map<String, String>) pullRequest.getValue("Settings") != null) {
					// Key-to-identifier map captured in queueSettingsRequest when the request was
					// built.
					final Map<String, String> sentIdentifiers = pullRequest.settings;

					database.beginTransaction();
					// only entries that still carry the sent identifier, others were changed after sending
					for (final String key : sentValues.keySet()) {
						ContentValues localEntry = null;
						final List<ContentValues> rows = database.queryRows("Settings2", "key=" + DatabaseUtils.sqlEscapeString(String.valueOf(key)), null, null);
						if (!rows.isEmpty()) {
							localEntry = rows.get(0);
						}
						// For example, if key "c" was sent with identifier X and confirmChange
						// later rewrote it with identifier Y, the row stays isSynced=0 and goes
						// out with the next request.
						if (localEntry != null && localEntry.getAsString("identifier").equals(sentIdentifiers.get(key))) {
							localEntry.put("isSynced", Boolean.TRUE);
							database.upsert("Settings2", localEntry, "key=" + DatabaseUtils.sqlEscapeString(String.valueOf(key)));
						}
					}
					database.commitTransaction();
				}

				// apply the deletions and values received from the server
				final List<Object> deletedValues = (List<Object>) response.getValue("SettingsNullified");
				final Map<String, String> updatedValues = (Map<String, String>) response.getValue("Settings");
				// When the server sent neither deletions nor values, nothing is republished and no
				// follow-up request is queued.
				if ((deletedValues != null && !deletedValues.isEmpty()) || (updatedValues != null && !updatedValues.isEmpty())) {
					database.beginTransaction();
					// delete nullified entries unless they have unsynced local changes
					if (deletedValues != null) {
						for (final Object key : deletedValues) {
							// The isSynced=1 condition leaves rows with a pending local change in
							// place, so they are still sent later.
							database.deleteRows("Settings2", "key=" + DatabaseUtils.sqlEscapeString(String.valueOf(key)) + " AND isSynced=1");
						}
					}
					// store received values unless the key has unsynced local changes
					if (updatedValues != null) {
						for (final String key : updatedValues.keySet()) {
							final int count = database.countRowsWhere("Settings2", "key=" + DatabaseUtils.sqlEscapeString(String.valueOf(key)) + " AND isSynced=0");
							// A pending local value wins over the server value; the row keeps its
							// identifier and is sent by the next request.
							if (count > 0) {
								continue;
							}
							final ContentValues values = new ContentValues();
							// Server values get a new identifier and are stored already synced, so
							// they are not sent back.
							values.put("identifier", generateUuid());
							values.put("key", key);
							values.put("value", updatedValues.get(key));
							values.put("isOnline", true);
							values.put("isSynced", true);
							database.upsert("Settings2", values, "key=" + DatabaseUtils.sqlEscapeString(String.valueOf(key)));
						}
					}
					database.commitTransaction();

					publishSettingsValues();

					// Sends any rows still unsynced, such as those skipped above, but adds no
					// plain pull when none are pending.
					queueSettingsRequest(true);
				}
			}
		}
	}

	@Override
	public void onRequestSuccess(final ObservableList list, final Object item) {
		// Every list change is cast to RequestBase and handled by the overload above, which
		// ignores lists other than appModel.responses.
		onRequestSuccess(list, (RequestBase) item);
	}

	/**
	 * Builds a new map instead of editing the old one: only the previous "b" entry survives, and
	 * table rows are put afterwards, so a stored "b" overwrites it. Example: overrides {b:1, c:2}
	 * and stored {c:3} publish {b:1, c:3}.
	 */
	public void publishSettingsValues() {
		// keep the "b" override, add the stored values and publish them via the model
		final Map<String, String> values = new HashMap<>();

		for (final String key : (Iterable<String>) appModel.cache.overrides.keySet()) {
			if (key != null && key.equals("b")) {
				values.put(key, (String) appModel.cache.overrides.get(key));
			}
		}
		if (this.migrated) {
			// after the migration the keys in the new table are already normalized
			for (final ContentValues row : database.queryRows("Settings2", null, new String[] { "key", "value" }, null)) {
				values.put(row.getAsString("key"), row.getAsString("value"));
			}
		} else {
			// if migration not done, fetch keys from old table and normalize those keys
			for (final ContentValues row : database.queryRows("Settings", null, null, null)) {
				values.put(Strings.normalizeKey(row.getAsString("key")), row.getAsString("value"));
			}
		}

		// The map is replaced first, then listeners are told with the "Values" key so they read
		// the new map.
		appModel.cache.overrides = values;
		appModel.cache.notifyListeners(null, null, "Values");
	}

	@Override
	public boolean confirmChange(final Action action, final Object notification, final boolean validateOnly) {
		// Changes from the cache source are accepted only as a non-empty map; such a map reaches
		// the final return true.
		if (action.owner == appModel.cache) {
			if (action == appModel.cache.source) {
				if (!(notification instanceof Map<?, ?>)) {
					// ignore anything but maps
					return false;
				}
				@SuppressWarnings("unchecked")
				final Map<String, String> settings = (Map<String, String>) notification;
				if (settings.isEmpty()) {
					return false;
				}
				if (!validateOnly) {
					boolean shouldSyncSettings = false;
					for (final String key : settings.keySet()) {
						final String newValue = settings.get(key);
						final String currentValue = appModel.cache.getOrDefault(key, null);

						// TextUtils.equals treats two nulls as equal, so clearing an already
						// missing key writes nothing.
						if (TextUtils.equals(currentValue, newValue)) {
							// skip that entry, no change
							continue;
						}
						// only these keys are synced online, "b" and keys starting with "2" stay local
						final boolean isOnline = !(key == null || key.equals("b") || key.startsWith("2")) && (key.equals("a") || key.equals("c")
								|| key.equals("d") || key.equals("e") || key.equals("f") || key.equals("g") || key.equals("h")
								|| key.equals("i") || key.equals("j") || key.equals("k") || key.equals("l"));
						// store the new value with a fresh identifier
						final ContentValues values = new ContentValues();
						// A fresh identifier per write is what lets onRequestSuccess tell that a
						// sent value was changed again before the answer arrived.
						values.put("identifier", generateUuid());
						values.put("key", key);
						values.put("value", settings.get(key));
						values.put("isOnline", isOnline);
						values.put("isSynced", !isOnline);

						database.upsert("Settings2", values, "key=" + DatabaseUtils.sqlEscapeString(String.valueOf(key)));

						// Only online keys other than "a", and only while authenticated, trigger
						// an immediate request. Example: {a:"x"} is stored unsynced but waits for
						// the next queueSettingsRequest call, such as the one in onStateActive.
						shouldSyncSettings |= isOnline && !key.equals("a") && appModel.sessionState.authenticated;
					}

					publishSettingsValues();

					if (shouldSyncSettings) {
						queueSettingsRequest(true);
					}
				}
			}
		} else if (action.owner instanceof TrainingSession) {
			final TrainingSession reference = (TrainingSession) action.owner;
			if (action == reference.onSave) {
				// If the reference is not in the queue, queue size minus one stands in for its
				// index. Example: index 0 passes, index 2 fails, and an absent reference passes
				// only when the queue holds at most one entry.
				if (appModel.sessionState.state != 9 || (appModel.queue.indexOf(reference) == -1 ? appModel.queue.size() - 1 : appModel.queue.indexOf(reference)) >= 1) {
					// only in state 9 (the main tabs) and for the root container of the stack
					return false;
				}
				// push the settings container to queue
				if (!validateOnly) {
					final ContainerSettings settings = new ContainerSettings();
					// Handlers are notified of the new container before it is pushed onto the
					// queue.
					notifyHandlers(settings);
					appModel.queue.push(settings);
				}
			} else if (action == reference.onError) {
				if (!(notification instanceof Map<?, ?>)) {
					// ignore anything but maps
					return false;
				}
				if (!validateOnly) {
					@SuppressWarnings("unchecked")
					final Map<String, String> response = (Map<String, String>) notification;
					// forward the values to the settings source
					appModel.cache.source.perform(response, false);
					for (final String key : response.keySet()) {
						// copy the values into the container's extras
						reference.extras.put(key, response.get(key));
					}
				}
			}
		}
		// A new chain rather than an else: a container that is also a TrainingSession goes through
		// the onSave and onError checks above and then through this chain.
		if (action.owner instanceof ContainerConfirm) {
			final ContainerConfirm container = (ContainerConfirm) action.owner;
			if (action == container.onCancel3) {
				return openLink(Strings.get(R.string.settings_agb_privacy_url), validateOnly);
			}
		} else if (action.owner instanceof ContainerAuthenticateCustom) {
			final ContainerAuthenticateCustom container = (ContainerAuthenticateCustom) action.owner;
			if (action == container.onSuccess) {
				return openLink(Strings.get(R.string.settings_agb_privacy_url), validateOnly);
			}
		} else if (action.owner instanceof ContainerSettings) {
			final ContainerSettings container = (ContainerSettings) action.owner;
			if (action == container.onProfile) {
				// push on the stack
				if (appModel.queue.peek() instanceof ContainerSettingsProfile) {
					return false;
				}
				if (!validateOnly) {
					final ContainerSettingsProfile profile = new ContainerSettingsProfile();
					notifyHandlers(profile);
					appModel.queue.push(profile);
					return true;
				}
			} else if (action == container.onPhoto) {
				// push on the stack
				if (appModel.queue.peek() instanceof ContainerSettingsPhoto) {
					return false;
				}
				if (!validateOnly) {
					final ContainerSettingsPhoto photo = new ContainerSettingsPhoto();
					notifyHandlers(photo);
					appModel.queue.push(photo);
					return true;
				}
			} else if (action == container.onSport) {
				// push on the stack
				if (appModel.queue.peek() instanceof ContainerSettingsSport) {
					return false;
				}
				if (!validateOnly) {
					final ContainerSettingsSport sport = new ContainerSettingsSport();
					notifyHandlers(sport);
					appModel.queue.push(sport);
					return true;
				}
			} else if (action == container.onName) {
				// push on the stack
				if (appModel.queue.peek() instanceof ContainerSettingsName) {
					return false;
				}
				if (!validateOnly) {
					final ContainerSettingsName name = new ContainerSettingsName();
					notifyHandlers(name);
					appModel.queue.push(name);
					return true;
				}
			} else if (action == container.onMail) {
				// push on the stack
				if (appModel.queue.peek() instanceof ContainerSettingsMail || appModel.sessionState.version != 1) {
					return false;
				}
				if (!validateOnly) {
					final ContainerSettingsMail mail = new ContainerSettingsMail();
					notifyHandlers(mail);
					appModel.queue.push(mail);
					return true;
				}
			} else if (action == container.onPassword) {
				// push on the stack
				if (appModel.queue.peek() instanceof ContainerSettingsPassword || appModel.sessionState.version != 1) {
					return false;
				}
				if (!validateOnly) {
					final ContainerSettingsPassword password = new ContainerSettingsPassword();
					notifyHandlers(password);
					appModel.queue.push(password);
					return true;
				}
			} else if (action == container.onSubscription) {
				// push on the stack
				if (appModel.queue.peek() instanceof ContainerSettingsSubscription) {
					return false;
				}
				if (!validateOnly) {
					final ContainerSettingsSubscription subscription = new ContainerSettingsSubscription();
					notifyHandlers(subscription);
					appModel.queue.push(subscription);
					return true;
				}
			} else if (action == container.onCode) {
				// push on the stack
				if (appModel.queue.peek() instanceof ContainerSettingsCode) {
					return false;
				}
				// "1".equals also rejects a missing or null "b" entry.
				if (!"1".equals(appModel.cache.overrides.get("b"))) {
					// only when setting "b" is "1"
					return false;
				}
				if (!validateOnly) {
					final ContainerSettingsCode code = new ContainerSettingsCode();
					notifyHandlers(code);
					appModel.queue.push(code);
					return true;
				}
			} else if (action == container.onRate) {
				return openLink(getStoreUrl(AppConfig.platform), validateOnly);
			} else if (action == container.onFacebook || action == container.onInstagram || action == container.onYoutube) {
				// Instagram and YouTube pick their own URLs; any other of the three actions opens
				// the Facebook URL.
				return openLink(Strings.get(action == container.onInstagram ? R.string.settings_feedback_instagram_url : action == container.onYoutube ? R.string.settings_feedback_youtube_url : R.string.settings_feedback_facebook_url), validateOnly);
			} else if (action == container.onContactMail) {
				// The mail address is prefixed with mailto: so openLink gets a mail URI.
				return openLink("mailto:" + Strings.get(R.string.settings_contact_mail_address), validateOnly);
			} else if (action == container.onWhatsapp) {
				return openLink(Strings.get(R.string.settings_contact_whatsapp_url), validateOnly);
			} else if (action == container.onImprint || action == container.onAgb || action == container.onPrivacy || action == container.onFaq) {
				if (action == container.onImprint) {
					return openLink(Strings.get(R.string.settings_imprint_url), validateOnly);
				} else if (action == container.onAgb) {
					return openLink(Strings.get(R.string.settings_agb_url), validateOnly);
				} else if (action == container.onPrivacy) {
					return openLink(Strings.get(R.string.settings_privacy_url), validateOnly);
				} else if (action == container.onFaq) {
					return openLink(Strings.get(R.string.settings_faq_url), validateOnly);
				}
			}
		} else if (action.owner instanceof ContainerCoachTeaser) {
			final ContainerCoachTeaser container = (ContainerCoachTeaser) action.owner;
			if (action == container.onInfo) {
				return openLink(Strings.get(R.string.settings_agb_privacy_url), validateOnly);
			}
		} else if (action.owner instanceof ContainerCoachWizardProfile) {
			final ContainerCoachWizardProfile container = (ContainerCoachWizardProfile) action.owner;

			if (action == container.onProfile) {
				// Unlike the settings page actions, no peek check is made here before pushing.
				if (!validateOnly) {
					// jump to profile page
					final ContainerSettingsProfile profile = new ContainerSettingsProfile();
					notifyHandlers(profile);
					appModel.queue.push(profile);
					return true;
				}
			}
		}

		// Actions not matched above, and validate-only checks that passed, are accepted.
		return true;
	}

	/**
	 * Returns at once if any RequestSettings is already queued. Otherwise unsynced rows always
	 * produce a request; with none, true adds nothing while false adds an empty request that only
	 * pulls.
	 */
	public void queueSettingsRequest(final boolean returnIfRequestAlreadyQueued) {
		// first, check if there's already a request queued
		for (final Object notification: appModel.requests) {
			if (notification instanceof RequestSettings) {
				return;
			}
		}
		// queue all unsynced entries with a settings request
		final List<ContentValues> settings = database.queryRows("Settings2", "isSynced=0", new String[] { "key", "value", "identifier" }, null);

		if (!settings.isEmpty()) {
			final Map<String, String> unsyncedIdentifiers = new HashMap<>();
			final Map<String, String> updatedValues = new HashMap<>();

			for (final ContentValues setting : settings) {
				final String key = setting.getAsString("key");
				final String value = setting.getAsString("value");
				final String identifier = setting.getAsString("identifier");

				// assign local unsynced entries to dispatching request
				unsyncedIdentifiers.put(key, identifier);
				updatedValues.put(key, value);
			}

			final RequestSettings request = new RequestSettings();
			// The identifiers ride on the request so onRequestSuccess can compare them with the
			// rows when the answer comes back.
			request.settings = unsyncedIdentifiers;
			request.setValue(updatedValues, "Settings");
			appModel.requests.add(request);
		} else if (returnIfRequestAlreadyQueued) {
			// nothing to send and no plain pull wanted
			return;
		} else {
			appModel.requests.add(new RequestSettings());
		}
	}

	@Override
	public void onStateActive() {
		// Passing false means a request is queued, a plain pull when nothing is pending, unless
		// one is already waiting.
		queueSettingsRequest(false);
	}

	@Override
	public void destroy() {
		// The cache source action is released before the base class tears down.
		release(appModel.cache.source);

		super.destroy();
	}

	@Override
	public void onItemChanged(final TrainingSession container, final boolean init) {
		// Falls back to an empty map when overrides is null, so extras is never null after wiring.
		container.extras = appModel.cache.overrides != null ? appModel.cache.overrides : new HashMap<>();

		// Every container gets onSave and onError; the type checks below add the actions that only
		// certain containers use, and onItemUpdated releases the same set.
		container.onSave = new Action(this, container);
		container.onError = new Action(this, container);

		if (container instanceof ContainerConfirm) {
			final ContainerConfirm confirm = (ContainerConfirm) container;

			confirm.onCancel3 = new Action(this, container);
		} else if (container instanceof ContainerAuthenticateCustom) {
			final ContainerAuthenticateCustom authenticate = (ContainerAuthenticateCustom) container;

			authenticate.onSuccess = new Action(this, container);
		} else if (container instanceof ContainerSettings) {
			// assign the session and create the actions of the settings container
			final ContainerSettings settings = (ContainerSettings) container;

			settings.userState = appModel.sessionState;

			settings.onProfile = new Action(this, container);
			settings.onPhoto = new Action(this, container);
			settings.onSport = new Action(this, container);
			settings.onName = new Action(this, container);
			settings.onMail = new Action(this, container);
			settings.onPassword = new Action(this, container);
			settings.onSubscription = new Action(this, container);
			settings.onCode = new Action(this, container);
			settings.onRate = new Action(this, container);
			settings.onFacebook = new Action(this, container);
			settings.onInstagram = new Action(this, container);
			settings.onYoutube = new Action(this, container);
			settings.onContactMail = new Action(this, container);
			settings.onWhatsapp = new Action(this, container);
			settings.onImprint = new Action(this, container);
			settings.onAgb = new Action(this, container);
			settings.onPrivacy = new Action(this, container);
			settings.onFaq = new Action(this, container);
		} else if (container instanceof ContainerCoachTeaser) {
			final ContainerCoachTeaser teaser = (ContainerCoachTeaser) container;
			teaser.onInfo = new Action(this, container);
		} else if (container instanceof ContainerCoachWizardProfile) {
			final ContainerCoachWizardProfile wizardProfile = (ContainerCoachWizardProfile) container;

			wizardProfile.onProfile = new Action(this, container);
		}
	}

	@Override
	public void onItemUpdated(final TrainingSession container, final boolean init) {
		// Mirrors onItemChanged, releasing the actions created there for this container type.
		release(container.onSave);
		container.onSave = null;
		release(container.onError);
		container.onError = null;

		if (container instanceof ContainerConfirm) {
			final ContainerConfirm confirm = (ContainerConfirm) container;

			release(confirm.onCancel3);
		} else if (container instanceof ContainerAuthenticateCustom) {
			final ContainerAuthenticateCustom authenticate = (ContainerAuthenticateCustom) container;

			release(authenticate.onSuccess);
		} else if (container instanceof ContainerSettings) {
			final ContainerSettings settings = (ContainerSettings) container;

			// The session reference assigned in onItemChanged is cleared along with the actions.
			settings.userState = null;

			release(settings.onProfile);
			settings.onProfile = null;
			release(settings.onPhoto);
			settings.onPhoto = null;
			release(settings.onSport);
			settings.onSport = null;
			release(settings.onName);
			settings.onName = null;
			release(settings.onMail);
			settings.onMail = null;
			release(settings.onPassword);
			settings.onPassword = null;
			release(settings.onSubscription);
			settings.onSubscription = null;
			release(settings.onCode);
			settings.onCode = null;
			release(settings.onRate);
			release(settings.onFacebook);
			release(settings.onInstagram);
			release(settings.onYoutube);
			release(settings.onContactMail);
			release(settings.onWhatsapp);
			release(settings.onImprint);
			settings.onImprint = null;
			release(settings.onAgb);
			settings.onAgb = null;
			release(settings.onPrivacy);
			settings.onPrivacy = null;
			release(settings.onFaq);
			settings.onFaq = null;
		} else if (container instanceof ContainerCoachTeaser) {
			final ContainerCoachTeaser teaser = (ContainerCoachTeaser) container;

			release(teaser.onInfo);
		} else if (container instanceof ContainerCoachWizardProfile) {
			final ContainerCoachWizardProfile wizardProfile = (ContainerCoachWizardProfile) container;

			release(wizardProfile.onProfile);
		}
	}
}
