/*
 * Builds a catalogue of fitness tests from bundled JSON assets and keeps each test's completion
 * state in the local TestsStates and TestsStatesChanges tables, syncing them with the server
 * through the request queue. The constructor fills shared AppState maps in a fixed order:
 * emphases, then properties, exercises, and components with their tests and steps. It then
 * computes points and blacklist flags. Request callbacks, item lifecycle callbacks and action
 * confirmations read and update the same maps and tables. Skipping or completing a test writes a
 * local state row plus a change row, recomputes points, and pushes the change to the server.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;

import app.core.Action;
import app.util.Strings;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.fitness.codes.WorkoutCodes;
import app.model.BusyState;
import app.model.Message;
import app.model.ObservableList;
import app.model.TrainingSession;
import app.model.Seconds;
import app.model.IntBox;
import app.model.IntHolder;
import app.model.Emphasis;
import app.model.OptionalCount;
import app.model.Download;
import app.model.Observable;
import app.model.SettingsStore;
import app.model.Version;
import app.plan.PlanInfo;
import app.util.ExerciseUtils;
import app.ui.theme.ThemeResources;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoachDayTrainings;
import de.belrilia.android.valueObjects.ContainerCoachTrainingBase;
import de.belrilia.android.valueObjects.ContainerCoachWizardBlacklist;
import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.ContainerComponents;
import de.belrilia.android.valueObjects.ContainerExercise;
import de.belrilia.android.valueObjects.ContainerInfo;
import de.belrilia.android.valueObjects.ContainerState;
import de.belrilia.android.valueObjects.ContainerTest;
import de.belrilia.android.valueObjects.ContainerTestCompleted;
import de.belrilia.android.valueObjects.ContainerTestExercise;
import de.belrilia.android.valueObjects.DialogBase;
import de.belrilia.android.valueObjects.DialogExercise;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.Navigation;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestCoach;
import de.belrilia.android.valueObjects.RequestCoachCreate;
import de.belrilia.android.valueObjects.RequestExercises;
import de.belrilia.android.valueObjects.RequestProducts;
import de.belrilia.android.valueObjects.RequestReset;
import de.belrilia.android.valueObjects.RequestTests;
import de.belrilia.android.valueObjects.RequestTestsUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives BaseHandler callbacks for test screens and exercise dialogs, and listens on
 * appState.requests from register until destroy.
 */
public final class TrainingTestsController extends BaseHandler {
    @Override
    public final boolean handleDialog(DialogBase dialog, boolean confirmed) {
        if (dialog instanceof DialogExercise) {
            return confirmed;
        }
        return false;
    }
    /**
     * Maps a component id to its product id, with 0 when the component has no product or is
     * unknown; isComponentAvailable fills it lazily and never clears it.
     */
    public final HashMap productCache = new HashMap();
    /**
     * Maps a point threshold, parsed from the keys of the "points" JSON object, to the description
     * text that becomes a component's rating.
     */
    public final HashMap pointDescriptions = new HashMap();
    /**
     * Set by queueFileDownloads to whether controller is null; while true, a failed coach or
     * product request does not re-queue downloads.
     */
    public boolean refreshBlocked = false;
    /**
     * Tag placed on the skip confirmation dialog so onDialog can tell its answer apart from other
     * text dialogs.
     */
    private static final String messageTestsNotComplete = "19898047-0552-4d62-9a5a-858facc5939f";
    /**
     * The handler's database under the name the test queries use.
     */
    private final DatabaseHelper LocalDatabase = this.database;
    /**
     * The handler's app state under the name the test code uses.
     */
    private final AppState appState = this.appModel;

