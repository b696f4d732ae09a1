/*
 * Bridges workout records from the app's server to a phone fitness store: server responses fill
 * the local HealthDatas table, and syncHealthData turns each stored row into one fitness session
 * carrying energy, distance and heart-rate data sets, then inserts the sessions. register must run
 * before anything else because it builds fitnessOptions, which getPermissionState, sign-in and
 * upload all read. getPermissionState drives every branch: requests are tagged and uploads run
 * only in the authorized state, and the permission containers' actions, flags and dialogs are set
 * from it. The item callbacks attach and release the Action objects that confirmChange later
 * receives.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import app.core.Action;
import app.util.Strings;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.ObservableList;
import app.model.TrainingSession;
import app.permission.HealthPermissionListener;
import app.training.AppConfig;
import app.fitness.codes.WorkoutCodes;
import app.util.StringUtils;

import de.belrilia.android.MainActivity;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerProfilePermissions;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.ResponseBase;
import de.priverix.ftcore.FTResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Request callbacks, container actions and permission checks all run through this one handler,
 * which listens on appModel.requests from register until destroy.
 */
public final class HealthSync extends BaseHandler {

    /**
     * Set in register from a builder given DataType.j and DataType.p, the same constants
     * syncHealthData uses for its energy and distance points; it stays null until then, so
     * getPermissionState's null check would throw if called first.
     */
    public D0.b fitnessOptions;

    // Lifecycle

    public HealthSync(MainController contextHolder, AppState appModel, DatabaseHelper database, Context context) {
        super(contextHolder, appModel, database, context);

    }

    @Override
    public void destroy() {

        // Unhooks the request listener before the base teardown, so no request callback reaches a
        // destroyed handler.
        appModel.requests.removeListener(this);
        super.destroy();
    }

    @Override
    public void register() {

        super.register();

        // The options are built before the listener is added, so the first request callback can
        // already check permissions.
        v1.c_2 builder = new v1.c_2(1);
        builder.a(DataType.j);
        builder.a(DataType.p);
        fitnessOptions = new D0.b(builder);

        appModel.requests.addListener(this);
    }

    // API Callbacks

    @Override
    public void onRequestSuccess(ObservableList observableList, RequestBase request) {

        // Two lists call this method: on appModel.requests, outgoing requests are tagged; on
        // appModel.responses, the answers to tagged requests are stored.
        if (observableList == appModel.requests) {

            // Only an authorized state asks the server for health data; in states 2 and 3 the
            // request goes out untagged and its response is ignored below.
            if (getPermissionState() != 5) return;
            request.setValue(true, "GetHealthData");
        }

        else if ((observableList == appModel.responses) && (request.getBoolean("GetHealthData"))) {

            FTResponse rawResponse = request.response;
            if (!(rawResponse instanceof ResponseBase)) return;

            ResponseBase response = (ResponseBase)rawResponse;
            // A response without a HealthDatas list leaves the table untouched and skips the sync.
            if (((List<ResponseBase.HealthData>)response.getValue("HealthDatas")) == null) return;

            for (ResponseBase.HealthData data : ((List<ResponseBase.HealthData>)response.getValue("HealthDatas"))) {

                // Identifier, CreatedOn and Duration are required; an entry missing any of them is
                // skipped. Energy and Distance may be null and are stored as null, which later
                // decides which data sets a session gets.
                if ((String)data.getValue("Identifier") == null || data.getDouble("CreatedOn") == null || data.getDouble("Duration") == null) continue;

                // Upserting on the identifier means a record that arrives again overwrites its
                // earlier row instead of adding a duplicate.
                ContentValues row = new ContentValues();
                row.put("identifier", (String)data.getValue("Identifier"));
                row.put("createdOn", data.getDouble("CreatedOn"));
                row.put("duration", data.getDouble("Duration"));
                row.put("energy", data.getDouble("Energy"));
                row.put("distance", data.getDouble("Distance"));

                // Quotes in the identifier are doubled for the SQL literal
                database.upsert(
                        "HealthDatas",
                        row,
                        WorkoutCodes.appendBoth(new StringBuilder("identifier='"), ((String)data.getValue("Identifier")).replace("'", "''"), "'"));
            }

            // Runs after the whole list is stored, so new and older leftover rows upload in one
            // pass.
            syncHealthData();
        }
    }

    @Override
    public void onRequestSuccess(ObservableList observableList, Object request) {

        // Untyped entry point; it casts to RequestBase, so any other object type raises
        // ClassCastException here.
        onRequestSuccess(observableList, (RequestBase)request);
    }

