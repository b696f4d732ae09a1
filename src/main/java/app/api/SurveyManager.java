/*
 * Decides when to offer an in-app survey, shows its steps as dialogs built from the bundled
 * surveys asset, stores each answer in the SurveysResults table and uploads unsynced answers.
 * Events from the app model, its queue and settings containers funnel into maybeShowSurvey, which
 * applies time, counter and visibility gates before calling showSurvey. showSurvey resolves a
 * survey or action in the asset, then either shows a dialog whose buttons are the child actions or
 * opens a link. onDialog records the pressed button, queues uploads through syncSurveyResults and
 * chains into the next action, while onRequestSuccess applies server replies to SurveysVisible and
 * SurveysResults. A stored flag "z" carries an in-app review request from onDialog or
 * onPageChanged to the next activate.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import de.belrilia.android.MainActivity;
import de.belrilia.android.valueObjects.ContainerCoachDayCompleted;
import de.belrilia.android.valueObjects.ContainerList;
import de.belrilia.android.valueObjects.ContainerListText;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.ContainerTestCompleted;
import de.belrilia.android.valueObjects.DialogInput;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestSurveys;
import de.belrilia.android.valueObjects.RequestSurveysResult;
import de.priverix.ftcore.FTResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.Action;
import app.core.ImageSize;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.fitness.codes.WorkoutCodes;
import app.inappreview.InAppReviewManager;
import app.inappreview.ReviewFailure;
import app.inappreview.ReviewRequestTask;
import app.model.Message;
import app.model.Observable;
import app.model.ObservableList;
import app.model.ObservableStack;
import app.model.SettingsStore;
import app.model.TrainingSession;
import app.model.UserState;
import app.model.Version;
import app.review.ReviewFlow;
import app.reviewcodes.ReviewErrors;
import app.services.ConnectorRunnable;
import app.services.PlayLogger;
import app.services.ServiceConnector;
import app.training.AppConfig;
import app.training.PromptAction;
import app.util.Strings;
import app.widget.FramedView;

public final class SurveyManager extends BaseHandler {
    /**
     * Pending delayed show posted by showSurvey; every showSurvey call cancels it and clears the
     * field first, so at most one delayed show is outstanding.
     */
    public Handler handler;
    /**
     * Creation time in milliseconds of the newest answer outside the fixed identifier, refreshed
     * by maybeShowSurvey; null before the first query or while no such answer exists.
     */
    public Long lastCheckTime;
    /**
     * Survey identifiers in asset order; maybeShowSurvey tries them in this order, and showSurvey
     * rejects any identifier not listed here.
     */
    public final ArrayList<String> surveyIds = new ArrayList<>();

    public SurveyManager(MainController contextHolder, AppState appState, DatabaseHelper databaseHelper, Context context) {
        super(contextHolder, appState, databaseHelper, context);
        // The asset is a list of maps; only identifiers are kept here, while showSurvey, onDialog
        // and confirmChange reload the asset to read actions.
        Iterator it = ((List) loadJsonAsset("surveys")).iterator();
        while (it.hasNext()) {
            this.surveyIds.add((String) BaseHandler.getMapValue((Map) it.next(), "identifier", String.class));
        }
    }

    /**
     * Undoes register: the queue's listener list is edited directly, so both removals are needed
     * for model and queue events to stop.
     */
    @Override
    public final void destroy() {
        this.appModel.removeListener(this);
        ArrayList arrayList = this.appModel.queue.listeners;
        if (arrayList.contains(this)) {
            arrayList.remove(this);
        }
        super.destroy();
    }

    /**
     * Subscribes to app model state changes and to queue push and pop; the contains check keeps a
     * second register from adding this twice, which would double every queue callback.
     */
    @Override
    public final void register() {
        super.register();
        this.appModel.addListener(this);
        ArrayList arrayList = this.appModel.queue.listeners;
        if (!arrayList.contains(this)) {
            arrayList.add(this);
        }
    }

    /**
     * Only replies in appModel.responses are handled, and each handled request is removed from
     * that list first so it is not processed again.
     */
    @Override
    public final void onRequestSuccess(ObservableList observableList, RequestBase requestBase) {
        if (observableList == this.appModel.responses) {
            if (requestBase instanceof RequestSurveys) {
                observableList.remove(requestBase);
                FTResponse responseBase = ((RequestSurveys) requestBase).response;
                // A reply without a Visible list leaves SurveysVisible as it was.
                List list = responseBase instanceof RequestSurveys.ResponseSurveys ? (List) ((RequestSurveys.ResponseSurveys) responseBase).getValue("Visible") : null;
                if (list != null) {
                    // Clearing and refilling inside one transaction replaces the visible set as a
                    // whole; an empty list commits an empty table, which stops maybeShowSurvey at
                    // its visibility gate.
                    this.database.beginTransaction();
                    this.database.clearTable("SurveysVisible");
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("identifier", (String) it.next());
                        this.database.upsert("SurveysVisible", contentValues, null);
                    }
                    this.database.commitTransaction();
                    return;
                }
                return;
            }
            if (requestBase instanceof RequestSurveysResult) {
                observableList.remove(requestBase);
                RequestSurveysResult requestSurveysResult = (RequestSurveysResult) requestBase;
                // A nonzero status leaves the row with isSynced false, so the next
                // syncSurveyResults queues it again.
                if (requestSurveysResult.statusCode == 0) {
                    // The comment field carries the survey identifier and answer the row
                    // identifier, as set in syncSurveyResults; answers to the fixed identifier are
                    // deleted once uploaded.
                    if ("8c40b28b-3e2e-4f4b-8d31-fd7546176f50".equals(requestSurveysResult.comment)) {
                        this.database.deleteRows("SurveysResults", "identifier='" + requestSurveysResult.answer + "'");
                        return;
                    }
                    // Other answers stay in the table marked synced, since maybeShowSurvey still
                    // reads them for its 7-day wait and its finished-survey check.
                    ArrayList queryRows = this.database.queryRows("SurveysResults", WorkoutCodes.appendBoth(new StringBuilder("identifier='"), requestSurveysResult.answer, "'"), null, null);
                    if (queryRows.size() > 0) {
                        ContentValues contentValues2 = (ContentValues) queryRows.get(0);
                        contentValues2.put("isSynced", Boolean.TRUE);
                        this.database.upsert("SurveysResults", contentValues2, WorkoutCodes.appendBoth(new StringBuilder("identifier='"), requestSurveysResult.answer, "'"));
                    }
                    // Passes true so only remaining unsynced rows are queued, without another
                    // RequestSurveys.
                    syncSurveyResults(true);
                }
            }
        }
    }

    /**
     * Untyped bridge for the listener interface; the cast makes any item that is not a RequestBase
     * throw ClassCastException.
     */
    @Override
    public final void onRequestSuccess(ObservableList observableList, Object item) {
        onRequestSuccess(observableList, (RequestBase) item);
    }

    /**
     * Re-runs the survey gates when this callback fires; maybeShowSurvey returns early unless
     * every gate passes, so repeated calls show nothing extra.
     */
    @Override
    public final void onError() {
        maybeShowSurvey();
    }

    @Override
    public final void onFinished() {
        maybeShowSurvey();
    }

    /**
     * With false, the sync also queues a RequestSurveys so the visible set is refreshed each time
     * the state turns active.
     */
    @Override
    public final void onStateActive() {
        syncSurveyResults(false);
    }

    /**
     * Counts completed tests and coach days in override "y"; a missing value counts as 0, so the
     * first call stores "1", and the third call ("2" becomes "3") meets the counter gate outside
     * test builds.
     */
    public final void incrementVisitCount() {
        int intValue;
        String str = (String) this.appModel.cache.overrides.get("y");
        if (str != null) {
            intValue = Integer.parseInt(str);
        } else {
            intValue = 0;
        }
        this.appModel.cache.source.perform(SettingsStore.singleEntry("y", Integer.toString(intValue + 1)), false);
        maybeShowSurvey();
    }

    /**
     * Gates in order: no open dialog, session state 9, at least 8 days since authenticatedOn, 7 days
     * since the newest answer, a counter of at least 3, a nonempty visible set, and a survey with
     * no final answer yet.
     */
    public final void maybeShowSurvey() {
        // Checked first so a survey never replaces an open dialog; onStateChanged calls back here
        // once the dialog is cleared.
        if (this.appModel.dialog != null) {
            return;
        }
        UserState sessionState = this.appModel.sessionState;
        if (sessionState.state != 9) {
            return;
        }
        // 691,200,000 ms = 8 × 86,400,000 ms, i.e. 8 days; test builds skip the wait. A null
        // authenticatedOn always blocks.
        long j = AppConfig.isTest ? 0L : 691200000L;
        if (sessionState.authenticatedOn == null || new Date().getTime() - this.appModel.sessionState.authenticatedOn.getTime() < j) {
            return;
        }
        // 604,800 s × 1000 = 604,800,000 ms, i.e. 7 days between answers; test builds use 10
        // seconds.
        long j2 = (AppConfig.isTest ? 10 : 604800) * 1000L;
        // Fast exit on the cached newest-answer time; when it is null or older than the wait, the
        // table is queried below and the cache replaced.
        if (this.lastCheckTime != null && new Date().getTime() - this.lastCheckTime.longValue() < j2) {
            return;
        }
        // Newest answer first; answers to the fixed identifier are left out, so they never delay
        // the next survey.
        ArrayList queryRows = this.database.queryRows("SurveysResults", "surveyIdentifier != '8c40b28b-3e2e-4f4b-8d31-fd7546176f50'", new String[]{"createdOn"}, "createdOn DESC");
        Long l2 = null;
        if (queryRows.size() > 0) {
            // createdOn is stored as fractional seconds; getAsInteger truncates it, so 12.7
            // becomes 12 and then 12,000 ms.
            l2 = Long.valueOf(((ContentValues) queryRows.get(0)).getAsInteger("createdOn").intValue() * 1000L);
        }
        // Assigned even when null, so an emptied table also clears the cache.
        this.lastCheckTime = l2;
        if (l2 != null && new Date().getTime() - this.lastCheckTime.longValue() < j2) {
            return;
        }
        String str = (String) this.appModel.cache.overrides.get("y");
        // A missing counter counts as 0; at least 3 recorded visits are needed, 1 in test builds.
        if ((str != null ? Integer.parseInt(str) : 0) < (AppConfig.isTest ? 1 : 3)) {
            return;
        }
        ArrayList queryRows2 = this.database.queryRows("SurveysVisible", null, null, null);
        if (queryRows2.size() == 0) {
            return;
        }
        // Identifiers the server last reported as visible.
        HashSet hashSet = new HashSet();
        Iterator it = queryRows2.iterator();
        while (it.hasNext()) {
            hashSet.add(((ContentValues) it.next()).getAsString("identifier"));
        }
        // One "actionTypeId = code" clause per action in the set; the set's iteration order only
        // changes clause order, not the result of the OR.
        ArrayList arrayList = new ArrayList();
        HashSet<PromptAction> hashSet2 = new HashSet<>();
        hashSet2.add(PromptAction.submit);
        hashSet2.add(PromptAction.never);
        hashSet2.add(PromptAction.linkExternal);
        hashSet2.add(PromptAction.linkStore);
        for (PromptAction promptAction : hashSet2) {
            StringBuilder sb = new StringBuilder("actionTypeId = ");
            sb.append(promptAction.code);
            arrayList.add(sb.toString());
        }
        // A survey is skipped when it is not visible or already has an answer of any of those four
        // types; the first remaining one in asset order is shown with a delay, and the loop stops.
        Iterator<String> it2 = this.surveyIds.iterator();
        while (it2.hasNext()) {
            String next = it2.next();
            if (!hashSet.contains(next) || this.database.countRowsWhere("SurveysResults",
                    "surveyIdentifier='" + next + "' AND (" + TextUtils.join(" OR ", arrayList) + ")") > 0) {
                continue;
            }
            showSurvey(next, null, true, false, false);
            return;
        }
    }

    /**
     * Shows the survey named by str or, when str is null, the action with id num; z delays by 5
     * seconds, z2 only checks whether a show is possible, and z3 ignores queue depth. Returns
     * false when a gate fails or nothing in the asset matches, and openLink's result for a store
     * link.
     */
    public final boolean showSurvey(String str, Integer num, boolean z, boolean z2, boolean z3) {
        // Any earlier delayed show is cancelled before the checks, even when this call then fails.
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        AppState appModel = this.appModel;
        if (appModel == null) {
            return false;
        }
        if (appModel.dialog != null) {
            return false;
        }
        if (appModel.sessionState.state != 9) {
            return false;
        }
        if (str == null && num == null) {
            return false;
        }
        // Without z3, a survey requested by identifier waits while more than one page is on the
        // queue; lookups by action id skip this check.
        if (!z3 && str != null && appModel.queue.size() > 1) {
            return false;
        }
        if (str != null && !this.surveyIds.contains(str)) {
            return false;
        }
        // Validation stops here, after the same gates, with nothing shown or scheduled.
        if (z2) {
            return true;
        }
        if (z) {
            Handler handler2 = new Handler();
            this.handler = handler2;
            // The delayed call reaches showSurvey again with all flags false, so every gate,
            // including queue depth, is checked again after 5,000 ms.
            handler2.postDelayed(new TaskRunnable(this, str, num), 5000L);
            return true;
        }
        // Finds the target action: for a survey identifier, that survey's first action without
        // parentId; for an action id, the action with that id in any survey, plus its survey
        // identifier in str2. The first match ends both loops.
        List list = (List) loadJsonAsset("surveys");
        Map map = null;
        String str2 = null;
        for (Map map3 : (List<Map>) list) {
            if (map3.containsKey("actions")) {
                for (Map map4 : (List<Map>) map3.get("actions")) {
                    if (str != null) {
                        if (!str.equals(BaseHandler.getMapValue(map3, "identifier", String.class))
                                || BaseHandler.getMapValue(map4, "parentId", Integer.class) != null) {
                            continue;
                        }
                        str2 = str;
                    } else {
                        if (!((Integer) BaseHandler.getMapValue(map4, "id", Integer.class)).equals(num)) {
                            continue;
                        }
                        str2 = (String) BaseHandler.getMapValue(map3, "identifier", String.class);
                    }
                    map = map4;
                    break;
                }
            }
            if (map != null) {
                break;
            }
        }
        if (map == null) {
            return false;
        }
        // typeId values 1 to 7 select a prompt action; a missing or other typeId stays unknown.
        Integer num2 = (Integer) BaseHandler.getMapValue(map, "typeId", Integer.class);
        PromptAction promptAction = PromptAction.unknown;
        if (num2 != null) {
            switch (num2.intValue()) {
                case 1:
                    promptAction = PromptAction.text;
                    break;
                case 2:
                    promptAction = PromptAction.input;
                    break;
                case 3:
                    promptAction = PromptAction.submit;
                    break;
                case 4:
                    promptAction = PromptAction.cancel;
                    break;
                case 5:
                    promptAction = PromptAction.never;
                    break;
                case 6:
                    promptAction = PromptAction.linkExternal;
                    break;
                case 7:
                    promptAction = PromptAction.linkStore;
                    break;
                default:
                    break;
            }
        }
        // Dispatch uses the enum ordinal: ordinals 1 and 2 build a plain or an input dialog, 3 and
        // 4 return true with no dialog, 6 opens the action's buttonData link, 7 opens the store
        // page for AppConfig.storeIdentifier, and any other ordinal returns false.
        int ordinal = promptAction.ordinal();
        DialogText dialog;
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal == 3) {
                    return true;
                }
                if (ordinal == 4) {
                    return true;
                }
                if (ordinal == 6) {
                    openLink((String) BaseHandler.getMapValue(map, "buttonData", String.class), z2);
                    return true;
                }
                if (ordinal == 7) {
                    return openLink(getStoreUrl(AppConfig.storeIdentifier), z2);
                }
                dialog = null;
            } else {
                dialog = new DialogInput();
            }
        } else {
            dialog = new DialogText();
        }
        if (dialog == null) {
            return false;
        }
        // The action's title fills the dialog subtitle and its text the main title; the tag keeps
        // the survey identifier for onDialog.
        dialog.subtitle = (String) BaseHandler.getMapValue(map, "title", String.class);
        dialog.title = (String) BaseHandler.getMapValue(map, "text", String.class);
        dialog.tag = str2;
        dialog.listener = this;
        // Buttons are the actions of the same survey whose parentId equals this action's id; each
        // Message carries the child's id as payload, which onDialog reads as the pressed action.
        // Highlighting applies only when the stored flag is true.
        for (Map map5 : (List<Map>) list) {
            if (!((String) BaseHandler.getMapValue(map5, "identifier", String.class)).equals(str2)) {
                continue;
            }
            if (map5.containsKey("actions")) {
                ArrayList arrayList = new ArrayList();
                for (Map map6 : (List<Map>) map5.get("actions")) {
                    if (((Integer) BaseHandler.getMapValue(map, "id", Integer.class)).equals(BaseHandler.getMapValue(map6, "parentId", Integer.class))) {
                        arrayList.add(new Message((String) BaseHandler.getMapValue(map6, "buttonText", String.class), Boolean.TRUE.equals(BaseHandler.getMapValue(map6, "buttonIsHighlighted", Boolean.class)), BaseHandler.getMapValue(map6, "id", Integer.class)));
                    }
                }
                // A survey without an actions list leaves messages unset.
                dialog.messages = (Message[]) arrayList.toArray(new Message[0]);
            }
            break;
        }
        // Setting the dialog triggers onStateChanged, whose maybeShowSurvey call returns at once
        // because a dialog is now open.
        this.appModel.setDialog(dialog);
        return true;
    }

    /**
     * Queues one RequestSurveysResult per row with isSynced 0, and with z false also a
     * RequestSurveys to refresh the visible set; onRequestSuccess marks or deletes rows as replies
     * arrive.
     */
    public final void syncSurveyResults(boolean z) {
        // Skip while a survey request is still queued
        for (Object next : this.appModel.requests) {
            if (!(next instanceof RequestSurveys) && !(next instanceof RequestSurveysResult)) {
                continue;
            }
            return;
        }
        Iterator it2 = this.database.queryRows("SurveysResults", "isSynced=0", null, null).iterator();
        while (it2.hasNext()) {
            ContentValues contentValues = (ContentValues) it2.next();
            RequestSurveysResult requestSurveysResult = new RequestSurveysResult();
            // answer and comment keep the row and survey identifiers on the request so
            // onRequestSuccess can find the row again.
            requestSurveysResult.answer = contentValues.getAsString("identifier");
            requestSurveysResult.comment = contentValues.getAsString("surveyIdentifier");
            requestSurveysResult.setValue(requestSurveysResult.answer, "Identifier");
            requestSurveysResult.setValue(requestSurveysResult.comment, "SurveyIdentifier");
            requestSurveysResult.setValue(contentValues.getAsDouble("createdOn"), "CreatedOn");
            requestSurveysResult.setValue(contentValues.getAsInteger("actionId"), "ActionId");
            requestSurveysResult.setValue(contentValues.getAsString("text"), "Text");
            this.appModel.requests.add(requestSurveysResult);
        }
        if (z) {
            return;
        }
        this.appModel.requests.add(new RequestSurveys());
    }

    /**
     * Checks for a survey first, then consumes the review flag "z", clearing it before the review
     * starts so one setting of the flag gives at most one review request.
     */
    @Override
    public final void activate() {
        super.activate();
        maybeShowSurvey();
        if ("1".equals(this.appModel.cache.overrides.get("z"))) {
            this.appModel.cache.source.perform(SettingsStore.singleEntry("z", null), false);
            Context baseContext = this.context;
            Context applicationContext = baseContext.getApplicationContext();
            // The application context is preferred; the given context is used only when that
            // returns null.
            Context reviewContext = applicationContext != null ? applicationContext : baseContext;
            ReviewFlow reviewFlow = new ReviewFlow(new InAppReviewManager(reviewContext));
            InAppReviewManager manager = (InAppReviewManager) reviewFlow.manager;
            Object[] logArgs = {manager.name};
            PlayLogger logger = InAppReviewManager.logger;
            logger.info("requestInAppReview (%s)", logArgs);
            ServiceConnector connector = manager.connector;
            Task task;
            // Without a Play Store connection the outcome is a task already failed with status -1
            // and the message ReviewErrors holds for -1, or an empty one.
            if (connector == null) {
                Object[] errorArgs = new Object[0];
                if (Log.isLoggable("PlayCore", 6)) {
                    Log.e("PlayCore",
                            PlayLogger.format(logger.prefix, "Play Store app is either not installed or not the official version", errorArgs));
                }
                Locale locale = Locale.getDefault();
                Integer errorCode = -1;
                HashMap messages = ReviewErrors.messages;
                Integer lookupCode = -1;
                String message = String.format(locale, "Review Error(%d): %s", errorCode,
                        !messages.containsKey(lookupCode) ? ""
                        : (String) messages.get(lookupCode)
                        + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                        + (String) ReviewErrors.anchors.get(lookupCode) + ")");
                Status status = new Status(-1, message, null);
                task = Tasks.forException(new ReviewFailure(status));
            } else {
                // Otherwise the request is posted to the connector's handler and the task
                // completes through the shared TaskCompletionSource.
                TaskCompletionSource source = new TaskCompletionSource();
                ReviewRequestTask requestTask = new ReviewRequestTask(manager, source, source);
                ConnectorRunnable runnable = new ConnectorRunnable(connector, source, source, requestTask);
                connector.handler().post(runnable);
                task = source.getTask();
            }
            // Both paths end in the same CompletionListener, which receives the ReviewFlow.
            task.addOnCompleteListener(new CompletionListener(this, 0, reviewFlow));
        }
    }

    /**
     * Sets the review flag when the minor version differs from the previous one and some stored
     * answer has actionId 6; the first call, with no previous version, sets nothing.
     */
    @Override
    public final void onPageChanged(Version previous, Version current) {
        if (previous == null) {
            return;
        }
        if (this.database.countRowsWhere("SurveysResults", "actionId=6") > 0 && previous.minor != current.minor) {
            this.appModel.cache.source.perform(SettingsStore.singleEntry("z", "1"), false);
        }
    }

    /**
     * Each push re-runs the gates, since the queue depth checked by showSurvey may have changed.
     */
    @Override
    public final void onPush(ObservableStack stack, Object item) {
        TrainingSession session = (TrainingSession) item;
        maybeShowSurvey();
    }

    /**
     * Releases the Actions that onItemChanged attached to a settings container.
     */
    @Override
    public final void onItemUpdated(TrainingSession session, boolean z) {
        if (session instanceof ContainerSettings) {
            ContainerSettings containerSettings = (ContainerSettings) session;
            BaseHandler.release(containerSettings.surveyAction);
            BaseHandler.release(containerSettings.surveyListAction);
        }
    }

    /**
     * Each pop re-runs the gates, since the queue depth checked by showSurvey may have changed.
     */
    @Override
    public final void onPop(ObservableStack stack, Object item) {
        TrainingSession session = (TrainingSession) item;
        maybeShowSurvey();
    }

    /**
     * Attaches the survey Action to each settings container; the survey list Action and survey
     * count are added only in test builds, and confirmChange tells the two Actions apart by
     * identity.
     */
    @Override
    public final void onItemChanged(TrainingSession session, boolean z) {
        if (session instanceof ContainerSettings) {
            ContainerSettings containerSettings = (ContainerSettings) session;
            containerSettings.surveyAction = new Action(this, session);
            if (AppConfig.isTest) {
                containerSettings.surveyListAction = new Action(this, session);
                containerSettings.surveyCount = this.surveyIds.size();
            }
        }
    }

    /**
     * List entries with the survey-list tag are handled here: when z is false the survey in
     * payload is shown at once, ignoring queue depth, and true is returned. Other items return z
     * unchanged.
     */
    @Override
    public final boolean shouldProceed(TrainingSession session, Object value, boolean z) {
        if ((session instanceof ContainerListText) && "61e69d17-48a5-4e73-865f-3a364aab081c".equals(session.tag)) {
            if (!z) {
                showSurvey((String) session.payload, null, false, false, true);
            }
            return true;
        }
        return z;
    }

    /**
     * Selecting a completed test or coach day with z false raises the visit counter and re-checks
     * the gates.
     */
    @Override
    public final void onItemSelected(TrainingSession session, boolean z) {
        if (!z) {
            if (session instanceof ContainerTestCompleted) {
                incrementVisitCount();
            } else if (session instanceof ContainerCoachDayCompleted) {
                incrementVisitCount();
            }
        }
    }

    /**
     * Clearing the dialog gives the next eligible survey a chance; onDialog detaches this listener
     * while clearing its own dialog, so that clear starts no new survey.
     */
    @Override
    public final void onStateChanged(Observable source, String str, Object oldValue, Object newValue) {
        super.onStateChanged(source, str, oldValue, newValue);
        if (source == this.appModel && str.equals("dialog")) {
            maybeShowSurvey();
        }
    }

    @Override
    public final void onDialog(DialogText dialog, Message message) {
        // Removing the listener around setDialog(null) keeps onStateChanged from running
        // maybeShowSurvey before the answer is saved and the follow-up action shown.
        if (this.appModel.dialog == dialog) {
            this.appModel.removeListener(this);
            this.appModel.setDialog(null);
            this.appModel.addListener(this);
        }
        String str = (String) dialog.tag;
        Integer num = (Integer) message.payload;
        // typeId of the pressed action, searched across all surveys; stays 0 when no action has
        // that id, and is stored as actionTypeId, which maybeShowSurvey's finished-survey check
        // reads.
        int num2 = 0;
        for (Map map : (List<Map>) loadJsonAsset("surveys")) {
            if (map.containsKey("actions")) {
                for (Map map2 : (List<Map>) map.get("actions")) {
                    if (num.equals(BaseHandler.getMapValue(map2, "id", Integer.class))) {
                        num2 = (Integer) BaseHandler.getMapValue(map2, "typeId", Integer.class);
                        break;
                    }
                }
            }
            if (num2 != 0) {
                break;
            }
        }
        String str2 = null;
        // Only input dialogs contribute text; other answers store null, except for the fixed
        // identifier below.
        if (dialog instanceof DialogInput) {
            str2 = ((DialogInput) dialog).value;
        }
        // For the fixed identifier the text gets system name, OS release and a device line
        // appended; a null input becomes empty first.
        if (str.equals("8c40b28b-3e2e-4f4b-8d31-fd7546176f50")) {
            if (str2 == null) {
                str2 = "";
            }
            String str3 = str2.concat("\n\nSystem name:\nAndroid") + "\n\nSystem version:\n" + Build.VERSION.RELEASE;
            String str4 = Build.MANUFACTURER;
            String str5 = Build.MODEL;
            FramedView framedView = MainActivity.instance.webContent;
            ImageSize size;
            if (framedView != null) {
                size = framedView.getBounds().toSize();
            } else {
                size = new ImageSize(0, 0);
            }
            StringBuilder sb = new StringBuilder();
            sb.append(str3);
            sb.append("\n\nDevice model:\n");
            // The device line holds form factor, maker and model, and content width:height. The
            // maker is added only when the model does not start with it: maker A with model B1
            // gives "A B1", while model "A B1" stays "A B1". Without webContent the size is 0:0.
            sb.append(String.format(Locale.getDefault(), "%s %s %d:%d", WorkoutCodes.deviceTypeName(AppConfig.formFactor),
                    !str5.startsWith(str4) ? str4 + " " + str5 : str5, Integer.valueOf(size.width), Integer.valueOf(size.height)));
            str2 = sb.toString();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("identifier", BaseHandler.generateUuid());
        // Seconds since the epoch as a double; maybeShowSurvey truncates it back to whole seconds
        // when reading.
        contentValues.put("createdOn", Double.valueOf(new Date().getTime() / 1000.0d));
        contentValues.put("surveyIdentifier", str);
        contentValues.put("actionId", num);
        contentValues.put("actionTypeId", Integer.valueOf(num2));
        contentValues.put("text", str2);
        contentValues.put("isSynced", Boolean.FALSE);
        this.database.upsert("SurveysResults", contentValues, null);
        // true queues only unsynced answers, this one included, without a RequestSurveys.
        syncSurveyResults(true);
        // Shows the pressed action itself, forced past the queue-depth gate, so its type decides
        // whether a further dialog, a link or nothing follows.
        showSurvey(null, num, false, false, true);
        // Pressed action id 6 sets the review flag that activate consumes.
        if (num.intValue() == 6) {
            this.appModel.cache.source.perform(SettingsStore.singleEntry("z", "1"), false);
        }
    }

    /**
     * validateOnly goes to showSurvey as z2, so the settings entry reports whether the fixed
     * survey could show now without showing it. Actions of other owners return true.
     */
    @Override
    public final boolean confirmChange(Action action, Object value, boolean validateOnly) {
        Object obj = action.owner;
        if (obj instanceof ContainerSettings) {
            ContainerSettings containerSettings = (ContainerSettings) obj;
            if (action == containerSettings.surveyAction) {
                return showSurvey("8c40b28b-3e2e-4f4b-8d31-fd7546176f50", null, false, validateOnly, true);
            }
            // Returns false only when no survey is bundled; otherwise true, with the list built
            // only when not validating.
            if (action == containerSettings.surveyListAction) {
                if (this.surveyIds.isEmpty()) {
                    return false;
                }
                if (!validateOnly) {
                    ArrayList arrayList = new ArrayList();
                    for (Map map : (List<Map>) loadJsonAsset("surveys")) {
                        if (!map.containsKey("actions")) {
                            continue;
                        }
                        for (Map map2 : (List<Map>) map.get("actions")) {
                            // One entry per survey from its first action without parentId, titled
                            // "???" when that action has no title; the break stops after it, and
                            // surveys without such an action get no entry.
                            if (BaseHandler.getMapValue(map2, "parentId", Integer.class) == null) {
                                String str = (String) BaseHandler.getMapValue(map2, "title", String.class);
                                ContainerListText listText = new ContainerListText();
                                arrayList.add(listText);
                                if (str == null) {
                                    str = "???";
                                }
                                listText.text = str;
                                // This tag routes a later selection to shouldProceed, and the
                                // payload names the survey to show.
                                listText.tag = "61e69d17-48a5-4e73-865f-3a364aab081c";
                                listText.payload = BaseHandler.getMapValue(map, "identifier", String.class);
                                break;
                            }
                        }
                    }
                    ContainerList containerList = new ContainerList();
                    containerList.title = "Available surveys";
                    containerList.setContainers(arrayList);
                    ObservableStack stack = this.appModel.queue;
                    // Handlers see the new list before it is pushed onto the queue.
                    notifyHandlers(containerList);
                    stack.push(containerList);
                }
            }
        }
        return true;
    }
}