    /**
     * Loading order matters: exercises resolve emphases through valuesByKey and properties through
     * propertiesMap, and test steps copy their exercise from namesByKey, so each block needs the
     * one before it already done.
     */
    public TrainingTestsController(MainController contextHolder, AppState appState, DatabaseHelper database, Context context) {
        super(contextHolder, appState, database, context);
        // Each emphasis is stored in valuesByKey under its id, so a later entry with the same id
        // replaces an earlier one.
        for (Map map : (List<Map>) this.loadJsonAsset("emphases")) {
            Integer id = (Integer) getMapValue(map, "id", Integer.class);
            Emphasis emphasis = new Emphasis(id.intValue(),
                (String) getMapValue(map, "title", String.class),
                (String) getMapValue(map, "text", String.class));
            this.appState.valuesByKey.put(id, emphasis);
        }
        Map testsJson = (Map) loadJsonAsset("tests");
        // Local lookup from property id to property, used only to attach properties to exercises
        // below.
        HashMap propertiesMap = new HashMap();
        for (Map map : (List<Map>) testsJson.get("properties")) {
            OptionalCount property = new OptionalCount();
            property.type = 2;
            property.id = (Integer) getMapValue(map, "id", Integer.class);

            // JSON type ids 1..4 map to types 2..5, anything else to 1
            Integer typeId = (Integer) getMapValue(map, "typeId", Integer.class);
            // Example: typeId 3 yields type 4, while a missing typeId or a value such as 7 yields
            // 1.
            int type;
            if (typeId == null) {
                type = 1;
            } else switch (typeId) {
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 3;
                    break;
                case 3:
                    type = 4;
                    break;
                case 4:
                    type = 5;
                    break;
                default:
                    type = 1;
            }
            property.type = type;

            property.title = (String) getMapValue(map, "title", String.class);
            property.description = (String) getMapValue(map, "text", String.class);
            // Each property is also appended to the shared history list in JSON order.
            this.appState.history.add(property);
            propertiesMap.put(property.id, property);
        }
        List<Map> exercises = (List<Map>) testsJson.get("exercises");
        for (Map map : exercises) {
            ContainerExercise exercise = new ContainerExercise();
            notifyHandlers(exercise);
            exercise.exerciseId = (Integer) getMapValue(map, "id", Integer.class);
            exercise.subtitle = (String) getMapValue(map, "subtitle", String.class);
            exercise.title = (String) getMapValue(map, "title", String.class);
            exercise.guide = (String) getMapValue(map, "guide", String.class);
            exercise.hint = (String) getMapValue(map, "hint", String.class);
            exercise.group = (String) getMapValue(map, "group", String.class);
            // The image id is kept in height, the video id in width and the loop id in groupId;
            // queueFileDownloads and onItemAdded read these fields back as file ids.
            exercise.height = (Integer) getMapValue(map, "imageId", Integer.class);
            exercise.width = (Integer) getMapValue(map, "videoId", Integer.class);
            exercise.groupId = (Integer) getMapValue(map, "loopId", Integer.class);

            if (map.containsKey("properties")) {
                // List entries arrive as Double, so each is narrowed with intValue to match the
                // Integer keys, e.g. 12.0 becomes 12.
                for (Double code : (List<Double>) map.get("properties")) {
                    Integer key = code.intValue();
                    exercise.addEntry((OptionalCount) propertiesMap.get(key));
                }
            }
            if (map.containsKey("emphases")) {
                for (Double code : (List<Double>) map.get("emphases")) {
                    Integer key = code.intValue();
                    // Emphasis ids with no entry in valuesByKey are skipped without error.
                    if (this.appState.valuesByKey.containsKey(key)) {
                        exercise.emphases.add((Emphasis) this.appState.valuesByKey.get(key));
                    }
                }
            }
            // namesByKey is the catalogue of exercises by id, read by test steps, dialogs and the
            // blacklist code.
            this.appState.namesByKey.put(exercise.exerciseId, exercise);
        }
        List<Map> components = (List<Map>) testsJson.get("components");
        for (Map map : components) {
            ContainerComponent component = new ContainerComponent();
            notifyHandlers(component);
            component.id = (Integer) getMapValue(map, "id", Integer.class);
            component.productId = (Integer) getMapValue(map, "productId", Integer.class);
            component.title = (String) getMapValue(map, "title", String.class);
            component.height = (Integer) getMapValue(map, "imageId", Integer.class);
            // pendingList keeps components in JSON order, which is the order used for points,
            // downloads and display; optionsByKey gives the same objects by id.
            this.appState.pendingList.add(component);
            this.appState.optionsByKey.put(component.id, component);

            List<Map> tests = (List<Map>) map.get("tests");
            for (Map testMap : tests) {
                ContainerTest test = new ContainerTest();
                notifyHandlers(test);

                // This back-reference is what later code uses for availability, the component
                // title and the sibling tests.
                test.component = component;

                test.id = (Integer) getMapValue(testMap, "id", Integer.class);
                test.title = (String) getMapValue(testMap, "title", String.class);
                test.height = (Integer) getMapValue(testMap, "imageId", Integer.class);
                // A test's duration is read as seconds, while a step's duration below is read as
                // milliseconds.
                test.duration = Seconds.ofSeconds((Integer) getMapValue(testMap, "duration", Integer.class));
                component.tests.add(test);
                this.appState.pageMap.put(test.id, test);

                List<Map> testExerciseMaps = (List<Map>) testMap.get("exercises");
                for (Map testExerciseMap : testExerciseMaps) {
                    ContainerTestExercise testExercise = new ContainerTestExercise();
                    notifyHandlers(testExercise);

                    // The step starts as a copy of the catalogue exercise, and the fields set
                    // after copyFrom then override the per-step values.
                    ContainerExercise exercise = (ContainerExercise) this.appState.namesByKey.get((Integer) getMapValue(testExerciseMap, "exerciseId", Integer.class));
                    testExercise.copyFrom(exercise);

                    // sessionId takes the step's own id, leaving exerciseId as the copied
                    // catalogue id.
                    testExercise.sessionId = (Integer) getMapValue(testExerciseMap, "id", Integer.class);
                    testExercise.exerciseInfo = IntBox.of((Integer) getMapValue(testExerciseMap, "repetition", Integer.class));
                    testExercise.duration = Seconds.ofMillis((Integer) getMapValue(testExerciseMap, "duration", Integer.class));
                    testExercise.exerciseUnit = IntHolder.of((Integer) getMapValue(testExerciseMap, "distance", Integer.class));
                    test.steps.add(testExercise);

                    // The first step that has an image supplies a fallback image to the component
                    // and the test when the JSON gave them none; later steps never replace it once
                    // it is set.
                    if (component.height == null) {
                        component.height = testExercise.height;
                    }
                    if (test.height == null) {
                        test.height = testExercise.height;
                    }
                }
            }
        }
        Map points = (Map) testsJson.get("points");
        for (Object key : points.keySet()) {
            // Keys of the points object are JSON strings, so each is parsed to an Integer; a
            // non-numeric key would throw NumberFormatException.
            pointDescriptions.put(Integer.valueOf((String) key), (String) points.get(key));
        }
        // Both calls need the maps filled above: updatePoints walks pendingList, and
        // updateBlacklistFlags walks namesByKey and pageMap.
        updatePoints();
        updateBlacklistFlags();
    }

    @Override
    public final void destroy() {
        // Undoes the listener added in register before the base class tears down.
        this.appState.requests.removeListener(this);
        super.destroy();
    }

    @Override
    public final void register() {
        super.register();
        // From here on, request success and failure callbacks reach this handler; downloads are
        // also queued once at registration.
        this.appState.requests.addListener(this);
        queueFileDownloads();
    }