    /**
     * Deletes the stored workout row whose identifier matches; String.valueOf turns a null
     * identifier into the text null, so a null never matches a real row.
     */
    public void removeHealthData(String identifier) {

        // Quotes in the identifier are doubled for the SQL literal
        String escapedIdentifier = String.valueOf(identifier).replace("'", "''");

        if (database.queryRows("HealthDatas", StringUtils.concat("identifier='", escapedIdentifier, "'"), null, null).size() > 0) {

            database.deleteRows("HealthDatas", "identifier='" + escapedIdentifier + "'");
        }
    }

    // 2: unavailable, 3: scopes not granted, 5: authorized
    public int getPermissionState() {

        // Checked first, so a device without Play services reports 2 without looking up an
        // account.
        if (!AppConfig.isPlayServicesAvailable(context)) return 2;
        GoogleSignInAccount account = Strings.getSignInAccount(context, fitnessOptions);
        D0.b acctOptions = fitnessOptions;
        Preconditions.checkNotNull(acctOptions, "Please provide a non-null GoogleSignInOptionsExtension");
        // The scopes requested by fitnessOptions are copied into a set so they can be compared as
        // a whole with the account's granted scopes.
        List<Scope> safe = new ArrayList<>(acctOptions.a);
        Scope[] scopes = new Scope[safe.size()];
        scopes = (Scope[])safe.toArray(scopes);
        HashSet hashSet = new HashSet();
        Collections.addAll(hashSet, scopes);
        // Any single requested scope missing from the account's granted set (account.j) gives 3;
        // only full coverage reaches 5.
        if (!new HashSet(account.j).containsAll(hashSet)) return 3;

        return 5;
    }

    public void requestGoogleSignIn() {

        // The listener is installed on the shared activity before sign-in starts, so the sign-in
        // result is routed back to this handler.
        MainActivity activity = MainActivity.instance;
        activity.permissionHandler = new HealthPermissionListener(1, this);

        try {
            // Failures to start sign-in are only logged; the permission state stays as it was and
            // no dialog is shown.
            Strings.startSignIn(activity, Strings.getSignInAccount(context, fitnessOptions), fitnessOptions);
        }

        catch (Exception error) {

            error.printStackTrace();
        }
    }

