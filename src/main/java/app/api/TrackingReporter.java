/*
 * Records usage events as rows in a Trackings table and sends them in batches as RequestTracking
 * objects on the app model's request list. The constructor sets a new Action as the shared
 * dispatcher's trackingAction, and confirmChange recognises that action, encodes each
 * TrackingEvent into a row, then tries an unforced send. register dispatches a device description,
 * while activate and deactivate dispatch events of type 2 and 3. When a tracking reply arrives
 * with status 0, the rows it carried are deleted by identifier.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import app.database.AppState;
import app.database.DatabaseHelper;
import app.fitness.codes.WorkoutCodes;
import app.core.Action;
import app.model.ObservableList;
import app.training.AppConfig;
import app.training.EventDispatcher;
import app.training.TrackingEvent;
import app.util.Strings;

import de.belrilia.android.MainActivity;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestTracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class TrackingReporter extends BaseHandler {
    /**
     * A fresh id for each reporter instance, stored in every row it writes. sendTrackings groups
     * rows into sessions by this id plus the user token.
     */
    public final String sessionId;

    public TrackingReporter(MainController contextHolder, AppState appModel, DatabaseHelper database, Context context) {
        super(contextHolder, appModel, database, context);
        this.sessionId = BaseHandler.generateUuid();
        EventDispatcher dispatcher = EventDispatcher.INSTANCE;
        // confirmChange compares against this exact Action instance, by identity.
        dispatcher.trackingAction = new Action(this, dispatcher);
    }

    @Override
    public final void register() {
        super.register();
        Context context = this.context;
        String versionName = null;
        try {
            // A failed lookup is swallowed and leaves versionName null, and confirmChange then
            // leaves that value out of the row's data.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        String str = Build.MANUFACTURER;
        String str2 = Build.MODEL;
        DisplayMetrics metrics = new DisplayMetrics();
        MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        TrackingEvent trackingEvent = new TrackingEvent(1);
        trackingEvent.put("Android", "1");
        trackingEvent.put(Build.VERSION.RELEASE, "2");
        trackingEvent.put(WorkoutCodes.deviceTypeName(AppConfig.formFactor), "3");
        // Prefixes the manufacturer unless the model already starts with it: maker M with model Z9
        // gives "M Z9", while model "M Z9" stays as it is.
        trackingEvent.put(!str2.startsWith(str) ? str + ' ' + str2 : str2, "4");
        Locale locale = Locale.US;
        // Screen size in pixels, width first, e.g. "1080:2340".
        trackingEvent.put(metrics.widthPixels + ":" + metrics.heightPixels, "6");
        trackingEvent.put(versionName, "7");
        trackingEvent.put(Strings.get(R.string.language_code), "8");
        trackingEvent.put(TimeZone.getDefault().getID(), "9");
        EventDispatcher.dispatch(trackingEvent);
    }

    @Override
    public final void onRequestSuccess(ObservableList observableList, Object obj) {
        onRequestSuccess(observableList, (RequestBase) obj);
    }

    @Override
    public final void onRequestSuccess(ObservableList observableList, RequestBase requestBase) {
        // Only replies in the app model's responses list are handled. The tracking request is
        // removed whatever its status, but rows are deleted only on status 0, so other statuses
        // leave them for a later batch.
        if (observableList == this.appModel.responses) {
            if (requestBase instanceof RequestTracking) {
                observableList.remove(requestBase);
                RequestTracking trackings = (RequestTracking) requestBase;
                if (trackings.statusCode == 0) {
                    // All deletions for one reply are committed together, one row per identifier
                    // in entries.
                    this.database.beginTransaction();
                    for (String str : (HashSet<String>) trackings.entries) {
                        DatabaseHelper databaseHelper = this.database;
                        databaseHelper.deleteRows("Trackings", "identifier='" + str + '\'');
                    }
                    this.database.commitTransaction();
                }
            }
        }
    }

    @Override
    public final void checkState() {
        super.checkState();
        // A forced send, so any stored rows go out regardless of the batch threshold.
        sendTrackings(true);
    }

    /**
     * Returns early while inactive, or while a RequestTracking is still queued in requests, so no
     * second batch is added beside one that is still waiting.
     */
    public final void sendTrackings(boolean force) {
        Object obj;
        if (!this.active) {
            return;
        }
        Iterator it = this.appModel.requests.iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                if (((RequestBase) obj) instanceof RequestTracking) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        if ((RequestBase) obj != null) {
            return;
        }
        int countRowsWhere = this.database.countRowsWhere("Trackings", null);
        if (countRowsWhere == 0) {
            return;
        }
        // An unforced call waits for at least 10 rows: with 9 rows it returns, while a forced call
        // sends those 9.
        if (!force && countRowsWhere < 10) {
            return;
        }
        RequestTracking requestTracking = new RequestTracking();
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        Iterator it2 = ((ArrayList<ContentValues>) this.database.queryRows("Trackings", null, null, null)).iterator();
        while (it2.hasNext()) {
            ContentValues contentValues = (ContentValues) it2.next();
            RequestTracking.RequestTrackingAction requestTrackingAction = new RequestTracking.RequestTrackingAction();
            // The identifier goes into entries so that a successful reply can delete exactly these
            // rows.
            requestTracking.entries.add(contentValues.getAsString("identifier"));
            requestTrackingAction.setValue(contentValues.getAsDouble("timestamp"), "1");
            requestTrackingAction.setValue(contentValues.getAsInteger("action"), "2");
            requestTrackingAction.setValue(contentValues.getAsString("data"), "3");
            String asString = contentValues.getAsString("session");
            String asString2 = contentValues.getAsString("user");
            // Session id plus user token form the grouping key, with a null user as an empty
            // string: session s1 without a user gives "s1_", and that session's user field is set
            // to null.
            String str = asString + "_" + (asString2 != null ? asString2 : "");
            if (!hashMap.containsKey(str)) {
                RequestTracking.RequestTrackingSession requestTrackingSession = new RequestTracking.RequestTrackingSession();
                hashMap.put(str, requestTrackingSession);
                requestTrackingSession.setValue(asString, "1");
                requestTrackingSession.setValue(asString2, "2");
            }
            List list = (List) hashMap2.get(str);
            if (list == null) {
                list = new ArrayList();
                hashMap2.put(str, list);
            }
            list.add(requestTrackingAction);
        }
        ArrayList requestTrackingSessions = new ArrayList();
        // Each session gets its action list under "3". HashMap key order decides the order of
        // sessions in the request, so that order isn't fixed.
        Iterator it3 = hashMap.keySet().iterator();
        while (it3.hasNext()) {
            String key = (String) it3.next();
            RequestTracking.RequestTrackingSession requestTrackingSession2 = (RequestTracking.RequestTrackingSession) hashMap.get(key);
            requestTrackingSessions.add(requestTrackingSession2);
            requestTrackingSession2.setValue((List) hashMap2.get(key), "3");
        }
        requestTracking.setValue(requestTrackingSessions, "1");
        // Queues the batch on the app model's request list. The rows stay in the table until a
        // successful reply deletes them.
        this.appModel.requests.add(requestTracking);
    }

    @Override
    public final void deactivate() {
        // active is cleared before event 3 is dispatched, so a sendTrackings call made while
        // handling it returns without sending.
        this.active = false;
        EventDispatcher.dispatch(new TrackingEvent(3));
    }

    @Override
    public final void activate() {
        EventDispatcher.dispatch(new TrackingEvent(2));
        super.activate();
    }

    @Override
    public final boolean confirmChange(Action property, Object value, boolean validateOnly) {
        // Every other property is accepted with true. For the tracking action, anything but a
        // TrackingEvent is refused.
        if (property.owner instanceof EventDispatcher && property == EventDispatcher.INSTANCE.trackingAction) {
            if (!(value instanceof TrackingEvent)) {
                return false;
            }
            // A call with validateOnly true only confirms. The row is written only on a call
            // with false.
            if (validateOnly) {
                return true;
            }
            TrackingEvent trackingEvent = (TrackingEvent) value;
            // Builds key=value pairs joined by "&", skipping null values. Extras a="x&y" and b=2
            // give "a=x%26y&b=2", with pair order following keySet.
            StringBuilder sB = new StringBuilder();
            for (Object key : trackingEvent.extras.keySet()) {
                String str = (String) key;
                Object obj = trackingEvent.extras.get(str);
                if (obj != null) {
                    if (sB.length() > 0) {
                        sB.append("&");
                    }
                    // Escape the pair separators so keys and values can't break the data string
                    sB.append(str == null ? null : str.replace("&", "%26").replace("=", "%3d"));
                    sB.append("=");
                    String text = obj instanceof String ? (String) obj : obj.toString();
                    sB.append(text == null ? null : text.replace("&", "%26").replace("=", "%3d"));
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("identifier", BaseHandler.generateUuid());
            contentValues.put("session", this.sessionId);
            contentValues.put("user", this.appModel.sessionState.token);
            // The event time is stored in seconds with a fraction: 1,500 ms becomes 1.5.
            contentValues.put("timestamp", Double.valueOf(trackingEvent.time.getTime() / 1000.0d));
            contentValues.put("action", Integer.valueOf(trackingEvent.type));
            // The data column is left unset when every extra is null or there are none.
            if (sB.length() > 0) {
                contentValues.put("data", sB.toString());
            }
            DatabaseHelper databaseHelper = this.database;
            databaseHelper.upsert("Trackings", contentValues, null);
            // An unforced send, so rows pile up until 10 are stored unless checkState forces one
            // out sooner.
            sendTrackings(false);
            return true;
        }
        return true;
    }
}