    @Override
    public final void onRequestSuccess(ObservableList requestList, RequestBase request) {
        if (requestList != this.appState.responses) {
            return;
        }
        if (request instanceof RequestCoachCreate) {
            RequestCoachCreate createRequest = (RequestCoachCreate) request;
            // A status code of 0 is treated as success; a successful coach creation with
            // whitelisted exercises refetches the blacklist unless an exercise request is already
            // queued.
            if (createRequest.statusCode == 0) {
                if ((List) createRequest.getValue("ExercisesWhitelisted") != null
                    && !((List) createRequest.getValue("ExercisesWhitelisted")).isEmpty()) {
                    requestExercisesIfMissing();
                }
            }
        }
        if (request instanceof RequestTestsUpdate) {
            requestList.remove(request);
            RequestTestsUpdate update = (RequestTestsUpdate) request;
            if (update.statusCode == 0) {
                if ((List) update.getValue("States") != null) {
                    // Each change row the server acknowledged is deleted by its identifier,
                    // escaped as an SQL string literal, so rows added since the update was sent
                    // stay pending.
                    for (RequestTests.ResponseTestState stateResponse : (List<RequestTests.ResponseTestState>) update.getValue("States")) {
                        LocalDatabase.deleteRows("TestsStatesChanges", "identifier=" + DatabaseUtils.sqlEscapeString(String.valueOf(stateResponse.identifier)));
                    }
                }
                // Passing true sends any changes still left, but does not queue a full
                // RequestTests.
                syncTestStates(true);
            }
        }
        if (request instanceof RequestTests) {
            requestList.remove(request);
            RequestTests testsRequest = (RequestTests) request;
            if (testsRequest.response instanceof RequestTests.ResponseTests) {
                RequestTests.ResponseTests response = (RequestTests.ResponseTests) testsRequest.response;
                // The recommended points are saved under key "m" as a string, or as null when the
                // response lacks them.
                this.appState.cache.source.perform(
                    SettingsStore.singleEntry("m",
                        response.getInteger("RecommendedPoints") != null
                        ? String.valueOf(response.getInteger("RecommendedPoints"))
                        : null),
                    false
                );
                // The clear and the inserts commit together, so the table is never left half
                // replaced.
                LocalDatabase.beginTransaction();
                if ((List) response.getValue("TestsStates") != null) {
                    if (testsRequest.data instanceof RequestReset) {
                        // A reset response discards unsent local changes, so the server's list
                        // applies in full.
                        LocalDatabase.clearTable("TestsStatesChanges");
                    }
                    // Server states replace local ones only when no local change is pending.
                    // Example: a test completed offline keeps its row until its update is
                    // acknowledged, and this response's list is ignored.
                    if (LocalDatabase.countRowsWhere("TestsStatesChanges", null) == 0) {
                        LocalDatabase.clearTable("TestsStates");
                        for (RequestTests.ResponseTestState stateResponse : (List<RequestTests.ResponseTestState>) response.getValue("TestsStates")) {
                            ContentValues values = new ContentValues();
                            values.put("testId", stateResponse.getInteger("TestId"));
                            values.put("createdOn", stateResponse.getDouble("CreatedOn"));
                            values.put("state", stateResponse.getInteger("State"));
                            LocalDatabase.upsert("TestsStates", values, null);
                        }
                    }
                }
                LocalDatabase.commitTransaction();
                // sessionState.pointsTotal holds the point total written by updatePoints. Comparing it
                // before and after tells whether this response changed any completion.
                int errors = this.appState.sessionState.pointsTotal;
                updatePoints();
                // When points changed and the state screen is on top, onShowState is run so that
                // screen is rebuilt.
                if (errors != this.appState.sessionState.pointsTotal && this.appState.queue.peek() instanceof ContainerState) {
                    Navigation navigation = this.appState.navigation;
                    if (navigation != null) {
                        Action modified = navigation.onShowState;
                        if (modified != null) {
                            modified.execute();
                        }
                    }
                }
                // After a reset of the test currently on top, re-highlighting it recomputes its
                // display state from the new rows.
                if (this.appState.queue.peek() instanceof ContainerTest && testsRequest.data instanceof RequestReset) {
                    ContainerTest test = (ContainerTest) this.appState.queue.peek();
                    if (test.id != null && test.id.equals(((RequestReset) testsRequest.data).getInteger("TestId"))) {
                        onItemHighlighted(test, false);
                    }
                }
            }
        } else if (request instanceof RequestExercises) {
            requestList.remove(request);
            RequestExercises exerciseRequest = (RequestExercises) request;
            // A request with ExerciseId is a detail request for one dialog; one without it is a
            // blacklist fetch or a blacklist or whitelist change.
            if (exerciseRequest.getInteger("ExerciseId") != null) {
                // The result is dropped when no exercise dialog is open or the open dialog now
                // shows a different exercise.
                if (!(this.appState.dialog instanceof DialogExercise)) {
                    return;
                }
                DialogExercise dialog = (DialogExercise) this.appState.dialog;
                if (!dialog.exercise.exerciseId.equals(exerciseRequest.getInteger("ExerciseId"))) {
                    return;
                }
                if (exerciseRequest.response instanceof RequestExercises.ResponseExercise) {
                    RequestExercises.ResponseExercise response = (RequestExercises.ResponseExercise) exerciseRequest.response;
                    dialog.levelData = (RequestExercises.ResponseExerciseData) response.getValue("DataLevel");
                    dialog.items.clear();
                    if ((List) response.getValue("DatasTests") != null) {
                        dialog.items.addAll((List) response.getValue("DatasTests"));
                    }
                    dialog.entries.clear();
                    if ((List) response.getValue("DatasCoach") != null) {
                        dialog.entries.addAll((List) response.getValue("DatasCoach"));
                    }
                    // dataLoaded stops onItemSelected from requesting the details again for this
                    // dialog.
                    dialog.dataLoaded = true;
                }
                // loading is cleared even when the response is not an exercise detail response, so
                // the dialog stops waiting; dataLoaded stays false, so the next selection retries.
                dialog.loading = false;
                dialog.notifyListeners(null, null, "isDataChanged");
            } else {
                if (exerciseRequest.response instanceof RequestExercises.ResponseExercises) {
                    RequestExercises.ResponseExercises response = (RequestExercises.ResponseExercises) exerciseRequest.response;
                    if ((List) response.getValue("Blacklisted") != null) {
                        // A returned blacklist replaces the whole table, and the flags on every
                        // exercise object are then recomputed.
                        LocalDatabase.clearTable("ExercisesBlacklists");
                        for (Double exerciseCode : (List<Double>) response.getValue("Blacklisted")) {
                            ContentValues values = new ContentValues();
                            values.put("exerciseId", exerciseCode.intValue());
                            LocalDatabase.upsert("ExercisesBlacklists", values, null);
                        }
                        updateBlacklistFlags();
                    }
                }
                if ((List) exerciseRequest.getValue("Blacklisted") != null
                    || (List) exerciseRequest.getValue("Whitelisted") != null) {
                    // Change requests built by confirmChange carry their dialog in data, so the
                    // result is applied only if that dialog is still the open one.
                    DialogExercise dialog = (DialogExercise) exerciseRequest.data;
                    if (dialog == this.appState.dialog) {
                        // The busy state is cleared only when this dialog set it.
                        if (this.appState.busyState != null && this.appState.busyState.owner == dialog) {
                            this.appState.setBusyState(null);
                        }
                        if (exerciseRequest.statusCode != 0) {
                            dialog.note = Strings.get(R.string.exercise_error_black_white_list);
                        } else {
                            // On success the dialog is re-highlighted, which rebuilds its selected
                            // exercises from the blacklist table updated above.
                            onItemHighlighted(dialog, false);
                        }
                        dialog.notifyListeners(null, null, "isDataChanged");
                    }
                }
            }
        } else if (request instanceof RequestReset) {
            RequestReset reset = (RequestReset) request;
            if (reset.statusCode == 0) {
                // A successful reset is followed by a fresh fetch that carries the reset in data,
                // which the RequestTests branch uses to drop local changes and refresh the test on
                // top.
                RequestTests testsRequest = new RequestTests();
                testsRequest.data = reset;
                this.appState.requests.add(testsRequest);
            }
        }
    }