    public void syncHealthData() {

        // Without full authorization the rows stay in the table and are retried on the next
        // activate or response.
        if (getPermissionState() != 5) return;

        ArrayList<ContentValues> rows = database.queryRows("HealthDatas", null, null, null);
        if (rows.size() == 0) return;

        ArrayList<F0.a_2> sessions = new ArrayList<>();

        for (ContentValues row : rows) {

            // getAsInteger truncates the stored double seconds, for example createdOn 1700000000.9
            // becomes 1700000000 and duration 1800.7 becomes 1800.
            String identifier = row.getAsString("identifier");
            int timestamp = row.getAsInteger("createdOn");
            int duration = row.getAsInteger("duration");

            try {

                ArrayList<DataSet> dataSets = new ArrayList<>();
                // Default activity; it changes to running only when a distance data set is added.
                String activity = "strength_training";

                if (row.get("energy") != null) {

                    String packageName = context.getPackageName();
                    // The data source names the app's package, except inside the Play services
                    // package itself, which uses the shared constant.
                    E0.j_2 application = "com.google.android.gms".equals(packageName) ? E0.j_2.b_2 : new E0.j_2(packageName);

                    DataType energyType = DataType.j;
                    Preconditions.checkState(energyType != null, "Must set data type");
                    E0.a_2 dataSource = new E0.a_2(energyType, 0, null, application, "");

                    DataPoint point = new DataPoint(dataSource);
                    Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
                    // Each energy or distance point spans the whole workout: with timestamp 1000
                    // and duration 1800 it runs from 1000 s to 2800 s, stored as nanoseconds.
                    point.c = TimeUnit.SECONDS.toNanos(timestamp);
                    point.b_2 = TimeUnit.SECONDS.toNanos(timestamp + duration);

                    E0.c_2 field = E0.c_2.t;
                    float calories = row.getAsFloat("energy");
                    Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
                    DataType pointType = point.a.a;
                    // The field must belong to the point's data type and be in float format,
                    // otherwise checkArgument or checkState throws and the catch below deletes the
                    // row.
                    int fieldIndex = pointType.b_2.indexOf(field);
                    Preconditions.checkArgument(fieldIndex >= 0, "%s not a field of %s", field, pointType);
                    E0.g_2 fieldValue = point.d[fieldIndex];
                    Preconditions.checkState(fieldValue.a == 2,
                            "Attempting to set an float value to a field that is not in FLOAT format.  Please check the data type definition and use the right format.");
                    fieldValue.b_2 = true;
                    fieldValue.c = calories;
                    Preconditions.checkState(true, "DataPoint#build should not be called multiple times.");

                    DataSet dataSet = new DataSet(dataSource);
                    Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
                    dataSet.D(point);
                    Preconditions.checkState(true, "DataSet#build() should only be called once.");

                    dataSets.add(dataSet);
                }

                if (row.get("distance") != null) {

                    String packageName = context.getPackageName();
                    E0.j_2 application = "com.google.android.gms".equals(packageName) ? E0.j_2.b_2 : new E0.j_2(packageName);

                    DataType distanceType = DataType.p;
                    Preconditions.checkState(distanceType != null, "Must set data type");
                    E0.a_2 dataSource = new E0.a_2(distanceType, 0, null, application, "");

                    DataPoint point = new DataPoint(dataSource);
                    Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
                    point.c = TimeUnit.SECONDS.toNanos(timestamp);
                    point.b_2 = TimeUnit.SECONDS.toNanos(timestamp + duration);

                    E0.c_2 field = E0.c_2.m;
                    // The stored distance is divided by 100 before upload, so a stored 250000 is
                    // written as 2500.0.
                    float distance = row.getAsFloat("distance") / 100.0f;
                    Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
                    DataType pointType = point.a.a;
                    int fieldIndex = pointType.b_2.indexOf(field);
                    Preconditions.checkArgument(fieldIndex >= 0, "%s not a field of %s", field, pointType);
                    E0.g_2 fieldValue = point.d[fieldIndex];
                    Preconditions.checkState(fieldValue.a == 2,
                            "Attempting to set an float value to a field that is not in FLOAT format.  Please check the data type definition and use the right format.");
                    fieldValue.b_2 = true;
                    fieldValue.c = distance;
                    Preconditions.checkState(true, "DataPoint#build should not be called multiple times.");

                    DataSet dataSet = new DataSet(dataSource);
                    Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
                    dataSet.D(point);
                    Preconditions.checkState(true, "DataSet#build() should only be called once.");

                    dataSets.add(dataSet);
                    activity = "running";
                }

                // A row with neither energy nor distance cannot form a session and is deleted
                // straight away.
                if (dataSets.isEmpty()) {

                    removeHealthData(identifier);
                }

                else {

                    // Heart samples are picked by a half-open window: with timestamp 1000 and
                    // duration 1800, samples from 1000 up to but not including 2800 belong to this
                    // workout.
                    String whereClause = String.format(Locale.US, "timestamp >= %d AND timestamp < %d", timestamp, timestamp + duration);
                    ArrayList<ContentValues> heartRows = database.queryRows("HealthValues", whereClause, null, null);

                    if (heartRows.isEmpty() == false) {

                        String packageName = context.getPackageName();
                        E0.j_2 application = "com.google.android.gms".equals(packageName) ? E0.j_2.b_2 : new E0.j_2(packageName);

                        DataType heartType = DataType.m;
                        Preconditions.checkState(heartType != null, "Must set data type");
                        E0.a_2 heartSource = new E0.a_2(heartType, 0, null, application, "");

                        ArrayList<DataPoint> dataPoints = new ArrayList<>();

                        for (ContentValues value : heartRows) {

                            // Sample times are double seconds turned into milliseconds, then
                            // nanoseconds: 1000.25 becomes 1000250 ms; start and end are equal
                            // because each sample is an instant.
                            long heartTimestamp = (long)(value.getAsDouble("timestamp") * 1000.0);

                            DataPoint point = new DataPoint(heartSource);
                            Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
                            point.c = TimeUnit.MILLISECONDS.toNanos(heartTimestamp);
                            point.b_2 = TimeUnit.MILLISECONDS.toNanos(heartTimestamp);

                            E0.c_2 field = E0.c_2.h;
                            float heartRate = value.getAsFloat("value");
                            Preconditions.checkState(true, "Builder should not be mutated after calling #build.");
                            DataType pointType = point.a.a;
                            int fieldIndex = pointType.b_2.indexOf(field);
                            Preconditions.checkArgument(fieldIndex >= 0, "%s not a field of %s", field, pointType);
                            E0.g_2 fieldValue = point.d[fieldIndex];
                            Preconditions.checkState(fieldValue.a == 2,
                                    "Attempting to set an float value to a field that is not in FLOAT format.  Please check the data type definition and use the right format.");
                            fieldValue.b_2 = true;
                            fieldValue.c = heartRate;
                            Preconditions.checkState(true, "DataPoint#build should not be called multiple times.");

                            dataPoints.add(point);
                        }

                        // All samples of the window go into one data set that shares a single
                        // source.
                        DataSet dataSet = new DataSet(heartSource);
                        Preconditions.checkState(true, "Builder should not be mutated after calling #build.");

                        for (DataPoint point : dataPoints) {

                            dataSet.D(point);
                        }

                        Preconditions.checkState(true, "DataSet#build() should only be called once.");

                        dataSets.add(dataSet);
                    }

                    // The window's samples are deleted once they have been read, before the
                    // session is built or uploaded, so they are consumed even if a later step
                    // throws.
                    database.deleteRows("HealthValues", whereClause);

                    // A blank identifier throws here, so the catch removes the row instead of
                    // uploading a session without a name.
                    if (identifier == null || TextUtils.getTrimmedLength(identifier) <= 0) {

                        throw new IllegalArgumentException();
                    }

                    // Position of the activity name in the activity table, 4 when not found
                    int activityType = 4;

                    // Linear search over the first 124 entries of the activity table; the first
                    // equal name wins.
                    for (int index = 0; index < 124; index++) {

                        if (L0.s_2.a[index].equals(activity)) {

                            activityType = index;
                            break;
                        }
                    }

                    L0.t_2 activityInfo = L0.t_2.a(activityType);
                    // Activity types in the excluded set, except SLEEP, are rejected and end in
                    // the catch, which deletes the row.
                    boolean unsupported = L0.t_2.e.contains(activityInfo.a) && !activityInfo.equals(L0.t_2.SLEEP);
                    Preconditions.checkArgument(!unsupported, "Unsupported session activity type %s.", activityType);

                    long startSeconds = timestamp;
                    Preconditions.checkState(startSeconds > 0L, "Start time should be positive.");
                    long startMillis = TimeUnit.SECONDS.toMillis(startSeconds);
                    long endSeconds = timestamp + duration;
                    Preconditions.checkState(endSeconds >= 0L, "End time should be positive.");
                    long endMillis = TimeUnit.SECONDS.toMillis(endSeconds);
                    Preconditions.checkState(startMillis > 0L, "Start time should be specified.");
                    // A zero or negative duration fails this check: timestamp 1000 and duration 0
                    // give equal start and end of 1000000 ms, so the row is logged and deleted.
                    Preconditions.checkState(endMillis == 0L || endMillis > startMillis, "End time should be later than start time.");

                    // The identifier was checked as non-blank above, so the fallback to the start
                    // time in milliseconds is not taken on this path.
                    String sessionIdentifier = identifier == null ? "" + startMillis : identifier;
                    E0.f_2 session = new E0.f_2(startMillis, endMillis, null, sessionIdentifier, "", activityType, null, null);

                    // Every collected data set is attached to the session before it is built, so
                    // one workout row yields exactly one session.
                    t1.s_2 sessionBuilder = new t1.s_2(1);
                    sessionBuilder.a = session;

                    for (DataSet dataSet : dataSets) {

                        sessionBuilder.f(dataSet);
                    }

                    sessions.add(sessionBuilder.h());
                }
            }

            catch (Exception error) {

                // Any failure while building a row's session logs it and drops the row, so a
                // broken record is not retried forever while the other rows still upload.
                error.printStackTrace();
                removeHealthData(identifier);
            }
        }

        // No session was built, so no client is created and no sign-in lookup is done.
        if (sessions.size() == 0) return;
        final Context context = this.context;

        // One client, built from the current account and fitnessOptions, serves every session of
        // this pass.
        GoogleSignInAccount account = Strings.getSignInAccount(context, fitnessOptions);
        D0.e_2 clientOptions = new D0.e_2(context, account);
        q0.e_2 settings = q0.e_2.c;
        m0.j_2 api = L0.b.A;
        q0.f_2 client = new D0.c_2(context, null, api, clientOptions, settings);

        for (final F0.a_2 session : sessions) {

            r0.u manager = client.h;
            L0.g_2 call = new L0.g_2(manager, session);
            manager.b.d(0, call);

            // Each session is submitted as its own call, so one failed insert does not block the
            // others.
            Task task = t0.h_2.k(call, new j.k_2(5));
            Executor executor = TaskExecutors.MAIN_THREAD;
            // Success and failure both go to a FollowsResultCallback for the same session and run
            // on the main thread.
            task.addOnSuccessListener(executor, new FollowsResultCallback(this, session));
            task.addOnFailureListener(executor, new FollowsResultCallback(this, session));
        }
    }

