/*
 * Turns a bundled JSON asset of pin definitions into lookup tables, then uses them to award pins,
 * store them and show them. When a completed test is reported, matching pins go into the
 * PinsAchievements and PinsNew tables and a summary list is attached for display. Unsynced rows
 * are then queued for upload, and server replies reconcile the local table. The state screen shows
 * per-component counts, and the pins screen is built as a grid of titled rows. The PinsNew row
 * count drives the tab badge and is cleared as new pins are viewed.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.Section;
import app.model.TimedEntry;
import app.model.TrainingSession;
import app.model.ObservableList;
import app.util.Strings;
import app.training.AppConfig;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.ContainerListText;
import de.belrilia.android.valueObjects.ContainerPin;
import de.belrilia.android.valueObjects.ContainerPins;
import de.belrilia.android.valueObjects.ContainerPinsRow;
import de.belrilia.android.valueObjects.ContainerState;
import de.belrilia.android.valueObjects.ContainerTest;
import de.belrilia.android.valueObjects.ContainerTestCompleted;
import de.belrilia.android.valueObjects.ContainerTestExercise;
import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.DialogPin;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestPins;
import de.belrilia.android.valueObjects.RequestPinsUpdate;
import de.belrilia.android.valueObjects.ResponseBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PinsController extends BaseHandler
{
	/**
	 * Every pin definition in asset order; the same objects are also stored in
	 * appModel.resultsByKey under their sessionId, which this class treats as the pin id
	 * throughout.
	 */
	public final ArrayList<ContainerPin> pins = new ArrayList<>();
	
	/**
	 * Component id to a map from the asset's "points" value to a pin id; the inner keys are later
	 * matched against a component's completed-test count.
	 */
	public final HashMap<Integer, Map<Integer,Integer>> componentPins = new HashMap<>();
	/**
	 * Stage key to pin id; the key is matched against a TimedEntry's seconds value when a test
	 * completes.
	 */
	public final HashMap<Integer, Integer> stagePins = new HashMap<>();
	/**
	 * Exercise sessionId to the pin id earned for that exercise.
	 */
	public final HashMap<Integer, Integer> exercisePins = new HashMap<>();
	/**
	 * Challenge pin ids in asset order; the pins screen shows them in this order without sorting.
	 */
	public final ArrayList<Integer> challengePins = new ArrayList<>();

	public PinsController(MainController contextHolder, AppState appModel, DatabaseHelper database, Context context)
	{
		super(contextHolder, appModel, database, context);
		
		// The asset must hold all five sections read below (pins, components, stages, exercises,
		// challenges); a missing list or map is dereferenced directly and would throw.
		Map<String,Object> result = (Map)loadJsonAsset("pins");
		
		//------------------------------------------------------------------
		// pins
		for (Map<String,Object> item: (List<Map<String,Object>>)result.get("pins"))
		{
			ContainerPin pin = new ContainerPin((Integer)BaseHandler.getMapValue(item, "id", Integer.class));
	        // Handlers are notified before the text fields below are filled, so at that point they
	        // see only the id.
	        notifyHandlers(pin);
	        
	        pin.title = (String)BaseHandler.getMapValue(item, "title", String.class);
	        pin.achievedText = (String)BaseHandler.getMapValue(item, "text", String.class);
			pin.pendingText = (String)BaseHandler.getMapValue(item, "textPreview", String.class);
	        pin.icon = (String)BaseHandler.getMapValue(item, "icon", String.class);
	        
	        pins.add(pin);
	        // Lets dialogs and request handling find a pin object from a bare id.
	        this.appModel.resultsByKey.put(pin.sessionId, pin);
		}

		//------------------------------------------------------------------
		// components
		for (Map<String,Object> item: (List<Map<String,Object>>)result.get("components"))
		{
			Integer skillId = (Integer)BaseHandler.getMapValue(item, "componentId", Integer.class);
			// Creates the inner map the first time a component appears, so several threshold rows
			// for one component share it.
			if (!componentPins.containsKey(skillId)) componentPins.put(skillId, new HashMap<Integer,Integer>());
			// A second entry with the same component and points value overwrites the earlier pin
			// id.
			componentPins.get(skillId).put((Integer)BaseHandler.getMapValue(item, "points", Integer.class), (Integer)BaseHandler.getMapValue(item, "pinId", Integer.class));
		}

		//------------------------------------------------------------------
		// stages
		Map stageDictionary = (Map)result.get("stages");
		for (String stageId: (Set<String>)stageDictionary.keySet())
		{
			// JSON object keys arrive as strings, so they are parsed to Integer; a non-numeric key
			// throws NumberFormatException here.
			stagePins.put(Integer.valueOf(stageId), (Integer)BaseHandler.getMapValue(stageDictionary, stageId, Integer.class));
		}
		
		//------------------------------------------------------------------
		// exercises
		Map exercisesDictionary = (Map)result.get("exercises");
		for (String exerciseId: (Set<String>)exercisesDictionary.keySet())
		{
			exercisePins.put(Integer.valueOf(exerciseId), (Integer)BaseHandler.getMapValue(exercisesDictionary, exerciseId, Integer.class));
		}

		//------------------------------------------------------------------
		// challenges
		for (Object e: (List)result.get("challenges"))
		{
			challengePins.add((Integer)BaseHandler.castValue(e, Integer.class));
		}
		
	}


	//! MARK: Override
	//----------------------------------------------------------------------------------------------
	@Override
	public final boolean handleDialog(DialogBase dialog, boolean shouldAbort)
	{
		// Pin dialogs pass the caller's abort decision through unchanged; any other dialog is
		// reported as not handled.
		if (dialog instanceof DialogPin)
		{
			return shouldAbort;
		}
		
		return false;
	}

	@Override
	public final void onRequestSuccess(ObservableList responses, Object data)
	{
		// Bridges the generic callback to the typed overload; data must be a RequestBase or the
		// cast throws.
		onRequestSuccess(responses, (RequestBase)data);
	}

	@Override
	public final void register()
	{
		super.register();
		// Refreshes the badge as soon as the handler is registered, so stored PinsNew rows show
		// before any request finishes.
		updateBadges();
	}
	
	@Override
	public final void onRequestSuccess(ObservableList responses, RequestBase request)
	{
		// Ignores completions from any list other than the app's main response list.
		if (responses != appModel.responses) return;
		
		// pins achieved
		if (request.response instanceof ResponseBase)
		{
			// Any response may report pins the server says were achieved; each is marked new
			// locally, and one RequestPins carrying those ids is queued so its completion can open
			// the first of them.
			List pins = (List<Integer>)((ResponseBase)request.response).getValue("PinsAchieved");
			if (pins != null && !pins.isEmpty())
			{
				List<Integer> pinsList = new ArrayList<>();
				for (Object s: pins)
				{
					Integer pinId = (Integer) BaseHandler.castValue(s, Integer.class);
					
					ContentValues values = new ContentValues();
					values.put("id", pinId);
					// Writes only the id, which is enough for the PinsNew row count behind the
					// badge.
					database.upsert("PinsNew", values, "id=" + pinId);
					pinsList.add(pinId);
				}
				
				RequestPins requestPins = new RequestPins();
				
				requestPins.pins = pinsList;
				appModel.requests.add(requestPins);
			}
		}
		
		if (request instanceof RequestPinsUpdate)
		{
			RequestPinsUpdate requestUpdate = (RequestPinsUpdate)request;
			
			// mark pins as synced
			if (requestUpdate.statusCode == 0)
			{
				// Reads back the map that enqueueSync stored under the same "Pins" key, so its
				// keys are the ids that were sent.
				Map<String,Object> keysDictionary = (HashMap<String,Object>)requestUpdate.getValue("Pins");
				for (String key: keysDictionary.keySet())
				{
					Integer keyId;
					try
					{
						keyId = Integer.valueOf(key);
					}
					catch (NumberFormatException e)
					{
						// Keys that are not numeric are skipped rather than failing the whole
						// batch.
						continue;
					}
					
					List<ContentValues> rows = database.queryRows("PinsAchievements", "id=" + keyId, null, null);
					if (rows.size() > 0)
					{
						// Only rows that already exist locally are flagged synced; ids with no row
						// are ignored.
						rows.get(0).put("isSynced", true);
						database.upsert("PinsAchievements", rows.get(0), "id=" + keyId);
					}
				}
			}
		}
		
		if (request instanceof RequestPins)
		{
			// Removes the finished request from the response list before its payload is processed.
			responses.remove(request);			
			RequestPins requestPins = (RequestPins)request;
			
			if (requestPins.response instanceof RequestPins.ResponsePins)
			{
				RequestPins.ResponsePins response = (RequestPins.ResponsePins)requestPins.response;
				
				// unsynced pins available
				if (database.countRowsWhere("PinsAchievements", "isSynced=0") > 0) return;
				
				// get achievements
				if ((HashMap<String,Object>)response.getValue("Achievements") != null)
				{
					Map<String,Object> pins = (HashMap<String,Object>)response.getValue("Achievements");

					database.beginTransaction();
						// Counted before the upserts and compared with the server count
						// afterwards; for example, 3 local rows against 5 from the server means
						// something changed and the view refreshes. Equal counts with different
						// ids do not trigger a refresh.
						int newCount = database.countRowsWhere("PinsAchievements", null);
						
						for (String pinId: (Set<String>)pins.keySet())
						{
							Integer pinInt = Integer.valueOf(pinId);
							ContentValues values = new ContentValues();
							values.put("id", pinInt);
							// The server value is stored as seconds since the epoch; readers
							// multiply by 1000 to build a Date.
							values.put("achievedOn", (Double)pins.get(pinId));
							values.put("isSynced", true);
							
							database.upsert("PinsAchievements", values, "id=" + pinInt);
						}
					database.commitTransaction();
					
					if (newCount != pins.size())
					{
						// When the state screen is on top, its show callback runs; otherwise only
						// the badge is refreshed.
						if (appModel.queue.peek() instanceof ContainerState)
						{
							if (appModel.navigation != null && appModel.navigation.onShowState != null) appModel.navigation.onShowState.execute();
						}
						else
						{
							updateBadges();
						}
					}
				}
				
				// show particular pin
				if (requestPins.pins != null && appModel.dialog == null)
				{
					Integer pinId = (Integer)requestPins.pins.get(0);
					ContainerPin pin = (ContainerPin)appModel.resultsByKey.get(pinId);
					
					if (pin != null)
					{
						// Marks the shared pin object achieved before its callback runs, so the
						// callback sees the flag.
						pin.achieved = true;
						if (pin.onStop != null) pin.onStop.execute();
					}
				}
				
			}
		}
	}
	
	@Override
	public final void onStateActive()
	{
		// Passing false allows a full RequestPins download when there is nothing to upload.
		enqueueSync(false);
	}
	
	public final void enqueueSync(Boolean onlyUpdate)
	{
		// exists
		for (Object o: appModel.requests)
		{
			// At most one update request is queued at a time; a pending one will carry any later
			// rows on the next call.
			if (o instanceof RequestPinsUpdate) return;
		}
		
		List<ContentValues> rows = database.queryRows("PinsAchievements", "isSynced=0", new String[] {"id", "achievedOn"}, null);
		if (rows.size() > 0)
		{
			Map<String,Object> keysDictionary = new HashMap<>();
			for (ContentValues row: rows)
			{
				// Builds a map from pin id string to achievedOn; getAsInteger truncates the stored
				// fractional seconds to whole seconds.
				keysDictionary.put(String.valueOf(row.getAsInteger("id")), row.getAsInteger("achievedOn"));
			}
			
			RequestPinsUpdate requestPinsUpdate = new RequestPinsUpdate();
			requestPinsUpdate.setValue(keysDictionary, "Pins");
			
			appModel.requests.add(requestPinsUpdate);
		}
		else
		if (!onlyUpdate)
		{
			// exists
			for (Object o: appModel.requests)
			{
				if (o instanceof RequestPins) return;
			}
			
			appModel.requests.add(new RequestPins());
		}
	}
	
	public final void updateBadges()
	{
		int pinsNew = database.countRowsWhere("PinsNew", null);
		// A null badge clears the tab indicator when there are no new pins; two PinsNew rows give
		// the badge "2".
		String pinBadge = pinsNew > 0 ? String.valueOf(pinsNew) : null;
		
		HashMap<Section, String> badgesDictionary = appModel.navigation.getExtraMap();
		badgesDictionary.put(Section.state, pinBadge);
		
		appModel.navigation.extras = badgesDictionary;
		appModel.navigation.notifyListeners(null, null, "tabsBadges");
		
		if (appModel.queue.peek() instanceof ContainerState)
		{
			((ContainerState)appModel.queue.peek()).badge = pinBadge;
		}
	}
	
	@Override
	public final boolean shouldProceed(TrainingSession container, Object data, boolean shouldAbort)
	{
		// pin
		if (container instanceof ContainerPin)
		{
			ContainerPin containerPin = (ContainerPin)container;
			// The summary placeholder built for a completed test uses id -1 and never opens a
			// dialog.
			if (containerPin.sessionId == -1) return false;
			
			// show dialog
			if (!shouldAbort)
			{
				DialogBase dialog = new DialogPin(containerPin);
				// Anchors the dialog to the tapped view when the caller passed one; otherwise the
				// anchor is null.
				dialog.anchorView = data instanceof View ? (View)data : null;
				notifyHandlers(dialog);
				appModel.setDialog(dialog);
			}
			
			return true;
		}
		
		// pins row
		if (container instanceof ContainerPinsRow)
		{
			// Rows themselves are never acted on; only the pins inside them are.
			return false;
		}
		
		return shouldAbort;
	}
	
	@Override
	public final boolean confirmChange(Action action, Object data, boolean validateOnly)
	{
		if (action.owner instanceof ContainerState)
		{
			ContainerState containerState = (ContainerState)action.owner;
			
			// action
			if (action == containerState.stateAction)
			{
				// state container on top
				if (appModel.queue.peek() != containerState) return false;
				
				if (!validateOnly)
				{
					appModel.navigation.onStop.perform(new ContainerPins(), false);
				}
			}
		}
	
		return true;
	}	
	
	//----------------------------------------------------------------------------------------------
	@Override
	public final void onItemUpdated(TrainingSession container, boolean fromUser)
	{
		// state
		if (container instanceof ContainerState)
		{
			ContainerState containerState = (ContainerState)container;
			
			// Releases the action created in onItemChanged for this container.
			BaseHandler.release(containerState.stateAction);
		}
		
		// pins
		if (container instanceof ContainerPins)
		{
			ContainerPins containerPins = (ContainerPins)container;
			
			// Drops the built grid so it is rebuilt on the next highlight.
			containerPins.setContainers(null);
		}
		else
		if (container instanceof ContainerTestCompleted)
		{
		}
	}
	
	@Override
	public final void onItemChanged(TrainingSession container, boolean fromUser)
	{
		// state
		if (container instanceof ContainerState)
		{
			ContainerState containerState = (ContainerState)container;
			
			containerState.stateAction = new Action(this, container);
			containerState.pinCounts = new HashMap<>();
			
			for (ContainerComponent component: appModel.pendingList)
			{
				// Available total counts one per threshold entry of the component plus one per
				// exercise that has a pin; a component with three thresholds and two mapped
				// exercises gives 5.
				int total = componentPins.containsKey(component.id) ? componentPins.get(component.id).size() : 0;
				
				for (ContainerTest test : component.tests)
				{
					for (ContainerTestExercise exercise: test.steps)
					{
						if (exercisePins.containsKey(exercise.sessionId)) total++;
					}
				}
				
				containerState.pinCounts.put(component.id, total);
			}
		}
		else
		if (container instanceof ContainerPins)
		{
			container.note = Strings.get(R.string.pins_navigation_title);
		}
		else
		if (container instanceof DialogPin)
		{
			DialogPin dialog = (DialogPin)container;
			dialog.pin.unitSystem = appModel.sessionState.unitSystem;
			// Reset first so a pin with no stored row shows as not achieved instead of keeping an
			// earlier date.
			dialog.pin.achievedOn = null;
			
			List<ContentValues> rows = database.queryRows("PinsAchievements", "id=" + dialog.pin.sessionId, null, null);
			ContentValues achievedRow = null;
			if (rows.size() > 0) achievedRow = rows.get(0);
			
			// Stored seconds times 1000 gives the milliseconds Date expects.
			if (achievedRow != null && achievedRow.getAsInteger("achievedOn") != null) dialog.pin.achievedOn = new Date(achievedRow.getAsInteger("achievedOn") * 1000L);
		}
		else
		if (container instanceof ContainerTestCompleted)
		{
			ContainerTestCompleted containerComplete = (ContainerTestCompleted)container;
			
			// Awards are computed once per completed container; a filled pins list means this
			// already ran.
			if (containerComplete.pins != null && containerComplete.pins.size() > 0) return;
			
			// queued
			if (appModel.queue.peek() != containerComplete) return;
			
			List<Integer> pins = new ArrayList<>();
			List<Integer> eligiblePins = new ArrayList<>();
			
			// stages
			boolean didSet = false;
			// Walks rounds from pointsTotal down to 1 and collects every stage pin found, but only
			// the first match, the highest round, is eligible for display. For example,
			// pointsTotal 4 with stage pins A at round 4 and B at round 2 gives pins [A, B] and
			// eligible [A].
			for (int round = appModel.sessionState.pointsTotal; round > 0; round--)
			{
				if (!appModel.dialogsById.containsKey(round)) continue;
				
				TimedEntry dialog = (TimedEntry)appModel.dialogsById.get(round);
				
				if (stagePins.containsKey(dialog.seconds))
				{
					Integer pin = stagePins.get(dialog.seconds);
					pins.add(pin);
					
					if (!didSet)
					{
						eligiblePins.add(pin);
						didSet = true;
					}
				}
			}
			
			ContainerComponent component = appModel.pageMap.containsKey(containerComplete.id) ? ((ContainerTest)appModel.pageMap.get(containerComplete.id)).component : null;
			
			if (component != null)
			{
				containerComplete.componentTitle = component.title;
				
				// component
				Integer completedTests = (Integer)appModel.sessionState.pointsByComponent.get(component.id);
				if (completedTests != null)
				{
					// Walks the completed count down to 1, collecting the threshold pin at each
					// count; only the threshold equal to the current count is shown. With
					// thresholds {1: P1, 3: P3} and 3 completed tests, pins get P3 then P1 and
					// only P3 is eligible.
					int tests = completedTests;
					
					while (tests > 0)
					{
						// componentPins
						if (componentPins.containsKey(component.id) && componentPins.get(component.id).containsKey(tests))
						{
							Integer pin = componentPins.get(component.id).get(tests);
							pins.add(pin);
							
							if (tests == completedTests)
							{
								eligiblePins.add(pin);
							}
						}
						
						// test
						if (component.tests.size() > tests - 1)
						{
							ContainerTest testRow = component.tests.get(tests - 1);
							
							// exercises
							for (ContainerTestExercise exerciseRow: testRow.steps)
							{
								if (exercisePins.containsKey(exerciseRow.sessionId))
								{
									Integer pin = exercisePins.get(exerciseRow.sessionId);
									pins.add(pin);
									
									// Exercise pins are collected for every test up to the count,
									// but only those of the test just completed are shown.
									if (testRow.id.intValue() == containerComplete.id.intValue())
									{
										eligiblePins.add(pin);
									}
								}
							}
						}
						
						tests--;
					}
				}
			}
			
			// achievements
			ArrayList<ContainerPin> containers = new ArrayList<>();
			// Award time in fractional seconds, the same unit the server reply stores.
			final Double nowValue = new Date().getTime() / 1000.0;
			
			for (Integer pin: pins)
			{
				// exists
				if (database.countRowsWhere("PinsAchievements", "id=" + pin.toString()) > 0) continue;
				
				// save achievement
				ContentValues values = new ContentValues();
				values.put("id", pin);
				values.put("achievedOn", nowValue);
				values.put("isSynced", false);	
				database.upsert("PinsAchievements", values, null);
				
				// mark pin as new
				ContentValues pinValues = new ContentValues();
				pinValues.put("id", pin);
				database.upsert("PinsNew", pinValues, null);
				
				// pin can be seen: add
				if (eligiblePins.contains(pin) && appModel.resultsByKey.containsKey(pin))
				{
					containers.add((ContainerPin)appModel.resultsByKey.get(pin));
				}
				
			}
			
			// Uploads the new unsynced rows without also queuing a full download.
			enqueueSync(true);
			
			ContainerPin containerPin = new ContainerPin(-1);
			// The placeholder summary entry always comes first; its -1 id keeps shouldProceed from
			// opening a dialog for it.
			containers.add(0, containerPin);

			// Formats the one-point message with the component title, or an empty string when no
			// component was found.
			containerPin.title = String.format(Locale.getDefault(), Strings.get(R.string.test_completed_onepoint), containerComplete.componentTitle != null ? containerComplete.componentTitle : "");
			containerPin.icon = "point_colour";
			containerComplete.pins = containers;
			
			// The new PinsNew rows change the badge count.
			updateBadges();
		}
	}
	
	@Override
	public final void onItemHighlighted(TrainingSession container, boolean fromUser)
	{
		// state
		if (container instanceof ContainerState)
		{
			ContainerState containerState = (ContainerState)container;
			
			updateBadges();
			
			// Earned counterpart to pinCounts, built the same way but counting only pin ids
			// present in PinsAchievements.
			containerState.completedCounts = new HashMap<>();
			
			List<ContentValues> rows = database.queryRows("PinsAchievements", null, new String[] { "id" }, null);
			
			HashSet<Integer> keysSet = new HashSet<>();
			for (ContentValues row: rows)
			{
				keysSet.add(row.getAsInteger("id"));
			}
			
			for (ContainerComponent component: appModel.pendingList)
			{
				int total = 0;
				
				if (componentPins.containsKey(component.id))
				{
					for (Integer pin: componentPins.get(component.id).values())
					{
						if (keysSet.contains(pin)) total++;
					}
				}
				
				for (ContainerTest test : component.tests)
				{
					for (TrainingSession exerciseSession: test.steps)
					{
						// Every step of a test is expected to be a ContainerTestExercise; any
						// other type would fail this cast.
						ContainerTestExercise exercise = (ContainerTestExercise) exerciseSession;
						if (exercisePins.containsKey(exercise.sessionId) && keysSet.contains(exercisePins.get(exercise.sessionId)))
						{
							total++;
						}
					}
				}
				
				containerState.completedCounts.put(component.id, total);
			}
		}
		else 
		if (container instanceof ContainerPins)
		{
			ContainerPins containerPins = (ContainerPins)container;
			
			ArrayList<TrainingSession> containers = new ArrayList<>();
			// Five columns when formFactor is 2, otherwise three.
			int pinColumns = AppConfig.formFactor == 2 ? 5 : 3;

			// Ids of pins not yet viewed; together with the achievements below they decide each
			// pin's highlight.
			List<ContentValues> rows = database.queryRows("PinsNew", null, null, null);
			HashSet<Integer> newSet = new HashSet<>();
			for (ContentValues row: rows)
			{
				newSet.add(row.getAsInteger("id"));
			}
			
			// achievements
			rows = database.queryRows("PinsAchievements", null, new String[] { "id", "achievedOn"}, null);
			HashMap<Integer,Date> achievements = new HashMap<>();
			for (ContentValues row: rows)
			{
				achievements.put(row.getAsInteger("id"), new Date(row.getAsInteger("achievedOn") * 1000L));
			}

			// collect pins
			ArrayList<Integer> allPins = new ArrayList<>();
			HashMap<Integer, ContainerPin> pinRows = new HashMap<>(); 
			for (ContainerPin pinRow: pins)
			{
				pinRows.put(pinRow.sessionId, pinRow);
				allPins.add(pinRow.sessionId);
				

				pinRow.achievedOn = achievements.containsKey(pinRow.sessionId) ? achievements.get(pinRow.sessionId) : null;
				// Here achieved means earned and still unviewed; the row highlight branch below
				// deletes the PinsNew rows of pins flagged this way, so the next rebuild shows
				// them without the flag.
				pinRow.achieved = pinRow.achievedOn != null && newSet.contains(pinRow.sessionId);
			}
			
			// stages
			List<ContainerPin> containerRows = new ArrayList<>();
			// The stage map's value order is unspecified, so the row is sorted with the asset
			// order list.
			for (Integer pinId: stagePins.values())
			{
				if (pinRows.containsKey(pinId)) containerRows.add(pinRows.get(pinId));
			}
			
			if (containerRows.size() > 0)
			{
				Collections.sort(containerRows, new PinComparator(0, allPins));
				
				ContainerListText containerText = new ContainerListText();
				containerText.style = 1;
				containerText.text = Strings.get(R.string.pins_stages_title);
				containers.add(containerText);
				
				containerText = new ContainerListText();
				containerText.text = Strings.get(R.string.pins_stages_text);
				containers.add(containerText);
				
				// A section header, explanatory text and one pin row are added only when at least
				// one stage pin is defined.
				containers.add(new ContainerPinsRow(pinColumns, containerRows));
			}
			
			// challenges
			containerRows = new ArrayList<>();
			for (Integer pinId: challengePins)
			{
				if (pinRows.containsKey(pinId)) containerRows.add(pinRows.get(pinId));
			}
			
			if (containerRows.size() > 0)
			{
				ContainerListText containerText = new ContainerListText();
				containerText.style = 1;
				containerText.text = Strings.get(R.string.pins_challenges_title);
				containers.add(containerText);
				
				containerText = new ContainerListText();
				containerText.text = Strings.get(R.string.pins_challenges_text);
				containers.add(containerText);
				
				containers.add(new ContainerPinsRow(pinColumns, containerRows));
			}
			
			// components
			boolean didSet = false;
			for (ContainerComponent component: appModel.pendingList)
			{
				List<ContainerPinsRow> componentRows = new ArrayList<>();
				
				if (componentPins.containsKey(component.id)) 
				{
					Map<Integer,Integer> componentsDictionary = componentPins.get(component.id);
					containerRows = new ArrayList<>();
					for (Integer pinId: componentsDictionary.values())
					{
						if (pinRows.containsKey(pinId)) containerRows.add(pinRows.get(pinId));
					}
					
					if (containerRows.size() > 0)
					{
						Collections.sort(containerRows, new PinComparator(1, allPins));
						// Threshold pins form one row, and the exercise pins below form a second
						// row under the same component title.
						componentRows.add(new ContainerPinsRow(pinColumns, containerRows));
					}
				}
				
				// exercises
				containerRows = new ArrayList<>();
				for (ContainerTest exerciseTest : component.tests)
				{
					for (TrainingSession exerciseSession: exerciseTest.steps)
					{
						ContainerTestExercise exerciseRow = (ContainerTestExercise) exerciseSession;
						if (exercisePins.containsKey(exerciseRow.sessionId))
						{
							Integer pinId = exercisePins.get(exerciseRow.sessionId);
							
							if (pinRows.containsKey(pinId)) containerRows.add(pinRows.get(pinId));
						}
					}
				}
				
				if (containerRows.size() > 0)
				{
					Collections.sort(containerRows, new PinComparator(2, allPins));
					componentRows.add(new ContainerPinsRow(pinColumns, containerRows));
				}
				
				if (componentRows.size() > 0)
				{
					if (!didSet)
					{
						ContainerListText containerText = new ContainerListText();
						containerText.style = 1;
						containerText.text = Strings.get(R.string.pins_components_title);
						containers.add(containerText);
						
						containerText = new ContainerListText();
						containerText.text = Strings.get(R.string.pins_components_text);
						containers.add(containerText);
						
						didSet = true;
					}
					
					ContainerListText containerText = new ContainerListText();
					containerText.style = 2;
					containerText.text = component.title;
					containers.add(containerText);
					containers.addAll(componentRows);
				}
			}
			
			// split rows that exceed the column count
			for (int i = 0; i < containers.size(); i++)
			{
				if (containers.get(i) instanceof ContainerPinsRow)
				{
					ContainerPinsRow containerRow = (ContainerPinsRow)containers.get(i);
					
					// Moves overflow pins into new rows placed right after the current one while
					// keeping their order; with 3 columns and 8 pins this yields rows of 3, 3 and
					// 2. Pins are always taken from the index equal to the limit, and the inner
					// loop stops once the original row is exactly full.
					while (containerRow.pins.size() > containerRow.row)
					{
						containerRows = new ArrayList<>();
						for (int z = 0; z < containerRow.row; z++)
						{
							containerRows.add(containerRow.pins.get(containerRow.row));
							
							containerRow.pins.remove(containerRow.row);
							
							if (containerRow.pins.size() == containerRow.row) break;
						}
						
						// Advancing i inserts each new row after the previous one, and the outer
						// loop then skips past rows that already fit.
						i++;
						containers.add(i, new ContainerPinsRow(containerRow.row, containerRows));
					}
				}
			}

			for (TrainingSession containerItem: containers)
			{
				// Each built item goes to the handlers before the list is handed to the screen.
				notifyHandlers(containerItem);
			}
			
			containerPins.setContainers(containers);
		}
		else			
		if (container instanceof ContainerPinsRow)
		{
			ContainerPinsRow containerRow = (ContainerPinsRow)container;
			
			// active section
			if (!(appModel.queue.peek() instanceof ContainerPins)) return;
			
			if (containerRow.pins != null)
			{
				// delete from pinsnew
				for (ContainerPin containerPin: containerRow.pins)
				{
					// Deleting the row means the pin is no longer new, so the badge count drops
					// and the next rebuild shows the pin without the highlight.
					if (containerPin.achieved) database.deleteRows("PinsNew", "id=" + containerPin.sessionId);
				}
				
				updateBadges();
			}
		}
	}
	
	//----------------------------------------------------------------------------------------------
}