    @Override
    public final void onRequestSuccess(ObservableList requestList, Object request) {
        // Object overload that casts and delegates; a value that is not a RequestBase would throw
        // ClassCastException.
        onRequestSuccess(requestList, (RequestBase) request);
    }

    @Override
    public final void onRequestFailure(ObservableList requestList, RequestBase request) {
        // Unlike the success path, failures are taken from the requests list itself.
        if (requestList != this.appState.requests) {
            return;
        }
        // For subscribers, a failed coach or product request queues downloads again unless
        // refreshBlocked is set.
        if ((request instanceof RequestCoach || request instanceof RequestProducts) && hasActiveSubscription()) {
            if (!refreshBlocked) {
                queueFileDownloads();
            }
        }
    }

    @Override
    public final void onRequestFailure(ObservableList requestList, Object request) {
        onRequestFailure(requestList, (RequestBase) request);
    }

    @Override
    public final void onStateActive() {
        // On activation, pending changes are pushed or states fetched, and the exercise blacklist
        // is requested unless an exercise request is already queued.
        syncTestStates(false);
        requestExercisesIfMissing();
    }

    /**
     * Example: without a subscription, component 1 is always available, a component with product
     * 12 is available only if ProductsPurchases holds a row for 12, and a component without a
     * product is not.
     */
    public final boolean isComponentAvailable(Integer componentId) {
        if (componentId == null) {
            return false;
        }
        boolean flag = hasActiveSubscription();
        if (!flag) {
            flag = componentId == 1;
        }
        if (!flag) {
            // The product id is looked up once per component and cached, but the purchases table
            // is queried on every call.
            Integer productId = (Integer) productCache.get(componentId);
            if (productId == null) {
                productId = null;
                if (this.appState.optionsByKey.containsKey(componentId)) {
                    productId = ((ContainerComponent) this.appState.optionsByKey.get(componentId)).productId;
                }
                if (productId == null) {
                    // An unknown component or a missing product becomes 0, so it is cached and
                    // never matched against purchases.
                    productId = 0;
                }
                productCache.put(componentId, productId);
            }
            if (productId != 0) {
                flag = LocalDatabase.countRowsWhere("ProductsPurchases", "productId=" + productId.toString()) > 0;
            }
        }
        return flag;
    }

    public final void storeTestFiles() {
        // Runs only for an authenticated session, and is called again when authentication changes.
        if (!this.appState.sessionState.authenticated) {
            return;
        }
        List<Map> list = (List<Map>) loadJsonAsset("tests_files");
        // Every file entry of the tests_files asset is passed to saveFile within a single
        // transaction.
        LocalDatabase.beginTransaction();
        for (Map map : list) {
            saveFile((Integer) getMapValue(map, "id", Integer.class),
                    (String) getMapValue(map, "type", String.class),
                    (String) getMapValue(map, "hash", String.class),
                    (String) getMapValue(map, "extension", String.class),
                    (Integer) getMapValue(map, "size", Integer.class));
        }
        LocalDatabase.commitTransaction();
    }

    public final void queueFileDownloads() {
        // Does nothing unless the session state is 9.
        if (this.appState.sessionState.state != 9) {
            return;
        }
        // refreshBlocked is updated before the navigation check, so it tracks controller even when
        // no downloads are queued.
        refreshBlocked = controller == null;
        if (this.appState.navigation.onRetry == null) {
            return;
        }
        ArrayList fileIds = new ArrayList();
        for (ContainerComponent component : (ArrayList<ContainerComponent>) this.appState.pendingList) {
            if (!isComponentAvailable(component.id)) {
                continue;
            }
            // The plan's testIndex picks each component's current test. Example: with 3 tests,
            // index 2 selects the third test, and index 3 selects none.
            Integer flag = (Integer) getPlanInfo(component.id).testIndex;
            if (component.tests.size() > flag) {
                ContainerTest test = (ContainerTest) component.tests.get(flag);
                for (ContainerTestExercise testExercise : (ArrayList<ContainerTestExercise>) test.steps) {
                    // The loop id and video id of every step in that test are collected; steps
                    // without them add nothing.
                    if (testExercise.groupId != null) {
                        fileIds.add(testExercise.groupId);
                    }
                    if (testExercise.width != null) {
                        fileIds.add(testExercise.width);
                    }
                }
            }
        }
        for (Object fileId : fileIds) {
            Download download = new Download((Integer) fileId, null);
            // Each download is handed to onRetry with mode 2 and false as the second argument.
            download.mode = 2;
            this.appState.navigation.onRetry.perform(download, false);
        }
    }

    public final void requestExercisesIfMissing() {
        // Any queued RequestExercises suppresses a new one, including a single-exercise detail
        // request or a blacklist change.
        for (Object o : this.appState.requests) {
            if (o instanceof RequestExercises) {
                return;
            }
        }
        this.appState.requests.add(new RequestExercises());
    }

    /**
     * Example: with no change rows, force true does nothing, while force false queues RequestTests
     * if none is queued. With change rows and no update pending, one update carrying them all is
     * queued instead.
     */
    public final void syncTestStates(boolean force) {
        // Unsent local state changes go out as a RequestTestsUpdate; otherwise RequestTests is queued unless force is set
        boolean updatePending = false;
        for (Object o : this.appState.requests) {
            if (o instanceof RequestTestsUpdate) {
                updatePending = true;
                break;
            }
        }
        // If an update is already queued, a second one is not built; the call falls through to the
        // force and RequestTests checks.
        if (!updatePending) {
            ArrayList rows = LocalDatabase.queryRows("TestsStatesChanges", null, null, null);
            if (rows.size() > 0) {
                ArrayList states = new ArrayList();
                for (Object o : rows) {
                    ContentValues values = (ContentValues) o;
                    RequestTests.ResponseTestState state = new RequestTests.ResponseTestState();
                    states.add(state);
                    // Each state carries its row identifier so the success handler can delete
                    // exactly the acknowledged rows.
                    state.identifier = values.getAsString("identifier");
                    state.setValue(values.getAsInteger("testId"), "TestId");
                    state.setValue(values.getAsDouble("createdOn"), "CreatedOn");
                    state.setValue(values.getAsInteger("state"), "State");
                }
                RequestTestsUpdate update = new RequestTestsUpdate();
                update.setValue(states, "States");
                this.appState.requests.add(update);
                // Returning here leaves RequestTests unqueued; with no pending changes left, a
                // later forced sync does not fetch either.
                return;
            }
        }
        if (force) {
            return;
        }
        for (Object o : this.appState.requests) {
            if (o instanceof RequestTests) {
                return;
            }
        }
        this.appState.requests.add(new RequestTests());
    }