    // Events

    @Override
    public void activate() {

        super.activate();
        // isActive follows the current authorization each time the handler is activated, and a
        // sync is tried right after.
        appModel.isActive = getPermissionState() == 5;
        syncHealthData();
    }

    /// Action

    @Override
    public void onItemUpdated(TrainingSession item, boolean confirm) {

        // The profile permission action exists only while Play services are available, so it is
        // released only then; the settings action is released unconditionally.
        if (item instanceof ContainerProfilePermissions) {

            ContainerProfilePermissions container = (ContainerProfilePermissions)item;

            if (getPermissionState() != 2) {

                release(container.healthAction);
            }
        }

        else if (item instanceof ContainerSettings) {

            release(((ContainerSettings)item).healthAction);
        }
    }

    @Override
    public void onItemChanged(TrainingSession item, boolean confirm) {

        // In state 2 the profile container gets no health action, so confirmChange never sees one
        // for it.
        if (item instanceof ContainerProfilePermissions) {

            ContainerProfilePermissions container = (ContainerProfilePermissions)item;

            if (getPermissionState() != 2) {

                container.healthAction = new Action(this, item);
            }
        }

        else if (item instanceof ContainerSettings) {

            ((ContainerSettings)item).healthAction = new Action(this, item);
        }
    }

