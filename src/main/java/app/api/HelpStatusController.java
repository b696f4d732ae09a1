/*
 * Keeps track of which help screens have already been shown and offers contextual help for views.
 * The shown set, activeStatuses, is mirrored in cache override "a" as a comma-separated list of
 * codes; loadStatuses rebuilds it on register and whenever the cache reports "Values".
 * onItemChanged binds Actions to a dialog and onItemUpdated releases them. confirmChange then runs
 * those actions: onCancel and onChange add and remove StatusSource items, onDone searches them for
 * an unshown status whose view lies in the given view and opens or retargets a DialogHelp, that
 * dialog's confirm records the status as shown, and the settings reset clears the stored list.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.core.Action;
import app.coach.ui.FormPageView;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.TrainingSession;
import app.model.SettingsStore;
import app.model.Version;
import app.model.Observable;
import app.training.ScreenId;
import app.training.StatusSource;

import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.DialogHelp;

import java.util.ArrayList;
import java.util.HashSet;

public final class HelpStatusController extends BaseHandler {

	/**
	 * Holds no duplicates, because confirmChange refuses to add an item that is already present.
	 * List order decides which item's status the onDone search finds first.
	 */
	public final ArrayList<StatusSource> selectedItems;
	/**
	 * Statuses in this set are skipped by the onDone search. Its size is reported as
	 * shownHelpCount in settings dialogs.
	 */
	public final HashSet<ScreenId> activeStatuses;


	public HelpStatusController(MainController contextHolder, AppState appModel, DatabaseHelper db, Context context) {
		super(contextHolder, appModel, db, context);
		this.selectedItems = new ArrayList<>();
		this.activeStatuses = new HashSet<>();
	}

	@Override
	public final void destroy() {

		// component is disassembled
		appModel.cache.removeListener(this);
		super.destroy();
	}
	@Override
	public final void register() {
		super.register();

		// register state changes
		loadStatuses();
		appModel.cache.addListener(this);
	}
	public final void loadStatuses() {

		// reset stored status list
		activeStatuses.clear();
		// For example, "1,10,40" yields status_1, test_1 and challenges_1. If no value is stored,
		// the set stays empty.
		String statuses = (String)appModel.cache.overrides.get("a");
		if (statuses != null){
			String[] items = statuses.split(",");
			for(String i:items) {
				ScreenId screenId;

				// Codes without a case, such as 9 or 36, map to ScreenId.unknown, so several
				// unlisted codes collapse into a single set entry.
				switch (Integer.parseInt(i)) {
					case 1:
						screenId = ScreenId.status_1;
						break;
					case 2:
						screenId = ScreenId.status_2;
						break;
					case 3:
						screenId = ScreenId.status_3;
						break;
					case 4:
						screenId = ScreenId.status_4;
						break;
					case 5:
						screenId = ScreenId.status_5;
						break;
					case 6:
						screenId = ScreenId.status_6;
						break;
					case 7:
						screenId = ScreenId.status_7;
						break;
					case 8:
						screenId = ScreenId.status_8;
						break;
					case 10:
						screenId = ScreenId.test_1;
						break;
					case 11:
						screenId = ScreenId.test_2;
						break;
					case 12:
						screenId = ScreenId.test_3;
						break;
					case 13:
						screenId = ScreenId.test_4;
						break;
					case 14:
						screenId = ScreenId.test_5;
						break;
					case 40:
						screenId = ScreenId.challenges_1;
						break;
					case 50:
						screenId = ScreenId.reset_1;
						break;
					case 20:
						screenId = ScreenId.pins_1;
						break;
					case 30:
						screenId = ScreenId.coach_1;
						break;
					case 31:
						screenId = ScreenId.coach_2;
						break;
					case 32:
						screenId = ScreenId.coach_3;
						break;
					case 33:
						screenId = ScreenId.coach_4;
						break;
					case 34:
						screenId = ScreenId.coach_5;
						break;
					case 35:
						screenId = ScreenId.coach_6;
						break;
					default:
						screenId = ScreenId.unknown;
						break;
				}

				// add to set
				activeStatuses.add(screenId);
			}
		}
	}
	@Override
	public final void onPageChanged(Version previous, Version current) {

		// when upgrading from a version before 3.5, mark every status as already shown
		if (previous != null && (previous.compareWith(Version.parse("3.5")) < 0)) {

			// store all status codes
			HashSet<String> codes = new HashSet<>();
			// The code of every ScreenId value is collected, unknown included.
			for(ScreenId e: ScreenId.values()) {
				codes.add(Integer.toString(e.code));
			}
			// loadStatuses runs directly after the write, so the set does not depend on a "Values"
			// notification to catch up.
			appModel.cache.source.perform(SettingsStore.singleEntry("a", TextUtils.join(",", codes)), false);
			loadStatuses();
		}
	}
	@Override
	public final void onItemUpdated(TrainingSession dialog, boolean fullscreen) {

		// release actions
		release(dialog.onCancel);
		release(dialog.onChange);
		// Mirrors onItemChanged: onDone is bound only when not fullscreen, so it is released only
		// in that case.
		if (!fullscreen) release(dialog.onDone);

		if (dialog instanceof ContainerSettings) {
			ContainerSettings settings = (ContainerSettings)dialog;
			release(settings.onResetHelp);
		}
		else if (dialog instanceof DialogHelp) {
			DialogHelp help = (DialogHelp)dialog;
			release(help.onConfirm);
		}
	}
	@Override
	public final void onItemChanged(TrainingSession dialog, boolean fullscreen) {

		// bind actions
		dialog.onCancel = new Action(this, dialog);
		dialog.onChange = new Action(this, dialog);
		if (!fullscreen) dialog.onDone = new Action(this, dialog);

		if (dialog instanceof ContainerSettings) {
			ContainerSettings settings = (ContainerSettings)dialog;
			settings.onResetHelp = new Action(this, dialog);
			// helpCount counts every ScreenId value, unknown included, while shownHelpCount is the
			// size of the shown set.
			settings.helpCount = ScreenId.values().length;
			settings.shownHelpCount = activeStatuses.size();
		}
		else if (dialog instanceof DialogHelp) {
			DialogHelp help = (DialogHelp)dialog;
			help.onConfirm = new Action(this, dialog);
		}
	}
	@Override
	public final boolean confirmChange(Action action, Object source, boolean validateOnly) {

		// With validateOnly set, every check still returns false on failure but no state changes.
		// Owners that match none of the branches fall through to true.
		if (action.owner instanceof TrainingSession) {
			TrainingSession dialog = (TrainingSession)action.owner;
			if (action == dialog.onCancel) {
				if (!(source instanceof StatusSource)) return false;
				StatusSource item = (StatusSource)source;

				// check if item not in selection
				if (selectedItems.contains(item)) return false;

				// add selection and raise done event
				if (!validateOnly) {
					selectedItems.add(item);
					// After a selection change, the onDone of the session at the head of the queue
					// runs, if one is queued and bound.
					if (appModel.queue.peek() != null && ((TrainingSession)appModel.queue.peek()).onDone != null) {
						((TrainingSession)appModel.queue.peek()).onDone.execute();
					}
				}
			}
			else if (action == dialog.onChange) {
				if (!(source instanceof StatusSource)) return false;
				StatusSource item = (StatusSource)source;

				// check if item in selection
				if (!selectedItems.contains(item)) return false;

				// remove selection and raise done event
				if (!validateOnly) {
					selectedItems.remove(item);
					if (appModel.queue.peek() != null && ((TrainingSession)appModel.queue.peek()).onDone != null) {
						((TrainingSession)appModel.queue.peek()).onDone.execute();
					}
				}
			}
			else if (action == dialog.onDone) {
				if (!(source instanceof View)) return false;
				View view = (View)source;

				// find the first status whose view belongs to the given view
				ScreenId bestStatus = ScreenId.unknown;
				StatusSource sourceItem = null;
				for (StatusSource sourceIterator : selectedItems) {

					for (ScreenId status1 : sourceIterator.getStatuses()) {

						// skip status if it was already shown
						if (activeStatuses.contains(status1)) continue;

						// get view and check if in list
						View itemView = sourceIterator.createView(status1);
						boolean accept = false;
						// Hash codes are compared, not references. When they match and the status
						// has no view of its own, the whole given view counts as a hit. For a
						// FormPageView, the navigation item's left icon, view and container are
						// also searched.
						if (sourceIterator.hashCode() == view.hashCode()) {
							accept = itemView == null;

							// check button
							if (!accept && itemView != null && view instanceof FormPageView) {
								FormPageView pageView = (FormPageView)view;
								for (View buttonView : new View[]{ pageView.getNavigationItem().leftIcon,
										pageView.getNavigationItem().view, pageView.getNavigationItem().container }) {
									if (buttonView != null && containsView(buttonView, itemView)) {
										accept = true;
										break;
									}
								}
							}
						}

						// normal check
						if (itemView != null) {
							// Otherwise a status matches when its view lies anywhere inside the
							// given view.
							accept = accept || containsView(view, itemView);
						}

						// if found, remember status
						if (accept) {
							sourceItem = sourceIterator;
							bestStatus = status1;
							break;
						}
					}

					// break the outer loop if
					// there was a match at this item
					if (bestStatus != ScreenId.unknown) break;
				}

				// no status found?
				if (bestStatus == ScreenId.unknown) return false;

				// update the open help dialog or open a new one
				if (!validateOnly) {
					boolean found = false;
					// An open DialogHelp is retargeted in place instead of stacking a second one.
					// A new dialog is built, passed to the handlers and set only when none is
					// open.
					if (appModel.dialog instanceof DialogHelp) {
						DialogHelp helpDialog = (DialogHelp)appModel.dialog;
						helpDialog.screen = bestStatus;
						helpDialog.source = sourceItem;
						helpDialog.anchor = view;
						found = true;
					}

					// create the new help dialog
					if (!found) {
						DialogHelp helpDialog = new DialogHelp();
						helpDialog.screen = bestStatus;
						helpDialog.source = sourceItem;
						helpDialog.anchor = view;
						notifyHandlers(helpDialog);
						appModel.setDialog(helpDialog);
					}
				}
			}
		}
		if (action.owner instanceof ContainerSettings) {
			ContainerSettings dialog = (ContainerSettings)action.owner;
			if (action == dialog.onResetHelp) {

				// nothing to reset
				if (activeStatuses.isEmpty()) return false;

				// store preference
				if (!validateOnly) {
					// Storing null clears the override. The set and shownHelpCount are cleared
					// directly, so the open settings dialog shows 0 at once.
					appModel.cache.source.perform(SettingsStore.singleEntry("a", null), false);
					activeStatuses.clear();
					dialog.shownHelpCount = 0;
				}
			}
		}
		else if (action.owner instanceof DialogHelp) {
			DialogHelp dialog = (DialogHelp)action.owner;
			if (action == dialog.onConfirm && !validateOnly) {

				// remember status as already shown
				activeStatuses.add(dialog.screen);

				// add to set
				HashSet<String> codes = new HashSet<>();
				// The whole set is rewritten each time. For example, shown codes 1 and 10 plus a
				// newly confirmed 40 store all three codes, joined by commas in HashSet order.
				for(ScreenId e: activeStatuses) {
					codes.add(Integer.toString(e.code));
				}
				appModel.cache.source.perform(SettingsStore.singleEntry("a", TextUtils.join(",", codes)), false);

				// update form manager if on top
				if (appModel.queue.peek() != null && ((TrainingSession)appModel.queue.peek()).onDone != null) {
					((TrainingSession)appModel.queue.peek()).onDone.execute();
					// onDone is performed on the help anchor view, and true is returned only when
					// that reports success; otherwise false.
					if (((TrainingSession)appModel.queue.peek()).onDone.perform(dialog.anchor, false)) return true;
				}
				return false;
			}

		}

		return true;
	}
	@Override
	public final void onStateChanged(Observable dataObject, String propertyName, Object oldValue, Object newValue) {
		super.onStateChanged(dataObject, propertyName, oldValue, newValue);

		// update local state
		if (dataObject == appModel.cache) {
			// Only the cache's "Values" property triggers a reload. Other objects and properties
			// are handled only by the base handler.
			if (propertyName.equals("Values")) {
				loadStatuses();
			}
		}
	}
	/**
	 * Depth-first search by reference. It returns true when child is parent itself or any
	 * descendant, and a parent that is not a ViewGroup matches only itself. Recursion goes as deep
	 * as the view tree.
	 */
	public static boolean containsView(View parent, View child) {

		// item found?
		if (parent == child) return true;
		if (!(parent instanceof ViewGroup)) return false;

		// search child views
		ViewGroup container = (ViewGroup)parent;
		for (int i = 0; i < container.getChildCount(); i++) {
			View content2 = container.getChildAt(i);
			if (content2 == child) return true;
			if (HelpStatusController.containsView(content2, child)) return true;
		}
		return false;
	}
}