    /**
     * A component's points are the number of its tests with a stored state of 2, the value
     * completeAction writes. Example: tests 10, 11 and 12, with 10 and 11 at state 2, give 2
     * points; the total sums all components.
     */
    public final void updatePoints() {
        HashMap newPoints = new HashMap();
        for (Object o : this.appState.pendingList) {
            ContainerComponent component = (ContainerComponent) o;
            int points = 0;
            for (ContainerTest test : (ArrayList<ContainerTest>) component.tests) {
                if (LocalDatabase.countRowsWhere("TestsStates", "testId=" + test.id.toString() + " AND state=" + 2) > 0) {
                    points++;
                }
            }
            newPoints.put(component.id, points);
        }
        int total = 0;
        for (Object o : newPoints.values()) {
            total += (int) o;
        }
        // Listeners for "points" fire only when the total changes, while pointsByComponent is replaced on
        // every call.
        if (total != this.appState.sessionState.pointsTotal) {
            this.appState.sessionState.pointsTotal = total;
            this.appState.sessionState.notifyListeners(null, null, "points");
        }
        this.appState.sessionState.pointsByComponent = newPoints;
        // Every recalculation also queues downloads, since completed tests can move the plan's
        // current test.
        queueFileDownloads();
    }

    /**
     * Catalogue exercises, test steps, and the exercises of tests or coach trainings on the queue
     * are all separate objects, so each group gets its own flag recomputed from the table.
     */
    public final void updateBlacklistFlags() {
        HashSet blacklisted = new HashSet();
        for (Object o : LocalDatabase.queryRows("ExercisesBlacklists", null, null, null)) {
            ContentValues values = (ContentValues) o;
            blacklisted.add(values.getAsInteger("exerciseId"));
        }
        for (Integer exerciseId : (Set<Integer>) this.appState.namesByKey.keySet()) {
            ContainerExercise exercise = (ContainerExercise) this.appState.namesByKey.get(exerciseId);
            exercise.blacklisted = blacklisted.contains(exerciseId);
        }
        for (Integer testId : (Set<Integer>) this.appState.pageMap.keySet()) {
            ContainerTest test = (ContainerTest) this.appState.pageMap.get(testId);
            for (ContainerExercise exercise : test.steps) {
                // Steps without an exercise id are always marked not blacklisted.
                exercise.blacklisted = exercise.exerciseId != null && blacklisted.contains(exercise.exerciseId);
            }
        }
        // Only items currently on the queue are covered; a test or training built later gets its
        // flags from its own source.
        for (Object o : this.appState.queue) {
            if (o instanceof ContainerTest) {
                ContainerTest test = (ContainerTest) o;
                for (ContainerExercise exercise : test.steps) {
                    exercise.blacklisted = exercise.exerciseId != null && blacklisted.contains(exercise.exerciseId);
                }
            }
            if (o instanceof ContainerCoachDayTrainings) {
                ContainerCoachDayTrainings trainings = (ContainerCoachDayTrainings) o;
                for (ContainerCoachTrainingBase training : (Iterable<ContainerCoachTrainingBase>) trainings.items2) {
                    for (ContainerExercise exercise : training.records) {
                        exercise.blacklisted = exercise.exerciseId != null && blacklisted.contains(exercise.exerciseId);
                    }
                }
            }
            if (o instanceof ContainerCoachTrainingBase) {
                ContainerCoachTrainingBase training = (ContainerCoachTrainingBase) o;
                for (ContainerExercise exercise : training.records) {
                    exercise.blacklisted = exercise.exerciseId != null && blacklisted.contains(exercise.exerciseId);
                }
            }
        }
    }

    @Override
    public final void onPageChanged(Version previousPage, Version nextPage) {
        // Files are recorded on every page change, subject to the authentication check in
        // storeTestFiles.
        storeTestFiles();
    }

    @Override
    public final void onItemAdded(TrainingSession item) {
        if (item instanceof DialogExercise) {
            DialogExercise dialog = (DialogExercise) item;
            // The dialog's exercise is resolved from the catalogue by id before the sections use
            // its fields.
            dialog.exercise = (ContainerExercise) this.appState.namesByKey.get(dialog.exerciseId);
            // All three sections show the exercise image; sectionC also gets the loop id and
            // sectionB the video id, matching how the constructor stored them.
            dialog.sectionA.height = dialog.exercise.height;
            notifyHandlers(dialog.sectionA);
            dialog.sectionC.height = dialog.exercise.height;
            dialog.sectionC.width = dialog.exercise.groupId;
            notifyHandlers(dialog.sectionC);
            dialog.sectionB.height = dialog.exercise.height;
            dialog.sectionB.width = dialog.exercise.width;
            notifyHandlers(dialog.sectionB);
        }
    }

    @Override
    public final void onItemUpdated(TrainingSession item, boolean staySelected) {
        if (item instanceof ContainerTest) {
            ContainerTest test = (ContainerTest) item;
            if (!staySelected) {
                BaseHandler.release(test.skipAction);
                BaseHandler.release(test.startAction);
                BaseHandler.release(test.completeAction);
            }
        } else if (item instanceof DialogExercise) {
            DialogExercise dialog = (DialogExercise) item;
            BaseHandler.release(dialog.blacklistAction);
            BaseHandler.release(dialog.whitelistAction);
        }
    }