    @Override
    public void onItemHighlighted(TrainingSession item, boolean confirm) {

        if (item instanceof ContainerProfilePermissions) {

            ContainerProfilePermissions container = (ContainerProfilePermissions)item;
            // The profile flag is refreshed and announced on every highlight, even when it did not
            // change.
            container.healthEnabled = getPermissionState() == 5;
            container.notifyChange("isHealthEnabled");
        }

        else if (item instanceof ContainerSettings) {

            ContainerSettings container = (ContainerSettings)item;
            int state = getPermissionState();

            // Settings listeners hear about healthState only when the value actually differs,
            // which avoids redundant refreshes.
            if (state != container.healthState) {

                container.healthState = state;
                container.notifyListeners(null, null, "healthState");
            }
        }
    }

    @Override
    public boolean confirmChange(Action action, Object taskResult, boolean validateOnly) {

        // The action's owner is the container the action was created for in onItemChanged.
        Object target = action.owner;

        if (target instanceof ContainerProfilePermissions) {

            ContainerProfilePermissions container = (ContainerProfilePermissions)target;

            // With validateOnly set nothing changes, and the method still returns true.
            if (action == container.healthAction && validateOnly == false) {

                // Permission state shifted down by one: 1 unavailable, 2 not granted, 3 denied, 4 authorized
                switch (androidx.fragment.app.M_2.b(getPermissionState())) {

                    // Authorized: the flag is turned on and the allowed dialog is shown; no
                    // sign-in is started.
                    case 4: {

                        container.healthEnabled = true;
                        container.notifyChange("isHealthEnabled");
                        appModel.setDialog(new DialogText(null, Strings.get(R.string.profile_permissions_dialog_allowed_text)));
                    } break;

                    // The denied branch clears the flag and shows the denied text.
                    case 3: {

                        container.healthEnabled = false;
                        container.notifyChange("isHealthEnabled");
                        appModel.setDialog(new DialogText(null, Strings.get(R.string.profile_permissions_dialog_denied_text)));
                    } break;

                    // Unavailable Play services clear the flag and show the unavailable text,
                    // since sign-in cannot help.
                    case 1: {

                        container.healthEnabled = false;
                        container.notifyChange("isHealthEnabled");
                        appModel.setDialog(new DialogText(null, Strings.get(R.string.profile_permissions_dialog_unavailable_text)));

                    } break;

                    // Missing scopes start sign-in; the flag and dialog are left for the
                    // permission listener installed there.
                    case 2: requestGoogleSignIn(); break;
                }
            }
        }

        else if (target instanceof ContainerSettings && action == ((ContainerSettings)target).healthAction) {

            // The settings action is valid only while scopes are missing, so callers can use
            // validateOnly to enable or disable it.
            if (getPermissionState() != 3) return false;

            // When only validating, sign-in is not started but true is still returned.
            if (validateOnly == false) {

                requestGoogleSignIn();
            }
        }

        // Reached for profile actions in every permission state and for actions this handler does
        // not own, which therefore always count as valid.
        return true;
    }
}