    @Override
    public final void onItemChanged(TrainingSession item, boolean selected) {
        if (item instanceof ContainerState) {
            ContainerState state = (ContainerState) item;
            // The state item shares the pendingList object itself rather than a copy. Example:
            // components with 4, 4 and 5 tests give a testCount of 13.
            state.components = this.appState.pendingList;
            state.testCount = 0;
            for (Object o : state.components) {
                state.testCount += ((ContainerComponent) o).tests.size();
            }
        } else if (item instanceof ContainerComponents) {
            item.note = Strings.get(R.string.tab_button_tests);
        } else if (item instanceof ContainerComponent) {
            if (!selected) {
                item.note = item.title;
            }
        } else if (item instanceof ContainerTest) {
            ContainerTest test = (ContainerTest) item;
            if (!selected) {
                // All three actions have the same owner; confirmChange tells them apart by
                // identity.
                test.skipAction = new Action(this, item);
                test.startAction = new Action(this, item);
                test.completeAction = new Action(this, item);
                test.unitSystem = this.appState.sessionState.unitSystem;
                test.note = test.component != null ? test.component.title : null;
            }
        } else if (item instanceof ContainerTestCompleted) {
            ContainerTestCompleted completed = (ContainerTestCompleted) item;
            completed.gender = this.appState.sessionState.gender;
            // The test is looked up by the completed item's id; an id missing from pageMap would
            // throw NullPointerException.
            completed.testName = ((ContainerTest) this.appState.pageMap.get(completed.id)).title;
            completed.componentTitle = ((ContainerTest) this.appState.pageMap.get(completed.id)).component.title;
        } else if (item instanceof ContainerInfo) {
            if (((ContainerInfo) item).infos != null) {
                for (ContainerInfo base : (ArrayList<ContainerInfo>) ((ContainerInfo) item).infos) {
                    if (base.component != null) {
                        // Each info's component is marked by whether it is available to the user.
                        base.component.selected = isComponentAvailable(base.component.id);
                    }
                }
            }
        } else if (item instanceof DialogExercise) {
            DialogExercise dialog = (DialogExercise) item;
            dialog.blacklistAction = new Action(this, item);
            dialog.whitelistAction = new Action(this, item);
            // The queue top decides the dialog's mode and lock. Only mode 1 with locked false lets
            // confirmChange run blacklist or whitelist actions, so dialogs opened from a test or
            // the blacklist wizard cannot change the list.
            if (this.appState.queue.peek() instanceof ContainerCoachWizardBlacklist) {
                dialog.locked = true;
            } else if (this.appState.queue.peek() instanceof ContainerCoachTrainingBase) {
                ContainerCoachTrainingBase wizard = (ContainerCoachTrainingBase) this.appState.queue.peek();
                dialog.locked = wizard.locked;
                // The switch result for wizard.sets picks the mode: 0 gives 3, 2 gives 2, and any
                // other value gives 1.
                switch (androidx.fragment.app.M_2.b(wizard.sets)) {
                    case 0:
                        dialog.mode = 3;
                        break;
                    case 2:
                        dialog.mode = 2;
                        break;
                    default:
                        dialog.mode = 1;
                }
            } else if (this.appState.queue.peek() instanceof ContainerTest) {
                dialog.mode = 2;
            } else {
                dialog.mode = 1;
            }
        }
    }

    @Override
    public final void onItemHighlighted(TrainingSession item, boolean selected) {
        if (item instanceof ContainerState) {
            ContainerState state = (ContainerState) item;
            state.totalPoints = 0;
            state.averagePercent = 0.0;
            double totalPercent = 0.0;
            for (Object o : state.components) {
                ContainerComponent component = (ContainerComponent) o;
                // Each component is highlighted as selected first, so its points come from
                // sessionState.pointsByComponent.
                onItemHighlighted(component, true);
                component.percent = 0.0;
                if (component.points > 0
                        && component.tests.size() > component.points - 1
                ) {
                    // The test at index points minus one is the last one counted as done. Example:
                    // 2 points select the second test, and a percentAll of 30 gives the component
                    // 70.
                    ContainerTest test = (ContainerTest) component.tests.get(component.points - 1);
                    ContainerTestCompleted completed = new ContainerTestCompleted();
                    completed.id = test.id;
                    // A temporary completed item is built, notified and run through onPause and
                    // onResume to read percentAll, then passed to onItemDisposed on every child of
                    // controller.
                    notifyHandlers(completed);
                    if (completed.onPause != null) {
                        completed.onPause.execute();
                    }
                    component.percent = 100.0 - (completed.percentAll != null ? completed.percentAll : 0.0);
                    if (completed.onResume != null) {
                        completed.onResume.execute();
                    }
                    for (BaseHandler controller : (ArrayList<BaseHandler>) this.controller.children) {
                        controller.onItemDisposed(completed);
                    }
                    totalPercent += component.percent;
                }
                state.totalPoints += component.points;
            }
            // The average divides by all components, including those with no points. Example:
            // percents 70, 0 and 40 give 110 / 3, about 36.7.
            state.averagePercent = (state.components.size() > 0) ? (totalPercent / state.components.size()) : 0.0;
        } else if (item instanceof ContainerComponents) {
            ContainerComponents components = (ContainerComponents) item;
            ArrayList entries = new ArrayList();
            for (Object o : this.appState.pendingList) {
                ContainerComponent component = (ContainerComponent) o;
                entries.add(component);
            }
            // The list is a fresh copy of pendingList, so setContainers gets its own list.
            components.setContainers(entries);
        } else if (item instanceof ContainerComponent) {
            ContainerComponent component = (ContainerComponent) item;
            component.selected = isComponentAvailable(component.id);
            if (selected) {
                // pointsByComponent is filled by updatePoints. A component missing from it has 0 points.
                component.points = this.appState.sessionState.pointsByComponent.containsKey(component.id)
                    ? (int) this.appState.sessionState.pointsByComponent.get(component.id)
                    : 0;
                // The points are drawn in the colour of the current level.
                component.color = ThemeResources.colorAccent;
                // Thresholds are walked in ascending order, and the last one not above the points
                // sets the rating. Example: thresholds 0, 3 and 6 with 4 points use the text for
                // 3; if none qualifies, rating keeps its previous value.
                ArrayList sorted = new ArrayList(pointDescriptions.keySet());
                Collections.sort(sorted);
                for (Object key : sorted) {
                    if (((Integer) key).intValue() <= component.points) {
                        component.rating = ExerciseUtils.parse(
                                (String) pointDescriptions.get(key));
                    } else {
                        break;
                    }
                }
            } else {
                // For an available component, current ends at the test with index min(testIndex,
                // size - 1); otherwise it keeps its previous currentTest.
                PlanInfo planInfo = getPlanInfo(component.id);
                TrainingSession current = component.currentTest;
                ArrayList tests = new ArrayList();
                for (int i = 0; i < component.tests.size(); i++) {
                    ContainerTest test = (ContainerTest) component.tests.get(i);
                    tests.add(test);
                    if (component.selected) {
                        if (((int) planInfo.testIndex) >= i) {
                            current = test;
                        }
                    }
                }
                component.setContainers(tests);
                component.currentTest = current;
            }
        } else if (item instanceof ContainerTest) {
            ContainerTest test = (ContainerTest) item;
            test.date = null;
            test.highlighted = false;
            // Only the first returned row is used; with no row, the test counts as state 3.
            ArrayList states = LocalDatabase.queryRows("TestsStates", "testId=" + test.id.toString(), new String[]{"state", "createdOn"}, null);
            ContentValues values = states.size() > 0 ? (ContentValues) states.get(0) : null;
            int state = 3;
            if (values != null) {
                // Stored states -2, -1, 1, 2, 3 map to display states 1..5; anything else counts as open (3)
                Integer stateValue = values.getAsInteger("state");
                if (stateValue != null) {
                    switch (stateValue) {
                        case -2:
                            state = 1;
                            break;
                        case -1:
                            state = 2;
                            break;
                        case 1:
                            state = 3;
                            break;
                        case 2:
                            state = 4;
                            break;
                        case 3:
                            state = 5;
                            break;
                        default:
                            state = 3;
                    }
                }
                if (state == 4) {
                    // For display state 4, createdOn is taken as seconds and converted to
                    // milliseconds for Date.
                    test.date = new Date(values.getAsLong("createdOn") * 1000);
                }
            }
            // Unavailable components show every test in state 1. For available ones, a test past
            // the plan's index that is still 3 becomes 2 unless the previous test has a stored
            // state of 3.
            if (isComponentAvailable(test.component.id)) {
                if (state == 3) {
                    int index = test.component.tests.indexOf(test);
                    PlanInfo planInfo = getPlanInfo(test.component.id);
                    if (index > (int) planInfo.testIndex) {
                        // Example: tests A, B and C with testIndex 0 and no rows leave A at 3 and
                        // give B state 2; if A was skipped (stored 3), B stays at 3.
                        if (index > 0 && LocalDatabase.countRowsWhere(
                                "TestsStates",
                                "testId=" + ((ContainerTest) test.component.tests.get(index - 1)).id + " AND state=3"
                        ) == 0) {
                            state = 2;
                        }
                    } else {
                        // test.state here still holds the value from the previous call, since the
                        // new state is assigned only below.
                        if (test.state == 3) {
                            if (index == (int) planInfo.testIndex) {
                                if ((boolean) planInfo.highlight) {
                                    test.highlighted = true;
                                }
                            }
                        }
                    }
                }
            } else {
                state = 1;
            }
            test.state = state;
            // Listeners of the test are told under "state" each time, even when the value did not
            // change.
            test.notifyListeners(null, null, "state");
        } else if (item instanceof DialogExercise) {
            DialogExercise dialog = (DialogExercise) item;
            dialog.subtitles.clear();
            dialog.selected.clear();
            HashSet blacklisted = new HashSet();
            for (Object o : LocalDatabase.queryRows("ExercisesBlacklists", null, null, null)) {
                ContentValues values = (ContentValues) o;
                blacklisted.add(values.getAsInteger("exerciseId"));
            }
            // The lists are cleared before this check, so an exercise without a group leaves the
            // dialog with empty lists.
            if (dialog.exercise.group == null) {
                return;
            }
            for (Object object : this.appState.namesByKey.values()) {
                ContainerExercise exercise = (ContainerExercise) object;
                // Candidates share the dialog exercise's group and have an entry for code 14 but
                // none for code 15; those in the blacklist table start out selected.
                if (exercise.entriesById.containsKey(WorkoutCodes.mapCodeToNative(14))
                        && !exercise.entriesById.containsKey(WorkoutCodes.mapCodeToNative(15))
                        && TextUtils.equals(dialog.exercise.group, exercise.group)
                ) {
                    dialog.subtitles.add(exercise);
                    if (blacklisted.contains(exercise.exerciseId)) {
                        dialog.selected.add(exercise);
                    }
                }
            }
            Collections.sort(dialog.subtitles, new ExerciseComparator(0));
        }
    }

    @Override
    public final boolean shouldProceed(TrainingSession item, Object value, boolean selected) {
        if (item instanceof ContainerExercise) {
            ContainerExercise exercise = (ContainerExercise) item;
            if (exercise instanceof ContainerTestExercise) {
                if (!(this.appState.queue.peek() instanceof ContainerTest)) return false;
                int state = ((ContainerTest) this.appState.queue.peek()).state;
                if (state == 2) return false;
            }
            if (exercise.exerciseId == null) {
                return false;
            }
            if (!selected) {
                DialogExercise dialog = new DialogExercise(exercise.exerciseId);
                // The dialog is anchored to the passed value only when it is a View.
                dialog.anchorView = value instanceof View ? (View) value : null;
                dialog.unitSystem = this.appState.sessionState.unitSystem;
                notifyHandlers(dialog);
                this.appState.setDialog(dialog);
            }
            return true;
        }
        return selected;
    }

    @Override
    public final void onDialog(DialogText dialog, Message choice) {
        if (this.messageTestsNotComplete.equals(dialog.tag)) {
            if (this.appState.dialog != dialog) {
                return;
            }
            this.appState.setDialog(null);
            Object code = choice.payload;
            if (code instanceof Integer
                && ((Integer) code).intValue() == 1) {
                if (!(this.appState.queue.peek() instanceof ContainerTest)) {
                    return;
                }
                ContainerTest test = (ContainerTest) this.appState.queue.peek();
                // The current time in seconds, as a Double, serves as createdOn for both the state
                // row and the change row.
                Double createdOn = new Date().getTime() / 1000.0;
                ContentValues values = new ContentValues();
                values.put("testId", test.id);
                values.put("createdOn", createdOn);
                // The stored state 3 marks the test as skipped; this is what lets the next test
                // open in onItemHighlighted.
                values.put("state", 3);
                LocalDatabase.upsert("TestsStates", values, null);
                values = new ContentValues();
                values.put("identifier", BaseHandler.generateUuid());
                values.put("testId", test.id);
                values.put("createdOn", createdOn);
                values.put("state", 3);
                // The change row gets a fresh UUID identifier, which the server acknowledgement
                // uses to delete it.
                LocalDatabase.upsert("TestsStatesChanges", values, "testId=" + test.id);
                updatePoints();
                // The test screen is popped, and the forced sync sends the change without also
                // queuing a full fetch.
                this.appState.queue.pop();
                syncTestStates(true);
            }
        }
    }

    @Override
    public final boolean confirmChange(Action action, Object value, boolean validateOnly) {
        if (action.owner instanceof ContainerTest) {
            ContainerTest test = (ContainerTest) action.owner;
            if (action == test.skipAction) {
                // Skipping needs display state 3, a component with tests, a test that is not the
                // one WorkoutCodes.getFromEnd(1, ...) returns, and a next test that is not itself
                // in state 3.
                if (test.state != 3) {
                    return false;
                }
                if (test.component != null) {
                    if (test.component.tests.size() != 0) {
                        if (test == WorkoutCodes.getFromEnd(1, test.component.tests)) {
                            return false;
                        }
                        if (test.component != null) {
                            if (test.component.tests != null) {
                                int index = test.component.tests.indexOf(test);
                                // Example: for tests A, B and C, A can be skipped only while B is
                                // not open at state 3, which is the case when B is still locked at
                                // 2.
                                if (index >= 0 && ((ContainerTest) test.component.tests.get(index + 1)).state == 3) {
                                    return false;
                                }
                            }
                        }
                        // With validateOnly true only the checks run, and the return value tells
                        // whether the action is possible.
                        if (!validateOnly) {
                            String message = Strings.get(R.string.test_skip_dialog_text);
                            // The cancel choice carries no payload, while the skip button carries
                            // 1, which onDialog checks.
                            Message choices[] = new Message[]{new Message(Strings.get(R.string.cancel), true), new Message(Strings.get(R.string.test_skip_dialog_button), false, 1)};
                            DialogText dialog = new DialogText(null, message, choices, this);
                            dialog.tag = messageTestsNotComplete;
                            this.appState.setDialog(dialog);
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (action == test.startAction) {
                // Starting is allowed from display states 3, 4 and 5, only for a test with steps,
                // and only if its onStart action accepts the value.
                if (test.state != 3 && test.state != 4 && test.state != 5) {
                    return false;
                }
                boolean flag = false;
                if (test.steps != null && test.steps.size() != 0) {
                    if (test.onStart != null && test.onStart.perform(value, validateOnly)) {
                        flag = true;
                    }
                }
                return flag;
            } else if (action == test.completeAction) {
                // Completing is not checked when validateOnly is true, so that case returns true.
                if (!validateOnly) {
                    // A test that already has state 2 stored is reported as done without writing
                    // anything again.
                    if (LocalDatabase.countRowsWhere("TestsStates", "testId=" + test.id + " AND state=" + 2) > 0) {
                        return true;
                    }
                    Double createdOn = new Date().getTime() / 1000.0;
                    int index = test.component.tests.indexOf(test);
                    // This test and all earlier tests in its component are stored as state 2 with
                    // the same timestamp. Example: completing the third test writes rows for
                    // indexes 0, 1 and 2, but only one change row is sent, for this test.
                    for (int i = 0; i <= index; i++) {
                        ContainerTest itemTest = (ContainerTest) test.component.tests.get(i);
                        ContentValues values = new ContentValues();
                        values.put("testId", itemTest.id);
                        values.put("createdOn", createdOn);
                        values.put("state", 2);
                        LocalDatabase.upsert("TestsStates", values, "testId=" + itemTest.id);
                    }
                    ContentValues values = new ContentValues();
                    values.put("identifier", BaseHandler.generateUuid());
                    values.put("testId", test.id);
                    values.put("createdOn", createdOn);
                    values.put("state", 2);
                    LocalDatabase.upsert("TestsStatesChanges", values, "testId=" + test.id);
                    updatePoints();
                    // After the points update, the state screen is shown if this test was on top,
                    // and a completed screen is pushed for it.
                    checkState();
                    if (this.appState.queue.peek() == test) {
                        this.appState.navigation.onShowState.execute();
                    }
                    ContainerTestCompleted completed = new ContainerTestCompleted();
                    completed.id = test.id;
                    notifyHandlers(completed);
                    this.appState.queue.push(completed);
                }
            }
        } else if (action.owner instanceof DialogExercise) {
            DialogExercise dialog = (DialogExercise) action.owner;
            if (action == dialog.blacklistAction || action == dialog.whitelistAction) {
                // Blacklist and whitelist changes need an unlocked dialog in mode 1, an exercise
                // with code 14 and without code 15, an active subscription, and a real change:
                // blacklisting only when not yet listed, whitelisting only when listed.
                if (dialog.locked) return false;
                if (dialog.mode != 1) {
                    return false;
                }
                if (!dialog.exercise.entriesById.containsKey(WorkoutCodes.mapCodeToNative(14))
                        || dialog.exercise.entriesById.containsKey(WorkoutCodes.mapCodeToNative(15))
                ) {
                    return false;
                }
                if (!hasActiveSubscription()) {
                    return false;
                }
                boolean exerciseBlacklisted = LocalDatabase.countRowsWhere("ExercisesBlacklists", "exerciseId=" + dialog.exercise.exerciseId) > 0;
                if ((action == dialog.blacklistAction && exerciseBlacklisted)
                    || (action == dialog.whitelistAction && !exerciseBlacklisted)
                ) {
                    return false;
                }
                if (!validateOnly) {
                    // The value must be a list of exercise ids that includes the dialog's own
                    // exercise; it is sent as given under Blacklisted or Whitelisted.
                    if (!(value instanceof List)) {
                        return false;
                    }
                    List exerciseIds = (List) value;
                    if (!exerciseIds.contains(dialog.exercise.exerciseId)) {
                        return false;
                    }
                    // The busy state is owned by the dialog, so the success handler can tell it
                    // set this state and clear it.
                    this.appState.setBusyState(new BusyState(dialog));
                    RequestExercises request = new RequestExercises();
                    if (action == dialog.blacklistAction) {
                        request.setValue(exerciseIds, "Blacklisted");
                    } else {
                        request.setValue(exerciseIds, "Whitelisted");
                    }
                    request.data = dialog;
                    this.appState.requests.add(request);
                }
            }
        }
        return true;
    }

    @Override
    public final void onStateChanged(Observable obj, String field, Object newValue, Object oldValue) {
        // The base class handles the change first; authentication then records files and
        // recomputes points, and a session state change re-queues downloads.
        super.onStateChanged(obj, field, newValue, oldValue);
        if (obj == this.appState.sessionState) {
            if (field.equals("isAuthenticated")) {
                storeTestFiles();
                updatePoints();
            }
            else if (field.equals("state")) {
                queueFileDownloads();
            }
        }
    }

    @Override
    public final void onItemSelected(TrainingSession item, boolean long_) {
        if (item instanceof DialogExercise) {
            DialogExercise dialog = (DialogExercise) item;
            if (dialog.dataLoaded) {
                return;
            }
            dialog.loading = true;
            for (Object r : this.appState.requests) {
                if (r instanceof RequestExercises) {
                    RequestExercises request = (RequestExercises) r;
                    if (request.getInteger("ExerciseId") != null
                            && request.getInteger("ExerciseId").equals(dialog.exercise.exerciseId)) {
                        return;
                    }
                }
            }
            RequestExercises request = new RequestExercises();
            // The ExerciseId value marks this as a detail request, which the success handler
            // routes to the open dialog.
            request.setValue(dialog.exercise.exerciseId, "ExerciseId");
            this.appState.requests.add(request);
        }
    }
}
