/*
 * Drives the coach feature: it turns the local coach tables into screen containers, answers the
 * actions those screens raise, and keeps the tables in step with the server. The constructor loads
 * goal, focus, frequency and module catalogs from the coach asset. onItemChanged fills each
 * container and gives it Actions owned by this handler, confirmChange handles those Actions by
 * pushing screens onto appModel.queue, writing rows or opening dialogs, and onItemUpdated releases
 * them again. queueSyncRequests adds result, rating and coach requests to appModel.requests, and
 * onRequestSuccess stores their replies. Small choices persist in the cache under one-character
 * keys.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import app.core.Action;
import app.util.Strings;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.fitness.codes.WorkoutCodes;
import app.media.ImageDecoder;
import app.model.ComparableKey;
import app.model.DatedCount;
import app.model.Emphasis;
import app.model.IntBox;
import app.model.IntHolder;
import app.model.Message;
import app.model.ObservableList;
import app.model.ObservableStack;
import app.model.OptionalCount;
import app.model.Preferences;
import app.model.FocusType;
import app.model.FrequencyType;
import app.model.GoalType;
import model.CoachItem;
import model.CoachRestriction;
import app.model.Section;
import app.model.Seconds;
import app.model.SettingsStore;
import app.model.Snapshot;
import app.model.TrainingSession;
import app.model.Version;
import app.training.AudioFocusMode;
import app.training.DayKind;
import app.training.Exercise;
import app.training.MeasureUnit;
import app.training.ProgressPeriod;
import app.training.TrainingTypes;
import app.training.UnitFormatter;
import app.training.UnitSystem;
import app.util.TextFormatter;
import app.util.ExerciseUtils;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerCoach;
import de.belrilia.android.valueObjects.ContainerCoachCompleted;
import de.belrilia.android.valueObjects.ContainerCoachDayBase;
import de.belrilia.android.valueObjects.ContainerCoachDayCompleted;
import de.belrilia.android.valueObjects.ContainerCoachDayTrainings;
import de.belrilia.android.valueObjects.ContainerCoachExercise;
import de.belrilia.android.valueObjects.ContainerCoachInfo;
import de.belrilia.android.valueObjects.ContainerCoachPurchased;
import de.belrilia.android.valueObjects.ContainerCoachStatistics;
import de.belrilia.android.valueObjects.ContainerCoachTeaser;
import de.belrilia.android.valueObjects.ContainerCoachTrainingBase;
import de.belrilia.android.valueObjects.ContainerCoachTrainingInfo;
import de.belrilia.android.valueObjects.ContainerCoachTrainingResult;
import de.belrilia.android.valueObjects.ContainerCoachTrainingRun;
import de.belrilia.android.valueObjects.ContainerCoachWeekBase;
import de.belrilia.android.valueObjects.ContainerCoachWeekCompleted;
import de.belrilia.android.valueObjects.ContainerCoachWeekDays;
import de.belrilia.android.valueObjects.ContainerCoachWizardBase;
import de.belrilia.android.valueObjects.ContainerCoachWizardBlacklist;
import de.belrilia.android.valueObjects.ContainerCoachWizardConfirm;
import de.belrilia.android.valueObjects.ContainerCoachWizardConflicts;
import de.belrilia.android.valueObjects.ContainerCoachWizardFocus;
import de.belrilia.android.valueObjects.ContainerCoachWizardFrequency;
import de.belrilia.android.valueObjects.ContainerCoachWizardGoal;
import de.belrilia.android.valueObjects.ContainerCoachWizardItems;
import de.belrilia.android.valueObjects.ContainerCoachWizardProfile;
import de.belrilia.android.valueObjects.ContainerCoachWizardRestrictions;
import de.belrilia.android.valueObjects.ContainerExercise;
import de.belrilia.android.valueObjects.ContainerProduct;
import de.belrilia.android.valueObjects.ContainerSettingsSubscription;
import de.belrilia.android.valueObjects.ContainerTest;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.Navigation;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestCoach;
import de.belrilia.android.valueObjects.RequestCoachCreate;
import de.belrilia.android.valueObjects.RequestCoachRatings;
import de.belrilia.android.valueObjects.RequestCoachResults;
import de.belrilia.android.valueObjects.Statistics;
import de.priverix.ftcore.FTResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Each Action made here is built with this handler and its owning container, so confirmChange can
 * find the container through action.owner and compare the action against that container's action
 * fields to pick a branch.
 */
public final class CoachPresenter extends BaseHandler
{
    /**
     * Goal ids in asset order. The goal wizard step builds its options from this list and looks
     * each title up in goalTitles by the same id.
     */
    public final ArrayList goalIds;
    public final HashMap goalTitles;
    /**
     * Focus ids in asset order, read the same way as the goals by the focus wizard step, with
     * titles in focusTitles.
     */
    public final ArrayList focusIds;
    public final HashMap focusTitles;
    /**
     * Frequency ids in asset order for the frequency wizard step; the info screen shows the stored
     * frequency number itself, not its title.
     */
    public final ArrayList frequencyIds;
    public final HashMap frequencyTitles;
    /**
     * Module texts are keyed by module id, which is what WorkoutCodes.unmapTypeCode returns for a
     * container's sets value. Key -1 holds the warm-up texts taken from string resources.
     */
    public final HashMap moduleTitles;
    public final HashMap moduleTextsShort;
    public final HashMap moduleTextsLong;
    /**
     * The handler's database under the name the coach queries use.
     */
    private final DatabaseHelper LocalStore = this.database;

    /**
     * All catalog fields are filled here once; no other method in the class writes to them, so
     * they stay fixed for the handler's life.
     */
    public CoachPresenter(final MainController contextHolder, final AppState appModel, final DatabaseHelper database, final Context applicationContext)
    {
        super(contextHolder, appModel, database, applicationContext);

        this.goalIds = new ArrayList();
        this.goalTitles = new HashMap();
        this.focusIds = new ArrayList();
        this.focusTitles = new HashMap();
        this.frequencyIds = new ArrayList();
        this.frequencyTitles = new HashMap();
        this.moduleTitles = new HashMap();
        this.moduleTextsShort = new HashMap();
        this.moduleTextsLong = new HashMap();

        // The asset must be a map with lists under goals, foci, frequencies and modules, each
        // element itself a map. A missing list key makes its for loop throw a NullPointerException
        // when it unboxes the null list.
        final Map coach = (Map) this.loadJsonAsset("coach");

        for (final Object map1 : (List) coach.get("goals"))
        {
            final Map map = (Map) map1;
            // A duplicate id would be added twice to goalIds while goalTitles keeps only the later
            // title, so the goal step would list two options with the same title.
            final Integer id = (Integer) BaseHandler.getMapValue(map, "id", Integer.class);
            this.goalIds.add(id);
            this.goalTitles.put(id, (String) BaseHandler.getMapValue(map, "title", String.class));
        }

        for (final Object map1 : (List) coach.get("foci"))
        {
            final Map map = (Map) map1;
            final Integer id = (Integer) BaseHandler.getMapValue(map, "id", Integer.class);
            this.focusIds.add(id);
            this.focusTitles.put(id, (String) BaseHandler.getMapValue(map, "title", String.class));
        }

        for (final Object map1 : (List) coach.get("frequencies"))
        {
            final Map map = (Map) map1;
            final Integer id = (Integer) BaseHandler.getMapValue(map, "id", Integer.class);
            this.frequencyIds.add(id);
            this.frequencyTitles.put(id, (String) BaseHandler.getMapValue(map, "title", String.class));
        }

        // Modules have no id list because they are only looked up by id to title trainings and to
        // fill info texts, never offered as choices.
        for (final Object map1 : (List) coach.get("modules"))
        {
            final Map map = (Map) map1;
            final Integer id = (Integer) BaseHandler.getMapValue(map, "id", Integer.class);
            this.moduleTitles.put(id, (String) BaseHandler.getMapValue(map, "title", String.class));
            this.moduleTextsShort.put(id, (String) BaseHandler.getMapValue(map, "textShort", String.class));
            this.moduleTextsLong.put(id, (String) BaseHandler.getMapValue(map, "textLong", String.class));
        }

        // These puts run after the asset loop, so the warm-up texts replace any asset module that
        // happens to use id -1.
        this.moduleTitles.put(-1, Strings.get(R.string.coach_module_warmup_title));
        this.moduleTextsShort.put(-1, Strings.get(R.string.coach_module_warmup_text_short));
        this.moduleTextsLong.put(-1, Strings.get(R.string.coach_module_warmup_text_long));
    }

    @Override
    public final ArrayList buildFilterList(final Preferences preferences)
    {
        // Both a disabled preference and a missing subscription return null rather than an empty
        // list, so callers must handle null.
        if (!preferences.enabled)
        {
            return null;
        }

        if (this.hasActiveSubscription())
        {
            // The entry time is derived from the start of today with two fixed shiftDate offsets,
            // so the same single entry is produced on every call that day.
            final Date date = TextFormatter.shiftDate(TextFormatter.shiftDate(TextFormatter.truncateDate(new Date()), 5, 4), 11, 18);
            final Snapshot snapshot = new Snapshot();
            snapshot.takenAt = date;
            snapshot.label = Strings.get(R.string.notification_coach_training);
            final ArrayList arrayList = new ArrayList();
            arrayList.add(snapshot);
            return arrayList;
        }

        return null;
    }

    /**
     * Replies are handled only when they belong to the shared response list, and each handled
     * request is removed from it before its data is used. A create reply that lists conflicts ends
     * after pushing a conflicts step; any other create reply continues to the RequestCoach check
     * below, so its plan data is stored the same way as a plain coach download.
     */
    @Override
    public final void onRequestSuccess(final ObservableList responses, final RequestBase request)
    {
        if (responses != this.appModel.responses)
        {
            return;
        }

        if (request instanceof RequestCoachCreate)
        {
            responses.remove(request);
            final FTResponse fResponse = ((RequestCoachCreate) request).response;

            if (fResponse instanceof RequestCoachCreate.ResponseCoachCreate)
            {
                final RequestCoachCreate.ResponseCoachCreate response = (RequestCoachCreate.ResponseCoachCreate) fResponse;
                // The server names the conflicting item and restriction indexes; either list may
                // be absent. Null lists are replaced by empty ones so the checks below need no
                // null tests.
                List conflictedItems = (List) response.getValue("ConflictedItems");
                List conflictedRestrictions = (List) response.getValue("ConflictedRestrictions");

                if (conflictedItems == null)
                {
                    conflictedItems = new ArrayList();
                }

                if (conflictedRestrictions == null)
                {
                    conflictedRestrictions = new ArrayList();
                }

                if (!conflictedItems.isEmpty() || !conflictedRestrictions.isEmpty())
                {
                    responses.remove(request);
                    // The step that sent the create request is expected on top of the queue. The
                    // conflicts step copies its four flags, so the next request built from the
                    // conflicts step asks for the same kind of creation.
                    final ContainerCoachWizardConfirm confirm = (ContainerCoachWizardConfirm) this.appModel.queue.peek();
                    final ContainerCoachWizardConflicts conflict = new ContainerCoachWizardConflicts(confirm.showsHeader, confirm.showsFooter, confirm.allowsSkip, confirm.allowsNext);
                    conflict.conflictCount = 2;
                    conflict.conflicts = new ArrayList();
                    conflict.resolutions = new ArrayList();
                    conflict.warnings = new ArrayList();
                    conflict.suggestions = new ArrayList();
                    conflict.conflictCount = 3;

                    // When the reply names a conflicted module, its mapped code replaces the
                    // conflict count, except that a mapped code of 2 leaves the count as it was.
                    if (response.getInteger("ConflictedModule") != null)
                    {
                        final int n = WorkoutCodes.mapTypeToCode(response.getInteger("ConflictedModule"));

                        if (n != 2)
                        {
                            conflict.conflictCount = n;
                        }
                    }

                    if (conflictedItems.size() > 0)
                    {
                        // Only the first items step found in the queue is searched. A conflict
                        // entry is the CoachItem shown there, not a new record.
                        final Iterator iterator = this.appModel.queue.iterator();

                        while (iterator.hasNext())
                        {
                            final Object trainingSession = iterator.next();

                            if (trainingSession instanceof ContainerCoachWizardItems)
                            {
                                for (final Object entry : ((ContainerCoachWizardItems) trainingSession).availableItems)
                                {
                                    final CoachItem item = (CoachItem) entry;

                                    // JSON numbers arrive as Double, so the int index is widened
                                    // before contains. For example item index 12 matches the reply
                                    // value 12.0, while an Integer 12 would never equal it.
                                    if (conflictedItems.contains(Integer.valueOf(item.index).doubleValue()))
                                    {
                                        conflict.conflicts.add(item);
                                    }
                                }

                                break;
                            }
                        }
                    }

                    if (conflictedRestrictions.size() > 0)
                    {
                        // Restrictions are matched the same way against the first restrictions
                        // step found in the queue, and the matches go to warnings rather than
                        // conflicts.
                        final Iterator iterator = this.appModel.queue.iterator();

                        while (iterator.hasNext())
                        {
                            final Object trainingSession2 = iterator.next();

                            if (trainingSession2 instanceof ContainerCoachWizardRestrictions)
                            {
                                for (final Object entry : ((ContainerCoachWizardRestrictions) trainingSession2).restrictions)
                                {
                                    final CoachRestriction restriction = (CoachRestriction) entry;

                                    if (conflictedRestrictions.contains(Integer.valueOf(restriction.index).doubleValue()))
                                    {
                                        conflict.warnings.add(restriction);
                                    }
                                }

                                break;
                            }
                        }
                    }

                    // The conflicts step is notified before it is pushed and sits above the
                    // confirm step, so backing out of it returns to the confirm screen.
                    this.notifyHandlers(conflict);
                    this.appModel.queue.push(conflict);
                    return;
                }
            }
        }

        if (request instanceof RequestCoach)
        {
            responses.remove(request);
            final RequestCoach requestCoach = (RequestCoach) request;
            final FTResponse fResponse2 = requestCoach.response;

            if (fResponse2 instanceof RequestCoach.ResponseCoach)
            {
                final RequestCoach.ResponseCoach responseCoach = (RequestCoach.ResponseCoach) fResponse2;
                // Every write of this reply happens between beginTransaction and the
                // commitTransaction after the results bests, so the plan tables are replaced
                // inside one transaction.
                LocalStore.beginTransaction();

                // A reply with an Id replaces the whole plan: every plan table is cleared and
                // refilled from the reply. Only synced ratings are deleted, so ratings still
                // waiting to be sent keep their rows and are sent later by queueSyncRequests.
                if (responseCoach.getInteger("Id") != null)
                {
                    LocalStore.clearTable("Coach");
                    LocalStore.clearTable("CoachItems");
                    LocalStore.clearTable("CoachRestrictions");
                    LocalStore.clearTable("CoachTrainings");
                    LocalStore.clearTable("CoachTrainingsEmphases");
                    LocalStore.clearTable("CoachExercises");
                    LocalStore.clearTable("CoachWarmups");
                    LocalStore.deleteRows("CoachRatings", "isSynced=1");

                    if (responseCoach.getInteger("Id") != null || responseCoach.getDouble("ExpiresOn") != null)
                    {
                        final ContentValues values = new ContentValues();
                        values.put("expiresOn", responseCoach.getDouble("ExpiresOn"));
                        // An Id of 0 is stored as a null id. The wizard reads such a row as a
                        // coach without id and then preselects effectiveness items and every
                        // restriction except code 13, and shouldProceed's id IS NOT NULL check
                        // does not count it.
                        values.put("id", (responseCoach.getInteger("Id").intValue() == 0) ? null : responseCoach.getInteger("Id"));
                        values.put("createdOn", responseCoach.getDouble("CreatedOn"));
                        values.put("goal", responseCoach.getInteger("Goal"));
                        values.put("focus", responseCoach.getInteger("Focus"));
                        values.put("weekId", responseCoach.getInteger("WeekId"));
                        values.put("weekNumber", responseCoach.getInteger("WeekNumber"));
                        values.put("weekNumberMax", responseCoach.getInteger("WeekNumberMax"));
                        values.put("frequency", responseCoach.getInteger("Frequency"));
                        LocalStore.upsert("Coach", values, null);
                    }

                    if ((List) responseCoach.getValue("Items") != null)
                    {
                        // Item ids come as JSON Doubles and are stored as ints, so 7.0 becomes 7;
                        // any fraction is cut off by intValue.
                        for (final Double n2 : (List<Double>) responseCoach.getValue("Items"))
                        {
                            final ContentValues values2 = new ContentValues();
                            values2.put("id", Integer.valueOf(n2.intValue()));
                            LocalStore.upsert("CoachItems", values2, null);
                        }
                    }

                    if ((List) responseCoach.getValue("Restrictions") != null)
                    {
                        for (final Double n3 : (List<Double>) responseCoach.getValue("Restrictions"))
                        {
                            final ContentValues values3 = new ContentValues();
                            values3.put("id", Integer.valueOf(n3.intValue()));
                            LocalStore.upsert("CoachRestrictions", values3, null);
                        }
                    }

                    if ((List) responseCoach.getValue("Trainings") != null)
                    {
                        // Each training writes its own row, then its emphasis rows and exercise
                        // rows, all keyed by the training Id so onItemChanged can load them again
                        // with trainingId= queries.
                        for (final RequestCoach.ResponseCoachTraining responseCoachTraining : (List<RequestCoach.ResponseCoachTraining>) responseCoach.getValue("Trainings"))
                        {
                            final ContentValues values4 = new ContentValues();
                            values4.put("id", responseCoachTraining.getInteger("Id"));
                            values4.put("day", responseCoachTraining.getInteger("Day"));
                            values4.put("module", responseCoachTraining.getInteger("Module"));
                            values4.put("testId", responseCoachTraining.getInteger("TestId"));
                            values4.put("duration", responseCoachTraining.getInteger("Duration"));
                            values4.put("imageId", responseCoachTraining.getInteger("ImageId"));
                            LocalStore.upsert("CoachTrainings", values4, null);

                            // Emphases are optional per training; a training without the list
                            // simply has no CoachTrainingsEmphases rows.
                            if ((List) responseCoachTraining.getValue("Emphases") != null)
                            {
                                for (final Double n4 : (List<Double>) responseCoachTraining.getValue("Emphases"))
                                {
                                    final ContentValues values5 = new ContentValues();
                                    values5.put("trainingId", responseCoachTraining.getInteger("Id"));
                                    values5.put("emphasis", Integer.valueOf(n4.intValue()));
                                    LocalStore.upsert("CoachTrainingsEmphases", values5, null);
                                }
                            }

                            if ((List) responseCoachTraining.getValue("Exercises") != null)
                            {
                                for (final RequestCoach.ResponseCoachExercise responseCoachExercise : (List<RequestCoach.ResponseCoachExercise>) responseCoachTraining.getValue("Exercises"))
                                {
                                    final ContentValues values6 = new ContentValues();
                                    values6.put("trainingId", responseCoachTraining.getInteger("Id"));
                                    values6.put("id", responseCoachExercise.getInteger("Id"));
                                    values6.put("exerciseId", responseCoachExercise.getInteger("ExerciseId"));
                                    values6.put("emphasis", responseCoachExercise.getInteger("Emphasis"));
                                    values6.put("repeats", responseCoachExercise.getInteger("Repeats"));
                                    values6.put("duration", responseCoachExercise.getInteger("Duration"));
                                    values6.put("distance", responseCoachExercise.getInteger("Distance"));
                                    values6.put("rest", responseCoachExercise.getInteger("Rest"));
                                    LocalStore.upsert("CoachExercises", values6, null);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // A reply without Id only refreshes the expiry. The existing coach row, or an
                    // empty one when there is none, gets the new expiresOn and is written back
                    // after the table is cleared, so the table keeps at most one row.
                    final ArrayList arrayList2 = LocalStore.queryRows("Coach", null, null, null);
                    ContentValues values7;
                    if (arrayList2.size() > 0)
                    {
                        values7 = (ContentValues) arrayList2.get(0);
                    }
                    else
                    {
                        values7 = new ContentValues();
                    }

                    values7.put("expiresOn", responseCoach.getDouble("ExpiresOn"));
                    LocalStore.clearTable("Coach");
                    LocalStore.upsert("Coach", values7, null);
                }

                // States are replaced only when the reply carries the list; a reply without it
                // leaves the stored states untouched.
                if ((List) responseCoach.getValue("TrainingsStates") != null)
                {
                    LocalStore.clearTable("CoachTrainingsStates");

                    for (final RequestCoach.ResponseCoachTrainingState responseCoachTrainingState : (List<RequestCoach.ResponseCoachTrainingState>) responseCoach.getValue("TrainingsStates"))
                    {
                        final ContentValues values8 = new ContentValues();
                        values8.put("trainingId", responseCoachTrainingState.getInteger("TrainingId"));
                        values8.put("createdOn", responseCoachTrainingState.getDouble("CreatedOn"));
                        values8.put("state", responseCoachTrainingState.getInteger("State"));
                        LocalStore.upsert("CoachTrainingsStates", values8, null);
                    }

                    // local changes that are not yet synced win over the server state
                    for (final ContentValues contentValues : (ArrayList<ContentValues>) LocalStore.queryRows("CoachTrainingsStatesChanges", null, null, null))
                    {
                        final ContentValues values10 = new ContentValues();
                        values10.put("trainingId", contentValues.getAsInteger("trainingId"));
                        values10.put("createdOn", contentValues.getAsDouble("createdOn"));
                        values10.put("state", contentValues.getAsInteger("state"));
                        LocalStore.upsert("CoachTrainingsStates", values10, null);
                    }
                }

                // Only synced results are deleted, so local results not yet sent survive. The
                // server list is stored with isSynced set, so queueSyncRequests, which reads
                // isSynced=0, does not send it back.
                if ((List) responseCoach.getValue("Results") != null)
                {
                    LocalStore.deleteRows("CoachResults", "isSynced=1");

                    for (final RequestCoach.ResponseCoachResult responseCoachResult : (List<RequestCoach.ResponseCoachResult>) responseCoach.getValue("Results"))
                    {
                        final ContentValues values11 = new ContentValues();
                        values11.put("trainingId", responseCoachResult.getInteger("TrainingId"));
                        values11.put("trainingModule", responseCoachResult.getInteger("TrainingModule"));
                        values11.put("exerciseId", responseCoachResult.getInteger("ExerciseId"));
                        values11.put("createdOn", responseCoachResult.getDouble("CreatedOn"));
                        values11.put("value", responseCoachResult.getInteger("Value"));
                        values11.put("isSynced", Boolean.TRUE);
                        LocalStore.upsert("CoachResults", values11, null);
                    }
                }

                if ((List) responseCoach.getValue("ResultsBests") != null)
                {
                    for (final RequestCoach.ResponseCoachResult responseCoachResult2 : (List<RequestCoach.ResponseCoachResult>) responseCoach.getValue("ResultsBests"))
                    {
                        final ContentValues values12 = new ContentValues();
                        values12.put("trainingModule", responseCoachResult2.getInteger("TrainingModule"));
                        values12.put("exerciseId", responseCoachResult2.getInteger("ExerciseId"));
                        values12.put("createdOn", responseCoachResult2.getDouble("CreatedOn"));
                        values12.put("value", responseCoachResult2.getInteger("Value"));
                        // The where clause names the row for this module and exercise, so each
                        // pair keeps one best entry that a newer reply replaces.
                        LocalStore.upsert("CoachResultsBests", values12, "trainingModule=" + responseCoachResult2.getInteger("TrainingModule") + " AND exerciseId=" + responseCoachResult2.getInteger("ExerciseId"));
                    }
                }

                LocalStore.commitTransaction();
                // Decides whether the coach flow restarts: always after a create, otherwise when
                // the plan was replaced or the subscription state changed since the request was
                // queued, and in those two cases only while a coach screen is on top.
                boolean b = requestCoach instanceof RequestCoachCreate;

                if (b)
                {
                    // After a create the cache entry "l" is reset to "0"; the restrictions step,
                    // the training result screen and the test-failed dialog read this entry back.
                    this.appModel.cache.source.perform(SettingsStore.singleEntry("l", "0"), false);
                }
                else
                {
                    if (responseCoach.getInteger("Id") != null)
                    {
                        b = true;
                    }
                    else
                    {
                        b = false;
                    }

                    // requestCoach.enabled holds the subscription state taken when the request
                    // was queued in queueSyncRequests.
                    if (!b && requestCoach.enabled != this.hasActiveSubscription())
                    {
                        b = true;
                    }

                    // only restart the coach flow while a coach screen is shown
                    if (b)
                    {
                        final Object trainingSession3 = this.appModel.queue.peek();
                        // The top screen counts as a coach screen when it is one of these eight
                        // container kinds; any other top screen, such as settings, keeps the user
                        // where they are.
                        b = (trainingSession3 instanceof ContainerCoachTeaser || trainingSession3 instanceof ContainerCoachPurchased || trainingSession3 instanceof ContainerCoachWizardBase || trainingSession3 instanceof ContainerCoachInfo || trainingSession3 instanceof ContainerCoachWeekBase || trainingSession3 instanceof ContainerCoachDayBase || trainingSession3 instanceof ContainerCoachTrainingBase || trainingSession3 instanceof ContainerCoachCompleted);
                    }
                }

                if (b)
                {
                    // The whole screen stack is dropped and a fresh ContainerCoach is handed to
                    // navigation; shouldProceed turns a ContainerCoach into the teaser, purchase
                    // or week screen that matches the stored plan and subscription.
                    while (this.appModel.queue.size() > 0)
                    {
                        this.appModel.queue.pop();
                    }

                    final Action navigate = this.appModel.navigation.onStop;
                    final ContainerCoach item = new ContainerCoach();
                    this.notifyHandlers(item);
                    navigate.perform(item, false);
                }
            }
        }
        else if (request instanceof RequestCoachResults)
        {
            responses.remove(request);
            final RequestCoachResults requestCoachResults = (RequestCoachResults) request;

            // Only status 0 is handled. On any other status the request is still removed and the
            // local rows stay unsynced, so the next queueSyncRequests sends them again.
            if (requestCoachResults.statusCode == 0)
            {
                if ((List) requestCoachResults.getValue("States") != null)
                {
                    for (final RequestCoach.ResponseCoachTrainingState responseCoachTrainingState2 : (List<RequestCoach.ResponseCoachTrainingState>) requestCoachResults.getValue("States"))
                    {
                        // The identifier sent with each state change selects the change row to
                        // delete, so changes recorded after this request was built stay pending.
                        LocalStore.deleteRows("CoachTrainingsStatesChanges", "identifier='" + responseCoachTrainingState2.identifier + "'");
                    }
                }

                if ((List) requestCoachResults.getValue("Results") != null)
                {
                    final Iterator iterator12 = ((List) requestCoachResults.getValue("Results")).iterator();

                    while (iterator12.hasNext())
                    {
                        final RequestCoach.ResponseCoachResult responseCoachResult3 = (RequestCoach.ResponseCoachResult) iterator12.next();
                        String s;
                        // A result without exercise needs the IS NULL form, because
                        // exerciseId=NULL matches no row in SQL and the result would never be
                        // marked synced.
                        if (responseCoachResult3.getInteger("ExerciseId") != null)
                        {
                            s = String.format(Locale.US, "trainingId=%1$d AND exerciseId=%2$d", responseCoachResult3.getInteger("TrainingId"), responseCoachResult3.getInteger("ExerciseId"));
                        }
                        else
                        {
                            s = String.format(Locale.US, "trainingId=%1$d AND exerciseId IS NULL", responseCoachResult3.getInteger("TrainingId"));
                        }

                        final ArrayList arrayList3 = LocalStore.queryRows("CoachResults", s, null, null);
                        // The time sent with the result identifies which stored row the server
                        // accepted.
                        final Double sentCreatedOn = responseCoachResult3.getDouble("CreatedOn");

                        // All rows for that training and exercise are removed and written back,
                        // and the row with the sent time is now marked synced.
                        LocalStore.deleteRows("CoachResults", s);
                        for (final ContentValues values13 : (ArrayList<ContentValues>) arrayList3)
                        {
                            // Only the row whose createdOn equals the sent time is marked. For
                            // example rows at 100.0 and 250.0 with a sent time of 250.0 leave the
                            // first row unsynced for the next request.
                            if (sentCreatedOn != null && sentCreatedOn.equals(values13.getAsDouble("createdOn")))
                            {
                                values13.put("isSynced", Boolean.TRUE);
                            }
                            LocalStore.upsert("CoachResults", values13, null);
                        }
                    }

                    // Passing true queues whatever is still unsynced without adding a new coach
                    // download.
                    this.queueSyncRequests(true);
                }
            }
        }
        else if (request instanceof RequestCoachRatings)
        {
            responses.remove(request);
            final RequestCoachRatings requestCoachRatings = (RequestCoachRatings) request;

            if (requestCoachRatings.statusCode == 0)
            {
                if ((List) requestCoachRatings.getValue("Ratings") != null)
                {
                    for (final RequestCoachRatings.ResponseCoachRating responseCoachRating : (List<RequestCoachRatings.ResponseCoachRating>) requestCoachRatings.getValue("Ratings"))
                    {
                        // The rating field of a reply entry carries the local identifier, which is
                        // how the sent row is found; entries without a matching row are ignored.
                        final ArrayList arrayList4 = LocalStore.queryRows("CoachRatings", "identifier='" + responseCoachRating.rating + "'", null, null);
                        if (arrayList4.size() > 0)
                        {
                            final ContentValues values14 = (ContentValues) arrayList4.get(0);
                            values14.put("isSynced", Boolean.TRUE);
                            LocalStore.upsert("CoachRatings", values14, "identifier='" + responseCoachRating.rating + "'");
                        }
                    }
                }

                // Passing true queues any ratings still unsynced without asking for the plan
                // again.
                this.queueSyncRequests(true);
            }
        }
    }

    /**
     * Untyped overload that casts and delegates; an object that is not a RequestBase throws
     * ClassCastException here.
     */
    @Override
    public final void onRequestSuccess(final ObservableList responses, final Object o)
    {
        this.onRequestSuccess(responses, (RequestBase) o);
    }

    /**
     * When the app becomes active, pending states, results and ratings are queued, and a coach
     * download is added unless one is already waiting.
     */
    @Override
    public final void onStateActive()
    {
        this.queueSyncRequests(false);
    }

    /**
     * Builds a finished demo week from the coach_test asset without reading or writing the
     * database. Days are numbered from 1 in asset order, and the week, every day and every
     * training are marked completed, which stops onItemChanged from rebuilding the week from
     * CoachTrainings and makes confirmChange unwind finished runs without storing results.
     */
    public final ContainerCoachWeekDays createTestDays()
    {
        final List list = (List) this.loadJsonAsset("coach_test");
        final ContainerCoachWeekDays week = new ContainerCoachWeekDays();
        this.notifyHandlers(week);
        week.completed = true;
        int n = 0;

        for (final Object map1 : list)
        {
            final Map map = (Map) map1;
            ++n;
            final ContainerCoachDayTrainings dayTrainings = new ContainerCoachDayTrainings();
            this.notifyHandlers(dayTrainings);
            week.days.add(dayTrainings);
            dayTrainings.title = (String) BaseHandler.getMapValue(map, "title", String.class);
            dayTrainings.dayId = n;
            dayTrainings.completed = true;
            dayTrainings.score = (Integer) BaseHandler.getMapValue(map, "score", Integer.class);

            for (final Object map2 : (List) map.get("trainings"))
            {
                final Map map3 = (Map) map2;
                final ContainerCoachTrainingBase trainingInfo = new ContainerCoachTrainingInfo();
                this.notifyHandlers(trainingInfo);
                dayTrainings.items2.add(trainingInfo);
                // The asset module goes through the same mapTypeToCode mapping as stored
                // trainings, so demo trainings compare their sets values exactly like real ones.
                trainingInfo.sets = WorkoutCodes.mapTypeToCode((Integer) BaseHandler.getMapValue(map3, "module", Integer.class));
                trainingInfo.maxDuration = (Integer) BaseHandler.getMapValue(map3, "testId", Integer.class);
                // The test id lands in maxDuration, the field every other part of this class reads
                // as the training's test id.
                trainingInfo.equipment = Seconds.ofMillis((Integer) BaseHandler.getMapValue(map3, "duration", Integer.class));
                trainingInfo.finished = true;

                if (map3.containsKey("exercises"))
                {
                    final HashSet set = new HashSet();

                    for (final Object map4 : (List) map3.get("exercises"))
                    {
                        final Map map5 = (Map) map4;
                        final ContainerCoachExercise exercise = new ContainerCoachExercise();
                        this.notifyHandlers(exercise);
                        trainingInfo.records.add(exercise);
                        exercise.exerciseId = (Integer) BaseHandler.getMapValue(map5, "id", Integer.class);
                        // The negated exercise id serves as session id, so exercise 42 gets
                        // session id -42 and runs can still group records by session id.
                        exercise.sessionId = -exercise.exerciseId.intValue();
                        // Emphasis is optional per exercise; a missing key leaves the exercise
                        // without emphasis, and an unknown key gives null from valuesByKey.
                        exercise.exercise = map5.containsKey("emphasis") ? (Emphasis) this.appModel.valuesByKey.get(BaseHandler.getMapValue(map5, "emphasis", Integer.class)) : null;
                        exercise.exerciseInfo = IntBox.of((Integer) BaseHandler.getMapValue(map5, "repeats", Integer.class));
                        exercise.duration = Seconds.ofMillis((Integer) BaseHandler.getMapValue(map5, "duration", Integer.class));
                        exercise.exerciseUnit = IntHolder.of((Integer) BaseHandler.getMapValue(map5, "distance", Integer.class));
                        exercise.equipment = Seconds.ofMillis((Integer) BaseHandler.getMapValue(map5, "rest", Integer.class));

                        // Emphases are collected once per emphasis id in the order exercises name
                        // them, so exercises with emphases 3, 5, 3 give the training the list 3,
                        // 5.
                        final Emphasis emphasis = exercise.exercise;
                        if (emphasis != null && !set.contains(emphasis.id))
                        {
                            set.add(exercise.exercise.id);
                            trainingInfo.emphases.add(exercise.exercise);
                        }
                    }
                }
            }
        }

        return week;
    }

    /**
     * Builds the warm-up shown before a day's trainings or before a test: ten records alternating
     * an interval exercise, a strength exercise and a rest. n is the day, null for a test warm-up.
     * n2, or the test index of plan info 1 when n2 is null, is the level that pickExercise
     * compares with 6 to allow harder candidates.
     */
    public final ContainerCoachTrainingInfo buildTrainingInfo(final Integer n, final Integer n2)
    {
        final int intValue = (n2 != null) ? n2 : (Integer) this.getPlanInfo(1).testIndex;
        final HashSet hashSet = new HashSet();

        // Blacklisted exercise ids exclude candidates in every pickExercise call below.
        for (final ContentValues values : (ArrayList<ContentValues>) LocalStore.queryRows("ExercisesBlacklists", null, null, null))
        {
            hashSet.add(values.getAsInteger("exerciseId"));
        }

        final Exercise jumpingJack = Exercise.jumpingJack;
        // With a level above 6 one of the four harder interval exercises is picked at random; at 6
        // or below the single candidate jumping jack is returned directly.
        final Exercise intervalBase = this.pickExercise(intValue, new Exercise[] { jumpingJack },
                new Exercise[] { Exercise.montainClimber, jumpingJack, Exercise.sprawl, Exercise.tuckJump }, true,
                hashSet, null);

        final Exercise squat = Exercise.squat;
        final Exercise kneePushup = Exercise.kneePushup;
        final Exercise wallPushup = Exercise.wallPushup;

        // order in which the three strength exercises are used
        Exercise first;
        Exercise second;
        Exercise third;

        // A test warm-up does not filter by the user's items: the push-up pick is used first and
        // third, with squats in between.
        if (n == null)
        {
            first = this.pickExercise(intValue, new Exercise[] { wallPushup }, new Exercise[] { kneePushup }, true, hashSet, null);
            second = squat;
            third = first;
        }
        else
        {
            final HashSet hashSet2 = new HashSet();

            // Day warm-ups keep only exercises whose required items the user has, taken from the
            // CoachItems rows the wizard stored.
            for (final ContentValues values : (ArrayList<ContentValues>) LocalStore.queryRows("CoachItems", null, null, null))
            {
                hashSet2.add(values.getAsInteger("id"));
            }

            final Exercise doorRowing1UG = Exercise.doorRowing1UG;
            final Exercise pushUpLifted = Exercise.pushUpLiftedHands1;
            final Exercise[] picks = new Exercise[3];

            for (int i = 0; i < 3; ++i)
            {
                Exercise[] array;
                Exercise[] array2;

                if (i == 0)
                {
                    array = new Exercise[] { wallPushup, doorRowing1UG, squat };
                    array2 = new Exercise[] { pushUpLifted, kneePushup };
                }
                else if (i == 1)
                {
                    array = new Exercise[] { doorRowing1UG, wallPushup, squat };
                    array2 = new Exercise[] { Exercise.doorRowing2UG, Exercise.tableRowing1, pushUpLifted, kneePushup };
                }
                else
                {
                    array = new Exercise[] { squat };
                    array2 = new Exercise[] { squat, Exercise.sumoSquat, Exercise.lunge };
                }

                // Only the leg pick (i == 2) is random; the first two take the first remaining
                // candidate of their preferred list.
                picks[i] = this.pickExercise(intValue, array, array2, i == 2, hashSet, hashSet2);
            }

            // avoid the same exercise twice in a row
            if (picks[0] == picks[1])
            {
                // Duplicates are split by the leg pick; picks wallPushup, wallPushup, squat become
                // wallPushup, squat, wallPushup.
                first = picks[0];
                second = picks[2];
                third = picks[1];
            }
            else if (picks[1] != picks[2])
            {
                // Different neighbours keep their order, for example wallPushup, doorRowing1UG,
                // squat.
                first = picks[0];
                second = picks[1];
                third = picks[2];
            }
            else
            {
                // When the last two match they are split by the first pick, so doorRowing1UG,
                // squat, squat becomes squat, doorRowing1UG, squat.
                first = picks[1];
                second = picks[0];
                third = picks[2];
            }
        }

        final ContainerCoachTrainingInfo item = new ContainerCoachTrainingInfo();
        this.notifyHandlers(item);
        this.notifyHandlers(item);
        item.day = n;
        // sets 1 marks a warm-up; other methods test getSets() == 1 to keep warm-ups apart from
        // real trainings. equipment holds the 300-second total.
        item.sets = 1;
        item.equipment = Seconds.ofSeconds(300);

        // One interval record and one rest record are created and reused at every interval and
        // rest position, so those list entries are the same objects.
        final ContainerExercise exercise = new ContainerCoachExercise();
        this.notifyHandlers(exercise);
        exercise.exerciseId = intervalBase.code;
        exercise.duration = Seconds.ofSeconds(20);
        exercise.displayState = 3;

        final ContainerCoachExercise exercise2 = new ContainerCoachExercise();
        this.notifyHandlers(exercise2);
        exercise2.duration = Seconds.ofSeconds(5);
        exercise2.displayState = 3;
        // favorite marks a record as a rest; run building drops a trailing favorite record and
        // lets rests take the following exercise's media.
        exercise2.favorite = true;
        exercise2.title = Strings.get(R.string.coach_training_run_rest);

        final ArrayList shuffled = new ArrayList();
        shuffled.add(first);
        shuffled.add(second);
        shuffled.add(third);

        // Positions 0, 3, 6 and 9 hold the interval, positions 1, 4 and 7 the three strength
        // exercises in order, and positions 2, 5 and 8 the rest, giving ten records.
        for (int j = 0; j < 10; ++j)
        {
            final ArrayList records = item.records;

            switch (j)
            {
                case 0:
                case 3:
                case 6:
                case 9:
                    records.add(exercise);
                    break;
                case 1:
                case 4:
                case 7:
                {
                    final ContainerExercise exercise18 = new ContainerCoachExercise();
                    records.add(exercise18);
                    this.notifyHandlers(exercise18);
                    // Taking from the front uses first, second and third in that order, one per
                    // strength position, each with 10 repeats.
                    exercise18.exerciseId = ((Exercise) shuffled.remove(0)).code;
                    exercise18.exerciseInfo = IntBox.of(10);
                    exercise18.displayState = 2;
                    break;
                }
                default:
                    records.add(exercise2);
                    break;
            }
        }

        return item;
    }

    /**
     * Picks one exercise from a preferred list (array2, used only when n is above 6) or else from
     * array. Each list is filtered by required items (set2) and then by the blacklist (set); when
     * a filter would empty every list, the unfiltered lists are appended so the filter is in
     * effect ignored. The first non-empty list wins, and b chooses a random member instead of its
     * first.
     */
    public final Exercise pickExercise(final int n, final Exercise[] array, final Exercise[] array2, final boolean b, final HashSet set, final HashSet set2)
    {
        final ArrayList list = new ArrayList();

        if (n > 6 && array2.length > 0)
        {
            list.add(new ArrayList(Arrays.asList(array2)));
        }

        list.add(Arrays.asList(array));

        // A single one-element list is returned before any filter runs, so neither items nor
        // blacklist are checked in that case.
        if (list.size() == 1 && ((List) list.get(0)).size() == 1)
        {
            return (Exercise) ((List) list.get(0)).get(0);
        }

        final ArrayList vertical = new ArrayList();

        // The filters work on copies, so the passed arrays and their Arrays.asList views are not
        // changed.
        for (final Object exercises : list)
        {
            vertical.add(new ArrayList((List) exercises));
        }

        if (set2 != null)
        {
            for (int k = 0; k < vertical.size(); ++k)
            {
                final List currentList = (List) vertical.get(k);
                final ArrayList newList = new ArrayList();

                // keep only exercises whose required items are all available
                candidates:
                for (final Object candidate : currentList)
                {
                    final Exercise exercise = (Exercise) candidate;
                    // An exercise with no definition in namesByKey is dropped, because its
                    // required items cannot be checked.
                    final ContainerExercise containerExercise = (ContainerExercise) this.appModel.namesByKey.get(exercise.code);

                    if (containerExercise == null)
                    {
                        continue;
                    }

                    // Every required item must be owned; one missing item id drops the exercise
                    // from this list.
                    for (final Object entry : containerExercise.finalEntries)
                    {
                        if (!set2.contains(((OptionalCount) entry).id))
                        {
                            continue candidates;
                        }
                    }

                    newList.add(exercise);
                }

                if (newList.size() != currentList.size())
                {
                    vertical.set(k, newList);
                }
            }

            boolean allEmpty = true;

            for (final Object exercises : vertical)
            {
                if (!((List) exercises).isEmpty())
                {
                    allEmpty = false;
                    break;
                }
            }

            // nothing left after filtering: append the unfiltered lists
            if (allEmpty)
            {
                // The emptied lists stay at the front of vertical and the originals follow, so the
                // selection loop below skips the empty ones and finds the originals.
                for (final Object exercises : list)
                {
                    vertical.add(new ArrayList((List) exercises));
                }
            }
        }

        if (!set.isEmpty())
        {
            for (int m = 0; m < vertical.size(); ++m)
            {
                final List exercises = (List) vertical.get(m);
                final ArrayList list4 = new ArrayList();

                for (final Object candidate : exercises)
                {
                    final Exercise exercise = (Exercise) candidate;

                    // Blacklist entries are compared by exercise code.
                    if (!set.contains(exercise.code))
                    {
                        list4.add(exercise);
                    }
                }

                if (list4.size() != exercises.size())
                {
                    vertical.set(m, list4);
                }
            }

            boolean allEmpty = true;

            for (final Object exercises : vertical)
            {
                if (!((List) exercises).isEmpty())
                {
                    allEmpty = false;
                    break;
                }
            }

            // Same fallback as for items: a blacklist that removes every candidate is ignored by
            // appending the original lists.
            if (allEmpty)
            {
                for (final Object exercises : list)
                {
                    vertical.add(new ArrayList((List) exercises));
                }
            }
        }

        final Random random = new Random();

        for (final Object exercises : vertical)
        {
            final List list7 = (List) exercises;

            if (!list7.isEmpty())
            {
                // Lists are tried in order, so with a level above 6 the harder list wins whenever
                // anything in it survives. Example: vertical [[], [squat, lunge]] with b false
                // returns squat.
                return (Exercise) (b ? list7.get(random.nextInt(list7.size())) : list7.get(0));
            }
        }

        // Reached only when every list in vertical is empty.
        return array[random.nextInt(array.length)];
    }

    /**
     * Adds at most one results request, one ratings request and, when b is false, one coach
     * download to appModel.requests, skipping each kind already waiting there. States come from
     * pending state changes and results from rows with isSynced=0; both travel in one
     * RequestCoachResults, either part null when it has nothing to send.
     */
    public final void queueSyncRequests(final boolean b)
    {
        final Iterator iterator = this.appModel.requests.iterator();
        int n = 0;
        int n2 = 0;

        while (iterator.hasNext())
        {
            final Object request = iterator.next();
            if (request instanceof RequestCoachResults)
            {
                n = 1;
            }
            else if (request instanceof RequestCoachRatings)
            {
                n2 = 1;
            }
        }

        // A results request already waiting is left to carry the data, so two results requests are
        // not queued at once.
        if (n == 0)
        {
            final ArrayList arrayList = LocalStore.queryRows("CoachTrainingsStatesChanges", null, null, null);
            ArrayList requestCoachStates;

            if (arrayList.size() > 0)
            {
                requestCoachStates = new ArrayList();

                for (final ContentValues contentValues : (ArrayList<ContentValues>) arrayList)
                {
                    final RequestCoach.ResponseCoachTrainingState responseCoachTrainingState = new RequestCoach.ResponseCoachTrainingState();
                    requestCoachStates.add(responseCoachTrainingState);
                    // The identifier goes along so the reply handler can delete exactly this
                    // change row.
                    responseCoachTrainingState.identifier = contentValues.getAsString("identifier");
                    responseCoachTrainingState.setValue(contentValues.getAsInteger("trainingId"), "TrainingId");
                    responseCoachTrainingState.setValue(contentValues.getAsDouble("createdOn"), "CreatedOn");
                    responseCoachTrainingState.setValue(contentValues.getAsInteger("state"), "State");
                }
            }
            else
            {
                requestCoachStates = null;
            }

            final ArrayList arrayList2 = LocalStore.queryRows("CoachResults", "isSynced=0", null, null);
            ArrayList requestCoachResults;

            if (arrayList2.size() > 0)
            {
                requestCoachResults = new ArrayList();
                for (final ContentValues contentValues4 : (ArrayList<ContentValues>) arrayList2)
                {
                    final RequestCoach.ResponseCoachResult responseCoachResult = new RequestCoach.ResponseCoachResult();
                    requestCoachResults.add(responseCoachResult);
                    responseCoachResult.setValue(contentValues4.getAsInteger("trainingId"), "TrainingId");
                    // Start and end times of the training are sent with each result, as stored
                    // when the run finished.
                    responseCoachResult.setValue(contentValues4.getAsDouble("trainingStartedOn"), "TrainingStartedOn");
                    responseCoachResult.setValue(contentValues4.getAsDouble("trainingEndedOn"), "TrainingEndedOn");
                    responseCoachResult.setValue(contentValues4.getAsInteger("exerciseId"), "ExerciseId");
                    responseCoachResult.setValue(contentValues4.getAsDouble("createdOn"), "CreatedOn");
                    responseCoachResult.setValue(contentValues4.getAsInteger("value"), "Value");
                }
            }
            else
            {
                requestCoachResults = null;
            }

            // Nothing is queued when both lists are empty.
            if (requestCoachStates != null || requestCoachResults != null)
            {
                final RequestCoachResults requestCoachResults2 = new RequestCoachResults();
                requestCoachResults2.setValue(requestCoachStates, "States");
                requestCoachResults2.setValue(requestCoachResults, "Results");
                this.appModel.requests.add(requestCoachResults2);
            }
        }

        if (n2 == 0)
        {
            final ArrayList arrayList3 = LocalStore.queryRows("CoachRatings", "isSynced=0", null, null);
            if (arrayList3.size() > 0)
            {
                final ArrayList list2 = new ArrayList();
                for (final ContentValues contentValues5 : (ArrayList<ContentValues>) arrayList3)
                {
                    final RequestCoachRatings.ResponseCoachRating responseCoachRating = new RequestCoachRatings.ResponseCoachRating();
                    list2.add(responseCoachRating);
                    // The local identifier travels in the rating field and comes back there in the
                    // reply, where it selects the row to mark synced.
                    responseCoachRating.rating = contentValues5.getAsString("identifier");
                    responseCoachRating.setValue(contentValues5.getAsInteger("trainingId"), "TrainingId");
                    responseCoachRating.setValue(contentValues5.getAsDouble("createdOn"), "CreatedOn");
                    responseCoachRating.setValue(contentValues5.getAsInteger("overall"), "Overall");
                    responseCoachRating.setValue(contentValues5.getAsInteger("exhausting"), "Exhausting");
                    responseCoachRating.setValue(contentValues5.getAsString("text"), "Text");
                }
                final RequestCoachRatings requestCoachRatings = new RequestCoachRatings();
                requestCoachRatings.setValue(list2, "Ratings");
                this.appModel.requests.add(requestCoachRatings);
            }
        }

        // Callers that only push local changes pass true and skip the coach download.
        if (b)
        {
            return;
        }

        final Iterator iterator6 = this.appModel.requests.iterator();

        while (iterator6.hasNext())
        {
            // A coach download already waiting makes a second one unnecessary.
            if (iterator6.next() instanceof RequestCoach)
            {
                return;
            }
        }

        final RequestCoach requestCoach = new RequestCoach();
        // The subscription state at queue time is stored so the reply handler can tell whether it
        // changed meanwhile and restart the coach flow.
        requestCoach.enabled = this.hasActiveSubscription();
        this.appModel.requests.add(requestCoach);
    }

    @Override
    public final void onPageChanged(final Version version, final Version version2)
    {
        // When the first version is set and older than 3.3, restriction 57 is written into
        // CoachRestrictions; a null first version changes nothing.
        if (version != null && version.compareWith(Version.parse("3.3")) < 0)
        {
            final ContentValues values = new ContentValues();
            values.put("id", Integer.valueOf(57));
            LocalStore.upsert("CoachRestrictions", values, null);
        }
    }

    /**
     * Claims the event by returning TRUE while a wizard step is on top and returns null for other
     * screens. When b is false the step is popped; if that empties the queue, the tab selection is
     * reset and navigation moves to Section.state.
     */
    @Override
    public final Boolean resolveFlag(final boolean b)
    {
        if (this.appModel.queue.peek() instanceof ContainerCoachWizardBase)
        {
            if (!b)
            {
                this.appModel.queue.pop();

                if (this.appModel.queue.size() == 0)
                {
                    final Navigation navigation = this.appModel.navigation;
                    final Section unknown = Section.unknown;
                    // Listeners hear tabSelected only when the section really changes.
                    if (unknown != navigation.section)
                    {
                        navigation.section = unknown;
                        navigation.notifyListeners(null, null, "tabSelected");
                    }

                    this.appModel.navigation.onStop.perform(Section.state, false);
                }
            }

            return Boolean.TRUE;
        }

        return null;
    }

    /**
     * Sets the phase of wizard steps and training runs and notifies the nested objects that run
     * and statistics containers carry, so those objects are registered like the containers
     * themselves.
     */
    @Override
    public final void onItemAdded(final TrainingSession trainingSession)
    {
        if (trainingSession instanceof ContainerCoachWizardBase)
        {
            ((ContainerCoachWizardBase) trainingSession).phase = 2;
        }
        else if (trainingSession instanceof ContainerCoachTrainingRun)
        {
            final ContainerCoachTrainingRun containerCoachTrainingRun = (ContainerCoachTrainingRun) trainingSession;
            containerCoachTrainingRun.phase = 3;
            this.notifyHandlers(containerCoachTrainingRun.info);
        }
        else if (trainingSession instanceof ContainerCoachStatistics)
        {
            // The statistics screens each carry a statistics object that onItemChanged later
            // fills; it is notified here as soon as the container is added.
            this.notifyHandlers(((ContainerCoachStatistics) trainingSession).statistics);
        }
        else if (trainingSession instanceof ContainerCoachDayCompleted)
        {
            this.notifyHandlers(((ContainerCoachDayCompleted) trainingSession).statistics);
        }
        else if (trainingSession instanceof ContainerCoachWeekCompleted)
        {
            this.notifyHandlers(((ContainerCoachWeekCompleted) trainingSession).statistics);
        }
        else if (trainingSession instanceof ContainerCoachCompleted)
        {
            this.notifyHandlers(((ContainerCoachCompleted) trainingSession).statistics);
        }
    }

    /**
     * Releases the Actions that onItemChanged created, branch for branch. Tests and statistics
     * release only when b is false, matching onItemChanged, which creates theirs only then.
     */
    @Override
    public final void onItemUpdated(final TrainingSession session, final boolean b)
    {
        if (session instanceof ContainerTest)
        {
            final ContainerTest test = (ContainerTest) session;
            if (!b)
            {
                BaseHandler.release(test.firstInfo);
                BaseHandler.release(test.onStart);
            }
        }
        else if (session instanceof ContainerCoachTeaser)
        {
            BaseHandler.release(((ContainerCoachTeaser) session).onJoin);
        }
        else if (session instanceof ContainerCoachPurchased)
        {
            BaseHandler.release(((ContainerCoachPurchased) session).onBuy);
        }
        else if (session instanceof ContainerCoachWizardBase)
        {
            BaseHandler.release(((ContainerCoachWizardBase) session).completionCallback);
        }
        else if (session instanceof ContainerCoachInfo)
        {
            final ContainerCoachInfo info = (ContainerCoachInfo) session;
            BaseHandler.release(info.onAccept);
            BaseHandler.release(info.onDecline);
            BaseHandler.release(info.onDelete);
            BaseHandler.release(info.onShare);
            BaseHandler.release(info.onOpen);
            BaseHandler.release(info.onEdit);
            BaseHandler.release(info.onClose);
        }
        else if (session instanceof ContainerCoachStatistics)
        {
            final ContainerCoachStatistics statistics = (ContainerCoachStatistics) session;
            if (!b)
            {
                BaseHandler.release(statistics.onPrevious);
                BaseHandler.release(statistics.onNext2);
            }
        }
        else if (session instanceof ContainerCoachWeekDays)
        {
            final ContainerCoachWeekDays days = (ContainerCoachWeekDays) session;
            BaseHandler.release(days.onAdd);
            BaseHandler.release(days.onRemove);
            BaseHandler.release(days.onSelect);
        }
        else if (session instanceof ContainerCoachWeekCompleted)
        {
            final ContainerCoachWeekCompleted completed = (ContainerCoachWeekCompleted) session;
            BaseHandler.release(completed.onSelect);
            BaseHandler.release(completed.onDelete);
        }
        else if (session instanceof ContainerCoachDayTrainings)
        {
            final ContainerCoachDayTrainings trainings = (ContainerCoachDayTrainings) session;
            BaseHandler.release(trainings.onSelect);
            BaseHandler.release(trainings.onRemove);
        }
        else if (session instanceof ContainerCoachTrainingBase)
        {
            final ContainerCoachTrainingBase base = (ContainerCoachTrainingBase) session;
            BaseHandler.release(base.onEdit);
            BaseHandler.release(base.onDelete);

            // Info and run screens have extra start and stop actions beyond the edit and delete
            // ones every training has.
            if (base instanceof ContainerCoachTrainingInfo)
            {
                final ContainerCoachTrainingInfo info2 = (ContainerCoachTrainingInfo) base;
                BaseHandler.release(info2.onStart2);
                BaseHandler.release(info2.onStop2);
            }
            else if (base instanceof ContainerCoachTrainingRun)
            {
                BaseHandler.release(((ContainerCoachTrainingRun) base).onStart3);
            }

            // Records of stored trainings are dropped because onItemChanged reloads them from the
            // tables; a warm-up (sets 1) keeps its records, which buildTrainingInfo built and no
            // table holds.
            if (base.sets != 1)
            {
                base.records.clear();
            }
        }
        else if (session instanceof ContainerCoachCompleted)
        {
            BaseHandler.release(((ContainerCoachCompleted) session).onSelect);
        }
        else if (session instanceof ContainerSettingsSubscription)
        {
            BaseHandler.release(((ContainerSettingsSubscription) session).renewAction);
        }
    }

    /**
     * Writes screen choices into the cache when a screen goes away, under one-character keys that
     * onItemChanged and onItemHighlighted read back.
     */
    @Override
    public final void onItemRemoved(final TrainingSession trainingSession, final boolean b)
    {
        if (trainingSession instanceof ContainerTest)
        {
            if (!b)
            {
                final ContainerCoachTrainingBase w = ((ContainerTest) trainingSession).trainingInfo;
                if (w != null)
                {
                    // Version 1 stores "1" and other versions except 2 store "0"; a done warm-up
                    // (version 2) writes nothing, so the earlier choice stays. onItemHighlighted
                    // turns an open test warm-up into version 3 while "i" is "0".
                    final int version = w.version;

                    if (version != 2)
                    {
                        this.appModel.cache.source.perform(SettingsStore.singleEntry("i", (version == 1) ? "1" : "0"), false);
                    }
                }
            }
        }
        else if (trainingSession instanceof ContainerCoachStatistics)
        {
            // The chosen statistics period is stored by code and restored through
            // ProgressPeriod.fromCode when the statistics screen is filled again.
            this.appModel.cache.source.perform(SettingsStore.singleEntry("3", Integer.toString(((ContainerCoachStatistics) trainingSession).statistics.level.code)), false);
        }
        else if (trainingSession instanceof ContainerCoachDayTrainings)
        {
            if (!b)
            {
                final Iterator iterator = ((ContainerCoachDayTrainings) trainingSession).items2.iterator();

                while (iterator.hasNext())
                {
                    final ContainerCoachTrainingBase containerCoachTrainingBase = (ContainerCoachTrainingBase) iterator.next();
                    // Only the first warm-up of the day counts; the loop returns after it, storing
                    // "j" the same way the test warm-up stores "i".
                    if (containerCoachTrainingBase.sets == 1)
                    {
                        final int version2 = containerCoachTrainingBase.version;

                        if (version2 != 2)
                        {
                            this.appModel.cache.source.perform(SettingsStore.singleEntry("j", (version2 == 1) ? "1" : "0"), false);
                        }

                        return;
                    }
                }
            }
        }
        else if (trainingSession instanceof ContainerCoachInfo)
        {
            final ContainerCoachInfo containerCoachInfo = (ContainerCoachInfo) trainingSession;
            if (!b)
            {
                final HashMap hashMap = new HashMap();
                // Flags are stored inverted: true becomes "0". onItemChanged reads each back as
                // not equal to "1", so "0" and a missing key both give true.
                hashMap.put("h", containerCoachInfo.archived ? "0" : "1");
                hashMap.put("d", containerCoachInfo.favorite ? "0" : "1");
                hashMap.put("g", containerCoachInfo.visible ? "0" : "1");

                // stored by position of the constant in AudioFocusMode
                final int ordinal = containerCoachInfo.kind.ordinal();
                // Ordinal 1 adds no "e" entry to the map. On reading, "a" gives mixOthers, "b"
                // unknown and anything else duckOthers.
                if (ordinal == 0)
                {
                    hashMap.put("e", "b");
                }
                else if (ordinal == 2)
                {
                    hashMap.put("e", null);
                }
                else if (ordinal == 3)
                {
                    hashMap.put("e", "a");
                }

                // The category uses the same ordinal scheme under "f".
                final int ordinal1 = containerCoachInfo.category.ordinal();
                if (ordinal1 == 0)
                {
                    hashMap.put("f", "b");
                }
                else if (ordinal1 == 2)
                {
                    hashMap.put("f", null);
                }
                else if (ordinal1 == 3)
                {
                    hashMap.put("f", "a");
                }

                this.appModel.cache.source.perform(hashMap, false);
            }
        }
        else if (trainingSession instanceof ContainerCoachTrainingResult)
        {
            // The result screen's success flag goes to "l", the same entry the restrictions step
            // and the test-failed dialog read.
            this.appModel.cache.source.perform(SettingsStore.singleEntry("l", ((ContainerCoachTrainingResult) trainingSession).success ? "1" : "0"), false);
        }
    }

    /**
     * Fills a container before it is shown. For tests, statistics and trainings, b false also
     * creates Actions while b true only refreshes data, which is how the week screen refreshes its
     * trainings. Each branch reads the coach tables, catalogs and cache entries that its container
     * displays.
     */
    @Override
    public final void onItemChanged(final TrainingSession trainingSession, final boolean b)
    {
        // Shared lookups taken once for the branches below.
        final HashMap moduleTitles = this.moduleTitles;
        final ProgressPeriod week = ProgressPeriod.week;
        final AudioFocusMode mixOthers = AudioFocusMode.mixOthers;
        final AudioFocusMode unknown = AudioFocusMode.unknown;
        final AudioFocusMode duckOthers = AudioFocusMode.duckOthers;

        if (trainingSession instanceof ContainerTest)
        {
            final ContainerTest test = (ContainerTest) trainingSession;
            if (!b)
            {
                test.setFirstInfo(new Action(this, trainingSession));
                test.onStart = new Action(this, trainingSession);
                // The test gets a warm-up with no day. Its maxDuration is set to the test id, so a
                // warm-up run started from it can store its TestsWarmups row under that test and
                // onItemHighlighted can look it up.
                test.setTrainingInfo(this.buildTrainingInfo(null, null));
                test.trainingInfo.maxDuration = test.id;
            }
        }
        else if (trainingSession instanceof ContainerCoachTeaser)
        {
            final ContainerCoachTeaser containerCoachTeaser = (ContainerCoachTeaser) trainingSession;
            containerCoachTeaser.setOnJoin(new Action(this, trainingSession));
            containerCoachTeaser.dismissed = false;

            final ArrayList arrayList = LocalStore.queryCoach(new String[] { "expiresOn" });
            if (arrayList.size() > 0 && ((ContentValues) arrayList.get(0)).getAsInteger("expiresOn") != null)
            {
                // expiresOn is in seconds; the 1000L factor makes the product a long, so large
                // second counts do not overflow int. A coach whose expiry lies in the past marks
                // the teaser dismissed.
                containerCoachTeaser.dismissed = new Date().after(new Date(((ContentValues) arrayList.get(0)).getAsInteger("expiresOn").intValue() * 1000L));
            }
        }
        else if (trainingSession instanceof ContainerCoachPurchased)
        {
            ((ContainerCoachPurchased) trainingSession).setOnBuy(new Action(this, trainingSession));
        }
        else
        {
            final boolean b2 = trainingSession instanceof ContainerCoachWizardBase;
            final HashMap focusTitles = this.focusTitles;
            final HashMap goalTitles = this.goalTitles;

            if (b2)
            {
                final ContainerCoachWizardBase base = (ContainerCoachWizardBase) trainingSession;
                base.completionCallback = new Action(this, trainingSession);
                base.setUnitSystem(this.appModel.getSessionState().getUnitSystem());
                final ArrayList arrayList2 = LocalStore.queryAll("Coach");
                ContentValues contentValues;
                if (arrayList2.size() > 0)
                {
                    contentValues = (ContentValues) arrayList2.get(0);
                }
                else
                {
                    contentValues = null;
                }

                boolean b3;

                // b3 holds when a coach row exists without an id, as stored for a reply Id of 0 or
                // by an expiry-only reply on an empty table.
                if (contentValues != null && contentValues.getAsInteger("id") == null)
                {
                    b3 = true;
                }
                else
                {
                    b3 = false;
                }

                boolean b4;
                // b4 adds the blacklist step, so the wizard counts 8 steps instead of 7.
                if (LocalStore.count("ExercisesBlacklists") > 0)
                {
                    b4 = true;
                }
                else
                {
                    b4 = false;
                }

                // the wizard is shorter when it was entered at the frequency step
                int n = 0;

                // Only the first wizard step met while iterating the queue decides. When it is a
                // frequency step the profile, goal and focus steps are absent, so every step
                // number drops by 3; for example restrictions, step 6, becomes step 3 of 4 without
                // a blacklist.
                for (final Object queued : this.appModel.getQueue())
                {
                    if (!(queued instanceof ContainerCoachWizardBase))
                    {
                        continue;
                    }

                    if (queued instanceof ContainerCoachWizardFrequency)
                    {
                        n = 3;
                    }

                    break;
                }

                base.totalSteps = (b4 ? 8 : 7) - n;

                if (base instanceof ContainerCoachWizardProfile)
                {
                    final ContainerCoachWizardProfile profile = (ContainerCoachWizardProfile) base;
                    base.setCurrentStep(1 - n);
                    profile.setProfile(this.appModel.getSessionState());
                }
                else if (base instanceof ContainerCoachWizardGoal)
                {
                    final ContainerCoachWizardGoal containerCoachWizardGoal = (ContainerCoachWizardGoal) base;
                    base.setCurrentStep(2 - n);
                    containerCoachWizardGoal.goal = null;
                    containerCoachWizardGoal.options.clear();

                    for (final Object goalId : this.goalIds)
                    {
                        final GoalType record = new GoalType();
                        record.id = (Integer) goalId;
                        record.title = (String) goalTitles.get(goalId);
                        // The goal equal to WorkoutCodes.toFragmentStyle(3) is listed first; the
                        // others keep asset order.
                        if (record.id == WorkoutCodes.toFragmentStyle(3))
                        {
                            containerCoachWizardGoal.options.add(0, record);
                        }
                        else
                        {
                            containerCoachWizardGoal.options.add(record);
                        }
                    }

                    // The stored goal is preselected; the return ends the method, as nothing
                    // follows this branch.
                    if (contentValues != null && contentValues.getAsInteger("goal") != null)
                    {
                        for (final Object option : containerCoachWizardGoal.options)
                        {
                            final GoalType goal = (GoalType) option;
                            if (goal.id == contentValues.getAsInteger("goal").intValue())
                            {
                                containerCoachWizardGoal.goal = goal;
                                return;
                            }
                        }
                    }
                }
                else if (base instanceof ContainerCoachWizardFocus)
                {
                    final ContainerCoachWizardFocus containerCoachWizardFocus = (ContainerCoachWizardFocus) base;
                    containerCoachWizardFocus.setCurrentStep(3 - n);
                    containerCoachWizardFocus.focus = null;
                    containerCoachWizardFocus.options.clear();

                    for (final Object focusId : this.focusIds)
                    {
                        final FocusType recordG = new FocusType();
                        containerCoachWizardFocus.options.add(recordG);
                        recordG.id = (Integer) focusId;
                        recordG.title = (String) focusTitles.get(focusId);
                    }

                    // The stored focus is preselected when it is still in the catalog.
                    if (contentValues != null && contentValues.getAsInteger("focus") != null)
                    {
                        for (final Object option : containerCoachWizardFocus.options)
                        {
                            final FocusType focus = (FocusType) option;
                            if (focus.id == contentValues.getAsInteger("focus").intValue())
                            {
                                containerCoachWizardFocus.focus = focus;
                                break;
                            }
                        }
                    }

                    // Without a stored focus the one whose id equals WorkoutCodes.mapAlignment(3)
                    // is preselected, so the step can be confirmed at once.
                    if (containerCoachWizardFocus.focus == null)
                    {
                        for (final Object option : containerCoachWizardFocus.options)
                        {
                            final FocusType focus2 = (FocusType) option;
                            if (focus2.id == WorkoutCodes.mapAlignment(3))
                            {
                                containerCoachWizardFocus.focus = focus2;
                                return;
                            }
                        }
                    }
                }
                else if (trainingSession instanceof ContainerCoachWizardFrequency)
                {
                    final ContainerCoachWizardFrequency containerCoachWizardFrequency = (ContainerCoachWizardFrequency) trainingSession;
                    base.setCurrentStep(4 - n);
                    containerCoachWizardFrequency.frequency = null;
                    containerCoachWizardFrequency.options.clear();

                    for (final Object frequencyId : this.frequencyIds)
                    {
                        final FrequencyType recordH = new FrequencyType();
                        containerCoachWizardFrequency.options.add(recordH);
                        recordH.id = (Integer) frequencyId;
                        recordH.title = (String) this.frequencyTitles.get(frequencyId);
                    }

                    // The stored frequency is preselected; without one the step cannot be
                    // completed until the user picks.
                    if (contentValues != null && contentValues.getAsInteger("frequency") != null)
                    {
                        for (final Object option : containerCoachWizardFrequency.options)
                        {
                            final FrequencyType frequency = (FrequencyType) option;
                            if (frequency.id == contentValues.getAsInteger("frequency").intValue())
                            {
                                containerCoachWizardFrequency.frequency = frequency;
                                return;
                            }
                        }
                    }
                }
                else if (base instanceof ContainerCoachWizardItems)
                {
                    final ContainerCoachWizardItems containerCoachWizardItems = (ContainerCoachWizardItems) base;
                    containerCoachWizardItems.setCurrentStep(5 - n);

                    final HashSet hashSet = new HashSet();

                    // Items already stored in CoachItems are the user's earlier choices and start
                    // selected.
                    for (final ContentValues values : (ArrayList<ContentValues>) LocalStore.queryAll("CoachItems"))
                    {
                        hashSet.add(values.getAsInteger("id"));
                    }

                    containerCoachWizardItems.selectedItems.clear();
                    containerCoachWizardItems.availableItems.clear();
                    // History entries of type 3 are the selectable items; their titles and
                    // descriptions get unit tags replaced for the current unit system.
                    for (final Object entry : this.appModel.history)
                    {
                        final OptionalCount optionalCount = (OptionalCount) entry;
                        if (optionalCount.type != 3)
                        {
                            continue;
                        }

                        final CoachItem recordJ = new CoachItem();
                        containerCoachWizardItems.availableItems.add(recordJ);
                        recordJ.index = optionalCount.getId();
                        recordJ.kind = TrainingTypes.dayKindOf(optionalCount.getId());
                        recordJ.name = UnitFormatter.replaceUnitTags(optionalCount.title, this.appModel.getSessionState().getUnitSystem());
                        recordJ.key = UnitFormatter.replaceUnitTags(optionalCount.description, this.appModel.getSessionState().getUnitSystem());
                        final DayKind b5 = recordJ.kind;

                        // Items of kind unknown or obligatory are not enabled, so the user cannot
                        // change them.
                        recordJ.enabled = (b5 != DayKind.unknown && b5 != DayKind.obligatory);

                        // An item is left unselected only when it is enabled, not stored, and not
                        // an effectiveness item on a coach row without id. An obligatory item is
                        // therefore always selected, a stored item is selected, and an unstored
                        // effectiveness item is selected only when b3 holds.
                        if (recordJ.enabled && (!b3 || b5 != DayKind.effectiveness) && !hashSet.contains(recordJ.index))
                        {
                            continue;
                        }

                        containerCoachWizardItems.selectedItems.add(recordJ);
                    }

                    // Only availableItems is sorted; selectedItems keeps history order.
                    Collections.sort(containerCoachWizardItems.availableItems, new SortComparator(0));
                }
                else if (base instanceof ContainerCoachWizardRestrictions)
                {
                    final ContainerCoachWizardRestrictions containerCoachWizardRestrictions = (ContainerCoachWizardRestrictions) base;
                    containerCoachWizardRestrictions.setCurrentStep(6 - n);
                    final HashSet hashSet2 = new HashSet();

                    // CoachRestrictions holds the restrictions the user turned off, because the
                    // confirm step sends the deselected ones.
                    for (final ContentValues values : (ArrayList<ContentValues>) LocalStore.queryAll("CoachRestrictions"))
                    {
                        hashSet2.add(values.getAsInteger("id"));
                    }

                    containerCoachWizardRestrictions.selected.clear();
                    containerCoachWizardRestrictions.restrictions.clear();

                    for (final Object entry : this.appModel.history)
                    {
                        final OptionalCount optionalCount2 = (OptionalCount) entry;
                        if (optionalCount2.type != 4)
                        {
                            continue;
                        }

                        final CoachRestriction recordK = new CoachRestriction();
                        containerCoachWizardRestrictions.restrictions.add(recordK);
                        recordK.index = optionalCount2.getId();
                        recordK.kind = TrainingTypes.trainingModeOf(optionalCount2.getId());
                        recordK.name = UnitFormatter.replaceUnitTags(optionalCount2.title, this.appModel.getSessionState().getUnitSystem());
                        recordK.key = UnitFormatter.replaceUnitTags(optionalCount2.description, this.appModel.getSessionState().getUnitSystem());

                        boolean e;
                        // On a coach row without id every restriction except code 13 starts
                        // selected; otherwise the restrictions not stored are selected.
                        if (b3)
                        {
                            e = optionalCount2.getId().intValue() != WorkoutCodes.mapCodeToNative(13);
                        }
                        else
                        {
                            e = !hashSet2.contains(optionalCount2.getId());
                        }

                        // For code 13 the cache entry "l" wins: "1" selects it and "0" deselects
                        // it. For example a stored, turned-off code 13 with "l" = "1" shows as
                        // selected.
                        if (optionalCount2.getId().intValue() == WorkoutCodes.mapCodeToNative(13))
                        {
                            final String i = this.appModel.getCache().getOrDefault("l", null);
                            if (!e && "1".equals(i))
                            {
                                e = true;
                            }
                            else if (e && "0".equals(i))
                            {
                                e = false;
                            }
                        }

                        if (e)
                        {
                            containerCoachWizardRestrictions.selected.add(recordK);
                        }
                    }
                }
                else if (trainingSession instanceof ContainerCoachWizardBlacklist)
                {
                    final ContainerCoachWizardBlacklist item = (ContainerCoachWizardBlacklist) trainingSession;
                    base.setCurrentStep(7 - n);

                    item.blacklistedItems.clear();
                    // selectedItems starts empty; whatever the user picks there is sent as
                    // whitelisted exercises when the plan is created.
                    item.selectedItems.clear();

                    for (final ContentValues values : (ArrayList<ContentValues>) LocalStore.queryAll("ExercisesBlacklists"))
                    {
                        // Blacklisted ids without a definition in namesByKey are skipped, so the
                        // list may be shorter than the table.
                        final ContainerExercise containerExercise = (ContainerExercise) this.appModel.namesByKey.get(values.getAsInteger("exerciseId"));
                        if (containerExercise != null)
                        {
                            item.blacklistedItems.add(containerExercise);
                        }
                    }

                    Collections.sort(item.blacklistedItems, new SortComparator(1));
                }
                else if (base instanceof ContainerCoachWizardConfirm)
                {
                    final ContainerCoachWizardConfirm w2 = (ContainerCoachWizardConfirm) base;
                    w2.setCurrentStep((b4 ? 8 : 7) - n);

                    // confirmed starts from the showsFooter flag. When that flag is false,
                    // confirmed is set only when allowsSkip is on and the stored coach is in week
                    // 1.
                    w2.confirmed = base.isShowsFooter();
                    if (w2.confirmed)
                    {
                        return;
                    }

                    if (w2.isAllowsSkip() && LocalStore.countRowsWhere("Coach", "weekNumber = 1") > 0)
                    {
                        w2.confirmed = true;
                    }
                }
            }
            else if (trainingSession instanceof ContainerCoachInfo)
            {
                final ContainerCoachInfo info2 = (ContainerCoachInfo) trainingSession;
                info2.setOnAccept(new Action(this, trainingSession));
                info2.setOnDecline(new Action(this, trainingSession));
                info2.setOnDelete(new Action(this, trainingSession));
                info2.setOnShare(new Action(this, trainingSession));
                info2.setOnOpen(new Action(this, trainingSession));
                info2.setOnEdit(new Action(this, trainingSession));
                info2.setOnClose(new Action(this, trainingSession));

                // The info fields stay as they are when no coach row exists; only actions and
                // cache-driven fields are set then.
                final ArrayList arrayList3 = LocalStore.queryAll("Coach");
                if (arrayList3.size() > 0)
                {
                    final ContentValues contentValues2 = (ContentValues) arrayList3.get(0);
                    String title;
                    if (contentValues2.getAsInteger("goal") != null)
                    {
                        title = (String) goalTitles.get(contentValues2.getAsInteger("goal"));
                    }
                    else
                    {
                        title = null;
                    }

                    info2.setTitle(title);
                    String subtitle;
                    if (contentValues2.getAsInteger("focus") != null)
                    {
                        subtitle = (String) focusTitles.get(contentValues2.getAsInteger("focus"));
                    }
                    else
                    {
                        subtitle = null;
                    }

                    info2.setSubtitle(subtitle);
                    String description;
                    if (contentValues2.getAsInteger("frequency") != null)
                    {
                        description = contentValues2.getAsInteger("frequency").toString();
                    }
                    else
                    {
                        description = null;
                    }

                    info2.setDescription(description);
                    info2.setMinValue(contentValues2.getAsInteger("weekNumber"));
                    info2.setMaxValue(contentValues2.getAsInteger("weekNumberMax"));
                    // The number of stored items goes to setDurationMinutes and, below, the number
                    // of blacklist rows to setLevel, as those setters are named.
                    info2.setDurationMinutes(LocalStore.count("CoachItems"));
                    info2.restrictionCount = 0;

                    for (final Object entry : this.appModel.history)
                    {
                        if (((OptionalCount) entry).type == 4)
                        {
                            ++info2.restrictionCount;
                        }
                    }

                    // restrictionCount ends as the number of active restrictions: all type-4
                    // history entries minus the stored, turned-off ones, for example 10 - 3 = 7.
                    info2.restrictionCount -= LocalStore.count("CoachRestrictions");
                    info2.setLevel(LocalStore.count("ExercisesBlacklists"));

                    Date date;
                    if (contentValues2.getAsInteger("createdOn") != null)
                    {
                        // createdOn is in seconds; multiplying by 1000L gives milliseconds in a
                        // long, avoiding int overflow.
                        date = new Date(contentValues2.getAsInteger("createdOn").intValue() * 1000L);
                    }
                    else
                    {
                        date = null;
                    }

                    info2.setDate(date);
                }

                // Missing cache keys count as on; only the value "1" turns one of these flags off,
                // mirroring how onItemRemoved writes them.
                info2.archived = !"1".equals(this.appModel.getCache().getOverrides().get("h"));
                info2.favorite = !"1".equals(this.appModel.getCache().getOverrides().get("d"));
                info2.visible = !"1".equals(this.appModel.getCache().getOverrides().get("g"));

                final String s5 = this.appModel.getCache().getOrDefault("e", "");
                if (s5.equals("a"))
                {
                    info2.kind = mixOthers;
                }
                else if (s5.equals("b"))
                {
                    info2.kind = unknown;
                }
                else
                {
                    info2.kind = duckOthers;
                }

                final String s6 = this.appModel.getCache().getOrDefault("f", "");
                if (s6.equals("a"))
                {
                    info2.category = mixOthers;
                }
                else if (s6.equals("b"))
                {
                    info2.category = unknown;
                }
                else
                {
                    info2.category = duckOthers;
                }
            }
            else if (trainingSession instanceof ContainerCoachStatistics)
            {
                if (!b)
                {
                    final ContainerCoachStatistics containerCoachStatistics2 = (ContainerCoachStatistics) trainingSession;
                    containerCoachStatistics2.setOnPrevious(new Action(this, trainingSession));
                    containerCoachStatistics2.setOnNext(new Action(this, trainingSession));

                    final String s1 = (String) this.appModel.getCache().getOverrides().get("3");
                    // A missing "3" entry gives fromCode(null); a non-numeric value would make
                    // Integer.valueOf throw NumberFormatException.
                    final ProgressPeriod period = ProgressPeriod.fromCode(s1 != null ? Integer.valueOf(s1) : null);

                    final Statistics statistics2 = containerCoachStatistics2.statistics;
                    // An unknown period falls back to the week view.
                    if (period != ProgressPeriod.unknown)
                    {
                        statistics2.level = period;
                    }
                    else
                    {
                        statistics2.level = week;
                    }

                    final ArrayList dayTrainings = LocalStore.queryCoach(new String[] { "id", "weekId" });
                    ContentValues contentValues3;
                    if (!dayTrainings.isEmpty())
                    {
                        contentValues3 = (ContentValues) dayTrainings.get(0);
                    }
                    else
                    {
                        contentValues3 = null;
                    }

                    if (contentValues3 != null)
                    {
                        // The coach row's id and weekId go into totalExercises and totalDuration,
                        // as those fields are named.
                        statistics2.totalExercises = contentValues3.getAsInteger("id");
                        statistics2.totalDuration = contentValues3.getAsInteger("weekId");
                    }
                }
            }
            else if (trainingSession instanceof ContainerCoachWeekDays)
            {
                final ContainerCoachWeekDays week2 = (ContainerCoachWeekDays) trainingSession;
                week2.setOnAdd(new Action(this, trainingSession));
                week2.setOnRemove(new Action(this, trainingSession));
                week2.setOnSelect(new Action(this, trainingSession));
                week2.setType(this.appModel.getSessionState().getUnitSystem());

                // A completed week, such as the demo week from createTestDays, keeps its days.
                // Otherwise the days are rebuilt from CoachTrainings ordered by day and id.
                if (!week2.isCompleted())
                {
                    week2.getDays().clear();
                    final ArrayList arrayList5 = LocalStore.queryRows("CoachTrainings", null, new String[] { "id", "day" }, "day, id");
                    if (arrayList5.size() > 0)
                    {
                        // Groups trainings by day number: rows (day 1, id 4), (1, 9), (2, 5) give
                        // day 1 with trainings 4 and 9, then day 2 with training 5, days in
                        // first-seen order.
                        final HashMap hashMap2 = new HashMap();

                        for (final ContentValues contentValues4 : (ArrayList<ContentValues>) arrayList5)
                        {
                            final Integer asInteger = contentValues4.getAsInteger("day");
                            ContainerCoachDayTrainings containerCoachDayTrainings;

                            if (hashMap2.containsKey(asInteger))
                            {
                                containerCoachDayTrainings = (ContainerCoachDayTrainings) hashMap2.get(asInteger);
                            }
                            else
                            {
                                containerCoachDayTrainings = new ContainerCoachDayTrainings();
                            }

                            if (!hashMap2.containsKey(asInteger))
                            {
                                hashMap2.put(asInteger, containerCoachDayTrainings);
                                week2.getDays().add(containerCoachDayTrainings);
                                containerCoachDayTrainings.type = this.appModel.getSessionState().getUnitSystem();
                                // The title is formatted with the day number in the default
                                // locale.
                                containerCoachDayTrainings.title = String.format(Locale.getDefault(), Strings.get(R.string.coach_day_title_number), asInteger);
                                containerCoachDayTrainings.dayId = asInteger;
                                this.notifyHandlers(containerCoachDayTrainings);
                            }

                            final ContainerCoachTrainingBase containerCoachTrainingBase2 = new ContainerCoachTrainingBase();
                            this.notifyHandlers(containerCoachTrainingBase2);
                            containerCoachDayTrainings.getItems().add(containerCoachTrainingBase2);
                            containerCoachTrainingBase2.setSessionId(contentValues4.getAsInteger("id"));
                            // Only session id and day are set here; the onItemChanged call on each
                            // training below loads the rest.
                            containerCoachTrainingBase2.day = asInteger;
                        }
                    }
                }

                // every day starts with a warm-up
                for (final Object day : week2.getDays())
                {
                    final ContainerCoachDayTrainings item3 = (ContainerCoachDayTrainings) day;
                    // A day whose first item already is a warm-up keeps it, so filling the same
                    // week again does not add a second warm-up.
                    if (item3.getItems().size() > 0 && ((ContainerCoachTrainingBase) item3.getItems().get(0)).getSets() == 1)
                    {
                        continue;
                    }

                    // The warm-up gets the day id and the day's training id, which
                    // buildTrainingInfo uses as day and level.
                    item3.getItems().add(0, this.buildTrainingInfo(item3.getDayId(), item3.getTrainingId()));
                }

                for (final Object day : week2.getDays())
                {
                    final ContainerCoachDayBase containerCoachDayBase = (ContainerCoachDayBase) day;
                    containerCoachDayBase.completed = week2.isCompleted();

                    for (final Object training : containerCoachDayBase.getItems())
                    {
                        final ContainerCoachTrainingBase containerCoachTrainingBase3 = (ContainerCoachTrainingBase) training;
                        containerCoachTrainingBase3.finished = week2.isCompleted();
                        // b true refreshes each training's data without creating its Actions;
                        // completed and finished copy the week's completed flag first.
                        this.onItemChanged(containerCoachTrainingBase3, true);
                        // The day shows the image of its first training that has one.
                        if (containerCoachDayBase.height == null)
                        {
                            containerCoachDayBase.height = containerCoachTrainingBase3.height;
                        }
                    }
                }

                if (!week2.isCompleted())
                {
                    // Snapshot copies of the days and of each day's trainings are kept in items
                    // for a week that is not completed.
                    week2.items = new ArrayList(week2.getDays());

                    for (final Object day : week2.getDays())
                    {
                        final ContainerCoachDayBase containerCoachDayBase2 = (ContainerCoachDayBase) day;
                        containerCoachDayBase2.items = new ArrayList(containerCoachDayBase2.getItems());
                    }
                }
            }
            else if (trainingSession instanceof ContainerCoachWeekCompleted)
            {
                final ContainerCoachWeekCompleted completed = (ContainerCoachWeekCompleted) trainingSession;
                completed.setOnSelect(new Action(this, trainingSession));
                completed.setOnDelete(new Action(this, trainingSession));

                final Statistics statistics5 = completed.statistics;
                statistics5.level = week;
                // totalDuration is -1 until a coach row supplies weekId.
                statistics5.totalDuration = -1;
                completed.statistics.complete = completed.isCompleted();

                final ArrayList dayTrainings3 = LocalStore.queryCoach(new String[] { "weekId", "weekNumber", "weekNumberMax" });
                ContentValues contentValues5;
                if (!dayTrainings3.isEmpty())
                {
                    contentValues5 = (ContentValues) dayTrainings3.get(0);
                }
                else
                {
                    contentValues5 = null;
                }

                if (contentValues5 != null)
                {
                    completed.setStartWeek(contentValues5.getAsInteger("weekNumber"));
                    completed.setEndWeek(contentValues5.getAsInteger("weekNumberMax"));
                    // With a coach row the start and end weeks come from weekNumber and
                    // weekNumberMax.
                    completed.statistics.totalDuration = contentValues5.getAsInteger("weekId");
                }
            }
            else if (trainingSession instanceof ContainerCoachDayTrainings)
            {
                final ContainerCoachDayTrainings dayTrainings2 = (ContainerCoachDayTrainings) trainingSession;
                dayTrainings2.type = this.appModel.getSessionState().getUnitSystem();
                // dayNumber 1 is the starting value; finishing a training sets 2 on the day screen
                // the stack unwinds to.
                dayTrainings2.dayNumber = 1;
                dayTrainings2.setOnSelect(new Action(this, trainingSession));
                dayTrainings2.setOnRemove(new Action(this, trainingSession));
            }
            else if (trainingSession instanceof ContainerCoachDayCompleted)
            {
                final ContainerCoachDayCompleted completed2 = (ContainerCoachDayCompleted) trainingSession;
                final ArrayList dayTrainings4 = LocalStore.queryCoach(new String[] { "weekId", "weekNumber" });
                ContentValues contentValues6;
                if (!dayTrainings4.isEmpty())
                {
                    contentValues6 = (ContentValues) dayTrainings4.get(0);
                }
                else
                {
                    contentValues6 = null;
                }

                // weekday is 1 for a completed day, else the coach's week number when a coach row
                // exists, else unchanged.
                if (completed2.completed)
                {
                    completed2.weekday = 1;
                }
                else if (contentValues6 != null)
                {
                    completed2.weekday = contentValues6.getAsInteger("weekNumber");
                }

                final ProgressPeriod day = ProgressPeriod.day;
                final Statistics statistics6 = completed2.statistics;
                statistics6.level = day;
                statistics6.totalDuration = (contentValues6 != null) ? contentValues6.getAsInteger("weekId") : null;
                statistics6.totalDistance = completed2.getDayId();
                statistics6.complete = completed2.completed;
            }
            else if (trainingSession instanceof ContainerCoachTrainingBase)
            {
                final ContainerCoachTrainingBase w6 = (ContainerCoachTrainingBase) trainingSession;
                w6.setType(this.appModel.getSessionState().getUnitSystem());

                if (!b)
                {
                    w6.setOnEdit(new Action(this, trainingSession));
                    w6.setOnDelete(new Action(this, trainingSession));
                    if (w6 instanceof ContainerCoachTrainingInfo)
                    {
                        final ContainerCoachTrainingInfo containerCoachTrainingInfo3 = (ContainerCoachTrainingInfo) w6;
                        containerCoachTrainingInfo3.setOnStart(new Action(this, trainingSession));
                        containerCoachTrainingInfo3.setOnStop(new Action(this, trainingSession));
                    }
                    else if (w6 instanceof ContainerCoachTrainingRun)
                    {
                        ((ContainerCoachTrainingRun) w6).setOnStart(new Action(this, trainingSession));
                    }
                }

                // Only trainings with a session id are loaded from the tables; warm-ups built by
                // buildTrainingInfo have none and keep their records.
                if (w6.getSessionId() != null)
                {
                    final ArrayList j2 = LocalStore.queryRows("CoachTrainings", "id=" + w6.getSessionId(), null, null);
                    ContentValues contentValues8;
                    if (j2.size() > 0)
                    {
                        contentValues8 = (ContentValues) j2.get(0);
                    }
                    else
                    {
                        contentValues8 = null;
                    }

                    if (contentValues8 != null)
                    {
                        w6.day = contentValues8.getAsInteger("day");
                        // Stored modules go through WorkoutCodes.mapTypeToCode into sets, and
                        // unmapTypeCode turns sets back whenever a module id is needed for texts
                        // or result rows.
                        w6.sets = WorkoutCodes.mapTypeToCode(contentValues8.getAsInteger("module"));
                        w6.maxDuration = contentValues8.getAsInteger("testId");
                        w6.equipment = Seconds.ofMillis(contentValues8.getAsInteger("duration"));
                        w6.height = contentValues8.getAsInteger("imageId");
                    }

                    ((ArrayList) w6.getExercises()).clear();
                    // Emphases load in emphasis order; ids unknown to valuesByKey are skipped.
                    final ArrayList j4 = LocalStore.queryRows("CoachTrainingsEmphases", "trainingId=" + w6.getSessionId().toString(), new String[] { "emphasis" }, "emphasis");
                    if (j4.size() > 0)
                    {
                        for (final ContentValues contentValues9 : (ArrayList<ContentValues>) j4)
                        {
                            final Integer asInteger6 = contentValues9.getAsInteger("emphasis");
                            if (this.appModel.valuesByKey.containsKey(asInteger6))
                            {
                                ((ArrayList) w6.getExercises()).add((Emphasis) this.appModel.valuesByKey.get(asInteger6));
                            }
                        }
                    }

                    w6.getRecords().clear();

                    // Exercises load in id order, which fixes the run order before any rests or
                    // repeats are inserted.
                    for (final ContentValues contentValues10 : (ArrayList<ContentValues>) LocalStore.queryRows("CoachExercises", "trainingId = " + w6.getSessionId(), null, "id"))
                    {
                        final ContainerCoachExercise containerCoachExercise = new ContainerCoachExercise();
                        this.notifyHandlers(containerCoachExercise);
                        w6.getRecords().add(containerCoachExercise);
                        containerCoachExercise.setSessionId(contentValues10.getAsInteger("id"));
                        containerCoachExercise.exerciseId = contentValues10.getAsInteger("exerciseId");
                        containerCoachExercise.exercise = (Emphasis) this.appModel.valuesByKey.get(contentValues10.getAsInteger("emphasis"));
                        containerCoachExercise.exerciseInfo = IntBox.of(contentValues10.getAsInteger("repeats"));
                        containerCoachExercise.duration = Seconds.ofMillis(contentValues10.getAsInteger("duration"));
                        containerCoachExercise.exerciseUnit = IntHolder.of(contentValues10.getAsInteger("distance"));
                        containerCoachExercise.equipment = Seconds.ofMillis(contentValues10.getAsInteger("rest"));
                    }

                    if (w6 instanceof ContainerCoachTrainingRun)
                    {
                        final ContainerCoachTrainingRun containerCoachTrainingRun3 = (ContainerCoachTrainingRun) w6;

                        final ArrayList j5 = LocalStore.queryRows("CoachRatings", "trainingId=" + w6.getSessionId().toString(), new String[] { "overall", "exhausting" }, "createdOn");
                        if (j5.size() > 0)
                        {
                            // The rating shown comes from WorkoutCodes.getFromEnd(1, …) over the
                            // ratings ordered by createdOn.
                            final ContentValues contentValues11 = (ContentValues) WorkoutCodes.getFromEnd(1, j5);
                            containerCoachTrainingRun3.distance = contentValues11.getAsInteger("overall");
                            containerCoachTrainingRun3.heartRate = contentValues11.getAsInteger("exhausting");
                        }
                    }
                }

                String s7;
                // A module with an asset title shows it; otherwise the type name from WorkoutCodes
                // is used.
                if (moduleTitles.containsKey(Integer.valueOf(WorkoutCodes.unmapTypeCode(w6.getSets()))))
                {
                    s7 = (String) moduleTitles.get(Integer.valueOf(WorkoutCodes.unmapTypeCode(w6.getSets())));
                }
                else
                {
                    s7 = WorkoutCodes.workoutTypeName(w6.getSets());
                }
                w6.title = s7;
                w6.showsResults = true;
                // showsResults starts true and is cleared when the mode value is 0, 3, 4, 11, 12
                // or 13; other values keep it.
                final int mode = androidx.fragment.app.M_2.b(w6.getSets());

                if (mode != 0 && mode != 3 && mode != 4)
                {
                    switch (mode)
                    {
                        case 11:
                        case 12:
                        case 13:
                            w6.showsResults = false;
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    w6.showsResults = false;
                }

                // A test training (sets 3) whose test is loaded takes duration, emphasis and steps
                // from the test instead of the tables.
                if (w6.getSets() == 3 && w6.getMaxDuration() != null && this.appModel.getPageMap().containsKey(w6.getMaxDuration()))
                {
                    final ContainerTest testDetail = (ContainerTest) this.appModel.getPageMap().get(w6.getMaxDuration());
                    w6.equipment = testDetail.duration;
                    // Results show only when the test's component id is 2.
                    w6.showsResults = (testDetail.getComponent() != null && testDetail.getComponent().id != null && testDetail.getComponent().id.intValue() == 2);

                    final String testTitle = testDetail.title;
                    w6.testName = testTitle;

                    if (testTitle != null && testTitle.contains(":"))
                    {
                        // Only the text after the first colon is kept and trimmed: "Level 2:
                        // Push-ups" gives "Push-ups"; with two colons only the middle part
                        // remains.
                        w6.testName = w6.testName.split(":")[1].trim();
                    }

                    ((ArrayList) w6.getExercises()).clear();

                    if (testDetail.getComponent() != null && testDetail.getComponent().id != null)
                    {
                        final int r = ImageDecoder.emphasisKeyOf(testDetail.getComponent().id);
                        Emphasis emphasis2;

                        if (this.appModel.valuesByKey.containsKey(r))
                        {
                            emphasis2 = (Emphasis) this.appModel.valuesByKey.get(r);
                        }
                        else
                        {
                            emphasis2 = null;
                        }

                        if (emphasis2 != null)
                        {
                            ((ArrayList) w6.getExercises()).add(emphasis2);
                        }
                    }

                    w6.getRecords().clear();

                    // Test steps become coach exercise records; they carry no rest time, so no
                    // rests are inserted after them.
                    for (final Object source : testDetail.steps)
                    {
                        final ContainerExercise containerExercise2 = (ContainerExercise) source;
                        final ContainerCoachExercise containerCoachExercise2 = new ContainerCoachExercise();
                        this.notifyHandlers(containerCoachExercise2);
                        w6.getRecords().add(containerCoachExercise2);
                        containerCoachExercise2.setSessionId(containerExercise2.getSessionId());
                        containerCoachExercise2.exerciseId = containerExercise2.getExerciseId();
                        containerCoachExercise2.exerciseInfo = containerExercise2.getExerciseInfo();
                        containerCoachExercise2.duration = containerExercise2.duration;
                        containerCoachExercise2.exerciseUnit = containerExercise2.exerciseUnit;
                    }
                }
                else if (w6.getSets() != 13 && w6.getSets() != 14)
                {
                    // Endurance trainings (sets 5 or 7) with no stored emphasis show an endurance
                    // placeholder.
                    if (((ArrayList) w6.getExercises()).isEmpty() && (w6.getSets() == 7 || w6.getSets() == 5))
                    {
                        ((ArrayList) w6.getExercises()).add(new Emphasis(Strings.get(R.string.coach_training_emphasis_endurance)));
                    }
                }
                else
                {
                    // Interval trainings (sets 13 and 14) always get the interval label, and a run
                    // of one also gets its test's title.
                    if (w6 instanceof ContainerCoachTrainingRun && w6.getMaxDuration() != null && this.appModel.getPageMap().containsKey(w6.getMaxDuration()))
                    {
                        w6.testName = ((ContainerTest) this.appModel.getPageMap().get(w6.getMaxDuration())).title;
                    }
                    ((ArrayList) w6.getExercises()).add(new Emphasis(Strings.get(R.string.coach_training_emphasis_interval)));
                }

                for (final Object record : w6.getRecords())
                {
                    final ContainerCoachExercise containerExercise3 = (ContainerCoachExercise) record;
                    if (containerExercise3.getExerciseId() != null)
                    {
                        // Each record with an exercise id is completed from its exercise
                        // definition in namesByKey.
                        containerExercise3.copyFrom((ContainerExercise) this.appModel.namesByKey.get(containerExercise3.getExerciseId()));
                    }

                    containerExercise3.visibleGroupId = containerExercise3.groupId;
                    // A training without stored image takes the first record's height; warm-ups
                    // skip this.
                    if (w6.getSets() != 1 && w6.height == null)
                    {
                        w6.height = containerExercise3.height;
                    }

                    // For sets other than 4 to 7, 13 and 14 the note is the exercise goal, except
                    // that sets 10 and 11 with both rounds and duration format the two together,
                    // for example 3 rounds with a 30-second duration.
                    if (w6.getSets() != 6 && w6.getSets() != 7 && w6.getSets() != 4 && w6.getSets() != 5 && w6.getSets() != 13 && w6.getSets() != 14)
                    {
                        if ((w6.getSets() != 10 && w6.getSets() != 11) || containerExercise3.getExerciseInfo() == null || containerExercise3.duration == null)
                        {
                            containerExercise3.setNote(ExerciseUtils.formatGoal(containerExercise3, this.appModel.getSessionState().getUnitSystem()));
                            continue;
                        }

                        final Integer rounds = containerExercise3.getExerciseInfo().value;
                        final Double seconds = containerExercise3.duration.toSeconds();
                        final UnitSystem unitSystem = this.appModel.getSessionState().getUnitSystem();
                        containerExercise3.setNote(UnitFormatter.formatPair(rounds.doubleValue(), seconds, MeasureUnit.rounds, MeasureUnit.duration_pretty, unitSystem));
                        continue;
                    }

                    // For sets 4 to 7, 13 and 14 a run notes what to maximise: sets 6 and 7 reps
                    // with rests, otherwise displayState 2 reps, 3 time, anything else no note. A
                    // non-run screen gets a generic maximum note.
                    if (w6 instanceof ContainerCoachTrainingRun)
                    {
                        if (w6.getSets() != 6 && w6.getSets() != 7)
                        {
                            final int resultKind = containerExercise3.displayState;
                            if (resultKind == 2)
                            {
                                containerExercise3.setNote(Strings.get(R.string.coach_training_info_max_reps));
                                continue;
                            }
                            if (resultKind == 3)
                            {
                                containerExercise3.setNote(Strings.get(R.string.coach_training_info_max_time));
                            }
                            continue;
                        }
                        containerExercise3.setNote(Strings.get(R.string.coach_training_info_max_reps_with_rests));
                        continue;
                    }

                    containerExercise3.setNote(Strings.get(R.string.coach_training_info_max));
                }

                w6.notes.clear();
                final HashSet hashSet6 = new HashSet();

                // Required items of all records, once per id in first-seen order.
                for (final Object record : w6.getRecords())
                {
                    for (final Object entry : ((ContainerCoachExercise) record).finalEntries)
                    {
                        final OptionalCount optionalCount4 = (OptionalCount) entry;
                        if (hashSet6.contains(optionalCount4.getId()))
                        {
                            continue;
                        }

                        w6.notes.add(optionalCount4);
                        hashSet6.add(optionalCount4.getId());
                    }
                }

                if (w6 instanceof ContainerCoachTrainingInfo)
                {
                    final ContainerCoachTrainingInfo item4 = (ContainerCoachTrainingInfo) w6;
                    // The short module text, or null for a module without one.
                    item4.description = (String) this.moduleTextsShort.get(WorkoutCodes.unmapTypeCode(w6.getSets()));

                    if (item4.getSets() == 1 && item4.getMaxDuration() != null && this.appModel.getPageMap().containsKey(item4.getMaxDuration()))
                    {
                        // A warm-up with a test id shows the test's title as subtitle.
                        item4.subtitle = ((ContainerTest) this.appModel.getPageMap().get(item4.getMaxDuration())).title;
                    }

                    // The test's state is read after a refresh between loading and unloading
                    // the test.
                    if (item4.getMaxDuration() != null && this.appModel.getPageMap().containsKey(item4.getMaxDuration()))
                    {
                        final ContainerTest containerTest14 = (ContainerTest) this.appModel.getPageMap().get(item4.getMaxDuration());
                        containerTest14.onPause.execute();
                        containerTest14.onSkip.execute();
                        item4.setRepeatCount(containerTest14.state);
                        containerTest14.onResume.execute();
                    }
                }

                final boolean isRun = w6 instanceof ContainerCoachTrainingRun;
                // Runs and result screens show per exercise the latest result in primaryMuscle and
                // the best in tertiaryMuscle.
                if (isRun || w6 instanceof ContainerCoachTrainingResult)
                {
                    for (final Object record : w6.getRecords())
                    {
                        final ContainerCoachExercise containerCoachExercise4 = (ContainerCoachExercise) record;
                        if (containerCoachExercise4.getExerciseId() == null)
                        {
                            continue;
                        }

                        ArrayList j7;

                        if (w6 instanceof ContainerCoachTrainingResult)
                        {
                            // The result screen reads rows of this training ordered by value, so
                            // the last row is the highest value.
                            j7 = LocalStore.queryRows("CoachResults", "trainingId=" + w6.getSessionId() + " AND exerciseId=" + containerCoachExercise4.getExerciseId() + " AND value IS NOT NULL", new String[] { "createdOn", "value" }, "value");
                        }
                        else
                        {
                            // A run reads results of the same module ordered by time, falling back
                            // to any module when there are none, so the last row is the newest.
                            j7 = LocalStore.queryRows("CoachResults", "trainingModule=" + WorkoutCodes.unmapTypeCode(w6.getSets()) + " AND exerciseId=" + containerCoachExercise4.getExerciseId().toString() + " AND value IS NOT NULL", new String[] { "createdOn", "value" }, "createdOn");

                            if (j7.isEmpty())
                            {
                                j7 = LocalStore.queryRows("CoachResults", "exerciseId=" + containerCoachExercise4.getExerciseId().toString() + " AND value IS NOT NULL", new String[] { "createdOn", "value" }, "createdOn");
                            }
                        }

                        if (!j7.isEmpty())
                        {
                            final ContentValues contentValues12 = (ContentValues) j7.get(j7.size() - 1);
                            containerCoachExercise4.primaryMuscle = new DatedCount(new Date(contentValues12.getAsInteger("createdOn").intValue() * 1000L), contentValues12.getAsInteger("value"));
                        }

                        final ArrayList j8 = LocalStore.queryRows("CoachResultsBests", "trainingModule=" + WorkoutCodes.unmapTypeCode(w6.getSets()) + " AND exerciseId=" + containerCoachExercise4.getExerciseId(), new String[] { "createdOn", "value" }, null);
                        ContentValues bestValues;
                        if (j8.size() > 0)
                        {
                            bestValues = (ContentValues) j8.get(0);
                        }
                        else
                        {
                            bestValues = null;
                        }

                        if (bestValues != null)
                        {
                            containerCoachExercise4.tertiaryMuscle = new DatedCount(new Date(bestValues.getAsInteger("createdOn").intValue() * 1000L), bestValues.getAsInteger("value"));
                        }

                        // Without a stored best the latest result stands in.
                        if (containerCoachExercise4.tertiaryMuscle == null)
                        {
                            containerCoachExercise4.tertiaryMuscle = containerCoachExercise4.primaryMuscle;
                        }
                    }

                    if (isRun)
                    {
                        // Rounds-based trainings (sets 10 and 11) are expanded into exercise and
                        // rest pairs; tests and interval trainings get rest inserts and repeats;
                        // other runs keep their records.
                        if (w6.getSets() != 10 && w6.getSets() != 11)
                        {
                            if (w6.getSets() == 3 || w6.getSets() == 13 || w6.getSets() == 14)
                            {
                                if (w6.getSets() == 13 || w6.getSets() == 14)
                                {
                                    // insert a rest after every exercise that defines one
                                    int n6 = -1;
                                    // The index jumps onto each inserted rest, and new rests have
                                    // no rest time of their own, so a rest is never expanded.
                                    // Example: [A with rest, B] becomes [A, rest, B].
                                    while (n6 < w6.getRecords().size() - 1)
                                    {
                                        final int next = n6 + 1;
                                        final ContainerCoachExercise item6 = (ContainerCoachExercise) w6.getRecords().get(next);
                                        if (item6.equipment == null)
                                        {
                                            n6 = next;
                                            continue;
                                        }

                                        n6 += 2;
                                        final ContainerCoachExercise containerCoachExercise7 = new ContainerCoachExercise();
                                        w6.getRecords().add(n6, containerCoachExercise7);
                                        containerCoachExercise7.setSessionId(item6.getSessionId());
                                        containerCoachExercise7.exerciseId = item6.getExerciseId();
                                        containerCoachExercise7.displayState = item6.displayState;
                                        containerCoachExercise7.duration = item6.equipment;
                                        containerCoachExercise7.primaryMuscle = item6.primaryMuscle;
                                        containerCoachExercise7.tertiaryMuscle = item6.tertiaryMuscle;
                                        containerCoachExercise7.title = Strings.get(R.string.coach_training_run_rest);
                                        containerCoachExercise7.origin = item6.origin;
                                        // The rest shows its exercise's media until the loop below
                                        // gives it the following exercise's.
                                        containerCoachExercise7.width = item6.width;
                                        containerCoachExercise7.height = item6.height;
                                        containerCoachExercise7.favorite = true;
                                        this.notifyHandlers(containerCoachExercise7);
                                    }
                                }

                                // exercises that are done twice appear twice in the run
                                int n7 = -1;
                                while (n7 < w6.getRecords().size() - 1)
                                {
                                    final int next = n7 + 1;
                                    final ContainerExercise containerExercise4 = (ContainerCoachExercise) w6.getRecords().get(next);
                                    // repeatOnce is turned into repeat before the check, so it
                                    // duplicates the record the same way as repeat.
                                    if (containerExercise4.repeatOnce)
                                    {
                                        containerExercise4.repeatOnce = false;
                                        containerExercise4.repeat = true;
                                    }

                                    if (!containerExercise4.repeat)
                                    {
                                        n7 = next;
                                        continue;
                                    }

                                    final ArrayList records = w6.getRecords();
                                    // The duplicate is the same object inserted right after it;
                                    // moving n7 by 2 steps past it, so [A repeated, B] becomes [A,
                                    // A, B] and the loop ends instead of duplicating A again.
                                    n7 += 2;
                                    records.add(n7, containerExercise4);
                                }
                            }
                        }
                        else
                        {
                            // expand rounds into exercise / rest pairs
                            if (w6.getRecords().size() > 0)
                            {
                                // Trace for one exercise E with 3 rounds: E becomes E, R, E, R, E,
                                // R with the last rest doubled and flagged through setActive; the
                                // trailing rest is then removed, leaving E, R, E, R, E. E is the
                                // same object at each position.
                                for (int n4 = 0; n4 < w6.getRecords().size(); n4++)
                                {
                                    final ContainerCoachExercise containerCoachExercise5 = (ContainerCoachExercise) w6.getRecords().get(n4);
                                    if (containerCoachExercise5.getExerciseInfo() != null)
                                    {
                                        for (int n5 = 0; n5 < containerCoachExercise5.getExerciseInfo().value; n5++)
                                        {
                                            final int restIndex = n4 + 1;
                                            boolean b8;
                                            if (n5 == containerCoachExercise5.getExerciseInfo().value - 1)
                                            {
                                                b8 = true;
                                            }
                                            else
                                            {
                                                b8 = false;
                                            }

                                            final ContainerCoachExercise containerCoachExercise6 = new ContainerCoachExercise();
                                            w6.getRecords().add(restIndex, containerCoachExercise6);
                                            containerCoachExercise6.setSessionId(containerCoachExercise5.getSessionId());
                                            containerCoachExercise6.exerciseId = containerCoachExercise5.getExerciseId();
                                            containerCoachExercise6.displayState = containerCoachExercise5.displayState;
                                            containerCoachExercise6.duration = containerCoachExercise5.equipment;
                                            containerCoachExercise6.primaryMuscle = containerCoachExercise5.primaryMuscle;
                                            containerCoachExercise6.tertiaryMuscle = containerCoachExercise5.tertiaryMuscle;
                                            containerCoachExercise6.title = Strings.get(R.string.coach_training_run_rest);
                                            containerCoachExercise6.origin = containerCoachExercise5.origin;
                                            containerCoachExercise6.favorite = true;
                                            containerCoachExercise6.setActive(b8);
                                            this.notifyHandlers(containerCoachExercise6);

                                            if (b8)
                                            {
                                                containerCoachExercise6.duration = Seconds.doubled(containerCoachExercise6.duration);
                                                n4 = restIndex;
                                            }
                                            else
                                            {
                                                n4 += 2;
                                                w6.getRecords().add(n4, containerCoachExercise5);
                                            }
                                        }
                                    }

                                    // Clearing the count stops this loop from expanding E again
                                    // when it reaches E's later positions, which are the same
                                    // object.
                                    containerCoachExercise5.exerciseInfo = null;
                                }
                            }

                            // A trailing rest is dropped, so the run ends on an exercise.
                            if (!w6.getRecords().isEmpty() && ((ContainerCoachExercise) w6.getRecords().get(w6.getRecords().size() - 1)).favorite)
                            {
                                w6.getRecords().remove(w6.getRecords().size() - 1);
                            }
                        }

                        // a rest shows the exercise that follows it
                        if (w6.getRecords().size() > 2)
                        {
                            // The first and last records are skipped, so each rest between them
                            // takes the media and repeat flags of the record after it.
                            for (int n8 = 1; n8 < w6.getRecords().size() - 1; n8++)
                            {
                                final ContainerCoachExercise current = (ContainerCoachExercise) w6.getRecords().get(n8);
                                if (current.favorite)
                                {
                                    final ContainerCoachExercise following = (ContainerCoachExercise) w6.getRecords().get(n8 + 1);
                                    current.height = following.height;
                                    current.width = following.width;
                                    current.visibleGroupId = following.visibleGroupId;
                                    current.repeat = following.repeat;
                                    current.repeatOnce = following.repeatOnce;
                                }
                            }
                        }
                    }
                    else if (w6 instanceof ContainerCoachTrainingResult)
                    {
                        final ContainerCoachTrainingResult containerCoachTrainingResult2 = (ContainerCoachTrainingResult) w6;
                        final String i2 = this.appModel.getCache().getOrDefault("l", null);

                        // The cached "l" entry wins; without it, success means restriction code 13
                        // is not stored as turned off.
                        if (i2 != null)
                        {
                            containerCoachTrainingResult2.success = "1".equals(i2);
                        }
                        else
                        {
                            containerCoachTrainingResult2.success = (LocalStore.countRowsWhere("CoachRestrictions", "id=" + WorkoutCodes.mapCodeToNative(13)) == 0);
                        }
                    }
                }
            }
            else if (trainingSession instanceof ContainerCoachCompleted)
            {
                final ContainerCoachCompleted completed3 = (ContainerCoachCompleted) trainingSession;
                final ArrayList dayTrainings5 = LocalStore.queryCoach(new String[] { "id" });
                ContentValues contentValues13;
                if (!dayTrainings5.isEmpty())
                {
                    contentValues13 = (ContentValues) dayTrainings5.get(0);
                }
                else
                {
                    contentValues13 = null;
                }

                completed3.setOnSelect(new Action(this, trainingSession));

                final ProgressPeriod coach = ProgressPeriod.coach;
                final Statistics statistics7 = completed3.statistics;
                statistics7.level = coach;
                // totalExercises gets the coach id when a coach row exists, else null.
                statistics7.totalExercises = (contentValues13 != null) ? contentValues13.getAsInteger("id") : null;
            }
            else if (trainingSession instanceof ContainerSettingsSubscription)
            {
                ((ContainerSettingsSubscription) trainingSession).renewAction = new Action(this, trainingSession);
            }
        }
    }

    /**
     * Computes each training's version before display: 1 marks an open training and 2 a finished
     * one, as confirmChange treats them, and 3 comes from cache entries or stored state 3. Week
     * and day screens recurse into their trainings with b true; a completed day is skipped.
     */
    @Override
    public final void onItemHighlighted(final TrainingSession trainingSession, final boolean b)
    {
        if (trainingSession instanceof ContainerCoachWeekDays)
        {
            for (final Object day : ((ContainerCoachWeekDays) trainingSession).days)
            {
                this.onItemHighlighted((ContainerCoachDayBase) day, true);
            }
        }
        else if (trainingSession instanceof ContainerCoachDayTrainings)
        {
            final ContainerCoachDayBase containerCoachDayBase2 = (ContainerCoachDayTrainings) trainingSession;
            if (!containerCoachDayBase2.completed)
            {
                for (final Object item : containerCoachDayBase2.items2)
                {
                    this.onItemHighlighted((ContainerCoachTrainingBase) item, true);
                }
            }
        }
        else if (trainingSession instanceof ContainerCoachTrainingBase)
        {
            final ContainerCoachTrainingBase w = (ContainerCoachTrainingBase) trainingSession;
            if (w.sets == 1)
            {
                w.version = 1;

                // A warm-up is done when CoachWarmups has a row for its day; otherwise "j" equal
                // to "0" makes it version 3.
                if (LocalStore.countRowsWhere("CoachWarmups", "dayNumber=" + w.day) > 0)
                {
                    w.version = 2;
                }
                else if ("0".equals(this.appModel.cache.overrides.get("j")))
                {
                    w.version = 3;
                }
            }
            else
            {
                w.version = 1;
                // Stored state 2 gives version 2, state 3 gives 3, and any other or null state
                // leaves 1.
                final ArrayList trainingState = LocalStore.queryRows("CoachTrainingsStates", "trainingId=" + w.sessionId, new String[] { "state" }, null);
                if (trainingState.size() > 0)
                {
                    int version = 1;
                    final Integer asInteger = ((ContentValues) trainingState.get(0)).getAsInteger("state");
                    if (asInteger != null)
                    {
                        final int intValue = asInteger;
                        if (intValue == 2)
                        {
                            version = 2;
                        }
                        else if (intValue == 3)
                        {
                            version = 3;
                        }
                    }
                    w.version = version;
                }
            }
        }
        else if (trainingSession instanceof ContainerTest && !b)
        {
            final ContainerTest test = (ContainerTest) trainingSession;
            final ContainerCoachTrainingBase warmup = test.trainingInfo;
            if (warmup != null)
            {
                warmup.version = 1;

                // a warm-up counts for two hours
                final ArrayList warmups = LocalStore.queryRows("TestsWarmups", "testId=" + test.id, new String[] { "completedOn" }, null);
                // Example: a warm-up completed at 1000 s with the clock at 8000 s gives 7000 <
                // 7200, so it counts as done.
                if (warmups.size() > 0 && new Date().getTime() / 1000.0f - ((ContentValues) warmups.get(0)).getAsFloat("completedOn") < 7200.0f)
                {
                    test.trainingInfo.version = 2;
                }

                // An open test warm-up becomes version 3 while "i" is "0", the value onItemRemoved
                // writes for version 3.
                if (test.trainingInfo.version == 1 && "0".equals(this.appModel.cache.overrides.get("i")))
                {
                    test.trainingInfo.version = 3;
                }
            }
        }
    }

    /**
     * Decides whether navigation to a container goes on. ContainerCoach, a purchase screen once a
     * plan exists, and plain training entries are replaced here by the screen to show; other cases
     * return b unchanged.
     */
    @Override
    public final boolean shouldProceed(final TrainingSession trainingSession, final Object o, final boolean b)
    {
        if (trainingSession instanceof ContainerCoach)
        {
            if (!b)
            {
                final boolean hasActiveSubscription = this.hasActiveSubscription();
                TrainingSession next = null;
                // With a subscription, a coach row with weekId opens the week and one without
                // opens the purchase screen; without a subscription the teaser opens.
                if (hasActiveSubscription)
                {
                    final ArrayList list = LocalStore.queryRows("Coach", null, new String[] { "weekId" }, null);
                    ContentValues contentValues;
                    if (list.size() > 0)
                    {
                        contentValues = (ContentValues) list.get(0);
                    }
                    else
                    {
                        contentValues = null;
                    }
                    if (contentValues != null && contentValues.getAsInteger("weekId") != null && contentValues.getAsInteger("weekId") != null)
                    {
                        next = new ContainerCoachWeekDays();
                    }
                    if (next == null)
                    {
                        next = new ContainerCoachPurchased();
                    }
                }
                if (next == null)
                {
                    next = new ContainerCoachTeaser();
                }
                next.phase = 0;
                // The stack is cleared so the entry screen becomes its only item.
                while (this.appModel.queue.size() > 0)
                {
                    this.appModel.queue.pop();
                }
                final ObservableStack queue = this.appModel.queue;
                this.notifyHandlers(next);
                queue.push(next);
            }
            return true;
        }
        if (trainingSession instanceof ContainerCoachPurchased)
        {
            // A purchase screen is skipped once a plan with id exists, restarting from
            // ContainerCoach so the first branch picks the entry screen.
            if (LocalStore.countRowsWhere("Coach", "id IS NOT NULL") > 0)
            {
                if (!b)
                {
                    final Action navigate = this.appModel.navigation.onStop;
                    final ContainerCoach item = new ContainerCoach();
                    this.notifyHandlers(item);
                    navigate.perform(item, false);
                }
                return true;
            }
        }
        else if (trainingSession instanceof ContainerCoachTrainingBase && !(trainingSession instanceof ContainerCoachTrainingInfo) && !(trainingSession instanceof ContainerCoachTrainingRun))
        {
            // A plain training entry from the week list opens as a training info with the same
            // session id.
            if (!b)
            {
                final TrainingSession item2 = new ContainerCoachTrainingInfo();
                item2.sessionId = trainingSession.sessionId;
                final ObservableStack queue2 = this.appModel.queue;
                this.notifyHandlers(item2);
                queue2.push(item2);
            }
            return true;
        }
        return b;
    }

    /**
     * Handles answers of the three dialogs this class opens, told apart by identifier. Each acts
     * only while it is still the current dialog, and clears it first.
     */
    @Override
    public final void onDialog(final DialogText dialogText, final Message message)
    {
        if ("7ce6557a-b34d-4467-a29a-458f71c193cb".equals(dialogText.identifier))
        {
            if (this.appModel.dialog != dialogText)
            {
                return;
            }
            this.appModel.setDialog(null);
            final Object payload = message.payload;
            // Only the skip button carries payload 1; it calls onStop2 with TRUE, so confirmChange
            // writes the skip instead of asking again.
            if (!(payload instanceof Integer) || ((Integer) payload).intValue() != 1)
            {
                return;
            }

            if (!(this.appModel.queue.peek() instanceof ContainerCoachTrainingInfo))
            {
                return;
            }

            final Action onStop2 = ((ContainerCoachTrainingInfo) this.appModel.queue.peek()).onStop2;
            if (onStop2 != null)
            {
                onStop2.perform(Boolean.TRUE, false);
            }
        }
        else if ("ec92f65c-0dd4-405c-afaa-90271e2b6adb".equals(dialogText.identifier))
        {
            if (this.appModel.dialog != dialogText)
            {
                return;
            }

            this.appModel.setDialog(null);
            final Object payload = message.payload;

            // Cancel carries 0 and ends here. The button without payload stores "k" = "1", which
            // stops confirmChange from offering this dialog again; both it and OK (payload 1) then
            // start the training.
            if (payload instanceof Integer && ((Integer) payload).intValue() == 0)
            {
                return;
            }

            if (message.payload == null)
            {
                this.appModel.cache.source.perform(SettingsStore.singleEntry("k", "1"), false);
            }

            if (this.appModel.queue.peek() instanceof ContainerCoachTrainingInfo)
            {
                final Action onStart2 = ((ContainerCoachTrainingInfo) this.appModel.queue.peek()).onStart2;
                if (onStart2 != null)
                {
                    // onStart2 gets TRUE as its object, so confirmChange skips the dialog check
                    // and pushes the run.
                    onStart2.perform(Boolean.TRUE, false);
                }
            }
        }
        else if ("9c07221f-df46-4168-ae05-45dcfe02fd30".equals(dialogText.identifier))
        {
            if (this.appModel.dialog != dialogText)
            {
                return;
            }

            this.appModel.setDialog(null);

            // Cancel (0) does nothing more.
            if (Integer.valueOf(0).equals(message.payload))
            {
                return;
            }

            final Object payload = message.payload;

            if ("4925e69b-b13c-4fb8-858a-1be9b0bd6292".equals(payload))
            {
                // The coach button restarts the coach flow without finishing the run.
                final Action navigate = this.appModel.navigation.onStop;
                final ContainerCoach item = new ContainerCoach();
                this.notifyHandlers(item);
                navigate.perform(item, false);
                return;
            }

            if ("6174c782-d390-4c30-a032-ce79a21283da".equals(payload))
            {
                // The interval button stores "l" = "1"; it and the confirm button, which has no
                // payload, then finish the run.
                this.appModel.cache.source.perform(SettingsStore.singleEntry("l", "1"), false);
            }

            if (this.appModel.queue.peek() instanceof ContainerCoachTrainingRun)
            {
                final Action onDelete = ((ContainerCoachTrainingRun) this.appModel.queue.peek()).onDelete;
                if (onDelete != null)
                {
                    // FALSE as object keeps confirmChange from completing the test for this run.
                    onDelete.perform(Boolean.FALSE, false);
                }
            }
        }
    }

    /**
     * Validates and performs the Actions made in onItemChanged. With validateOnly true it only
     * reports whether the action is allowed; otherwise it also acts. Actions not matched below are
     * allowed.
     */
    @Override
    public final boolean confirmChange(final Action action, final Object o, final boolean validateOnly)
    {
        final Integer one = 1;
        final Integer zero = 0;

        if (action.owner instanceof ContainerTest)
        {
            final ContainerTest test = (ContainerTest) action.owner;

            if (action == test.firstInfo)
            {
                if (!validateOnly)
                {
                    this.appModel.navigation.onStop.perform(new ContainerCoach(), false);
                }
            }
            else if (action == test.onStart && !validateOnly)
            {
                final ContainerCoachTrainingBase warmup = test.trainingInfo;
                // An open warm-up is shown first; otherwise the test itself starts as a run.
                if (warmup != null && warmup.version == 1)
                {
                    this.appModel.getQueue().push(test.trainingInfo);
                    return true;
                }

                final ContainerCoachTrainingRun item = new ContainerCoachTrainingRun();
                // laps picks what finishing does in the run's onDelete: 1 stores coach results, 2
                // just leaves a test, 3 records a warm-up.
                item.laps = 2;
                item.sets = 3;
                item.maxDuration = test.id;
                final ObservableStack queue = this.appModel.getQueue();
                this.notifyHandlers(item);
                queue.push(item);
            }
        }
        else if (action.owner instanceof ContainerCoachPurchased)
        {
            if (action == ((ContainerCoachPurchased) action.owner).onBuy && !validateOnly)
            {
                final ObservableStack queue2 = this.appModel.getQueue();
                final ContainerCoachWizardProfile item2 = new ContainerCoachWizardProfile(true);
                this.notifyHandlers(item2);
                queue2.push(item2);
            }
        }
        else if (action.owner instanceof ContainerCoachTeaser)
        {
            final ContainerCoachTeaser teaser = (ContainerCoachTeaser) action.owner;
            if (action == teaser.onJoin)
            {
                // Joining works only from the top teaser and pushes the demo week from
                // createTestDays.
                if (this.appModel.getQueue().peek() != teaser)
                {
                    return false;
                }

                if (!validateOnly)
                {
                    this.appModel.getQueue().push(this.createTestDays());
                }
            }
        }
        else if (action.owner instanceof ContainerCoachWizardBase)
        {
            final ContainerCoachWizardBase base = (ContainerCoachWizardBase) action.owner;
            if (action == base.completionCallback)
            {
                // Goal, focus and frequency steps cannot complete without a choice.
                if (base instanceof ContainerCoachWizardGoal)
                {
                    if (((ContainerCoachWizardGoal) base).goal == null)
                    {
                        return false;
                    }
                }
                else if (base instanceof ContainerCoachWizardFocus)
                {
                    if (((ContainerCoachWizardFocus) base).focus == null)
                    {
                        return false;
                    }
                }
                else if (base instanceof ContainerCoachWizardFrequency && ((ContainerCoachWizardFrequency) base).frequency == null)
                {
                    return false;
                }

                if (validateOnly)
                {
                    return true;
                }

                // Steps follow a fixed chain: profile, goal, focus, frequency, items,
                // restrictions, blacklist (only when blacklist rows exist), confirm; each passes
                // its four flags on.
                if (base instanceof ContainerCoachWizardProfile)
                {
                    final ObservableStack queue2 = this.appModel.getQueue();
                    final ContainerCoachWizardGoal item2 = new ContainerCoachWizardGoal(base.isShowsHeader(), base.isShowsFooter(), base.isAllowsSkip(), base.isAllowsNext());
                    this.notifyHandlers(item2);
                    queue2.push(item2);
                }
                else if (base instanceof ContainerCoachWizardGoal)
                {
                    final ObservableStack queue3 = this.appModel.getQueue();
                    final ContainerCoachWizardFocus item3 = new ContainerCoachWizardFocus(base.isShowsHeader(), base.isShowsFooter(), base.isAllowsSkip(), base.isAllowsNext());
                    this.notifyHandlers(item3);
                    queue3.push(item3);
                }
                else if (base instanceof ContainerCoachWizardFocus)
                {
                    final ObservableStack queue4 = this.appModel.getQueue();
                    final ContainerCoachWizardFrequency item4 = new ContainerCoachWizardFrequency(base.isShowsHeader(), base.isShowsFooter(), base.isAllowsSkip(), base.isAllowsNext());
                    this.notifyHandlers(item4);
                    queue4.push(item4);
                }
                else if (base instanceof ContainerCoachWizardFrequency)
                {
                    final ObservableStack queue5 = this.appModel.getQueue();
                    final ContainerCoachWizardItems item5 = new ContainerCoachWizardItems(base.isShowsHeader(), base.isShowsFooter(), base.isAllowsSkip(), base.isAllowsNext());
                    this.notifyHandlers(item5);
                    queue5.push(item5);
                }
                else if (base instanceof ContainerCoachWizardItems)
                {
                    final ObservableStack queue6 = this.appModel.getQueue();
                    final ContainerCoachWizardRestrictions item6 = new ContainerCoachWizardRestrictions(base.isShowsHeader(), base.isShowsFooter(), base.isAllowsSkip(), base.isAllowsNext());
                    this.notifyHandlers(item6);
                    queue6.push(item6);
                }
                else if (base instanceof ContainerCoachWizardRestrictions)
                {
                    if (LocalStore.count("ExercisesBlacklists") > 0)
                    {
                        final ObservableStack queue7 = this.appModel.getQueue();
                        final ContainerCoachWizardBlacklist item7 = new ContainerCoachWizardBlacklist(base.isShowsHeader(), base.isShowsFooter(), base.isAllowsSkip(), base.isAllowsNext());
                        this.notifyHandlers(item7);
                        queue7.push(item7);
                    }
                    else
                    {
                        final ObservableStack queue8 = this.appModel.getQueue();
                        final ContainerCoachWizardConfirm item8 = new ContainerCoachWizardConfirm(base.isShowsHeader(), base.isShowsFooter(), base.isAllowsSkip(), base.isAllowsNext());
                        this.notifyHandlers(item8);
                        queue8.push(item8);
                    }
                }
                else if (base instanceof ContainerCoachWizardBlacklist)
                {
                    final ObservableStack queue9 = this.appModel.getQueue();
                    final ContainerCoachWizardConfirm item9 = new ContainerCoachWizardConfirm(base.isShowsHeader(), base.isShowsFooter(), base.isAllowsSkip(), base.isAllowsNext());
                    this.notifyHandlers(item9);
                    queue9.push(item9);
                }
                else if (base instanceof ContainerCoachWizardConfirm || base instanceof ContainerCoachWizardConflicts)
                {
                    // Confirm and conflicts both build the create request from every wizard step
                    // still on the queue.
                    final RequestCoachCreate request = new RequestCoachCreate();
                    request.sendMode = 2;
                    request.setValue(base.isShowsFooter(), "CreateCoach");
                    request.setCreateWeekNew(base.isAllowsSkip());
                    request.setCreateWeekNext(base.isAllowsNext());
                    // The first send is a probe; a conflicts step on the queue switches it off, so
                    // the second send commits.
                    request.setValue(Boolean.TRUE, "Probe");
                    // CreateCoach is reset to false here and set true only when the loop meets a
                    // goal step, as in the full wizard; a wizard entered at frequency leaves it
                    // false.
                    request.setValue(Boolean.FALSE, "CreateCoach");
                    final RequestCoach.ResponseCoach coach = new RequestCoach.ResponseCoach();
                    request.setCoach(coach);

                    for (final Object trainingSession2 : this.appModel.getQueue())
                    {
                        if (trainingSession2 instanceof ContainerCoachWizardGoal)
                        {
                            coach.setGoal(((ContainerCoachWizardGoal) trainingSession2).goal.id);
                            request.setValue(Boolean.TRUE, "CreateCoach");
                        }
                        else if (trainingSession2 instanceof ContainerCoachWizardFocus)
                        {
                            coach.setFocus(((ContainerCoachWizardFocus) trainingSession2).focus.id);
                        }
                        else if (trainingSession2 instanceof ContainerCoachWizardFrequency)
                        {
                            coach.setFrequency(((ContainerCoachWizardFrequency) trainingSession2).frequency.id);
                        }
                        else if (trainingSession2 instanceof ContainerCoachWizardItems)
                        {
                            final ContainerCoachWizardItems containerCoachWizardItems = (ContainerCoachWizardItems) trainingSession2;
                            final ArrayList list = new ArrayList();
                            for (final Object entry : containerCoachWizardItems.selectedItems)
                            {
                                list.add(Integer.valueOf(((CoachItem) entry).index));
                            }
                            coach.setValue(list, "Items");
                        }
                        else if (trainingSession2 instanceof ContainerCoachWizardRestrictions)
                        {
                            final ContainerCoachWizardRestrictions containerCoachWizardRestrictions = (ContainerCoachWizardRestrictions) trainingSession2;
                            final ArrayList list2 = new ArrayList();

                            // deselected restrictions are sent to the server
                            for (final Object entry : containerCoachWizardRestrictions.restrictions)
                            {
                                final CoachRestriction recordK = (CoachRestriction) entry;
                                if (!containerCoachWizardRestrictions.selected.contains(recordK))
                                {
                                    list2.add(Integer.valueOf(recordK.index));
                                }
                            }
                            coach.setValue(list2, "Restrictions");
                        }
                        else if (trainingSession2 instanceof ContainerCoachWizardBlacklist)
                        {
                            final ContainerCoachWizardBlacklist containerCoachWizardBlacklist = (ContainerCoachWizardBlacklist) trainingSession2;
                            if (!containerCoachWizardBlacklist.selectedItems.isEmpty())
                            {
                                final ArrayList list3 = containerCoachWizardBlacklist.selectedItems;
                                // Blacklisted exercises the user picked are sent as whitelisted.
                                request.setExercisesWhitelisted(new ArrayList(list3));
                            }
                        }
                        else if (trainingSession2 instanceof ContainerCoachWizardConflicts)
                        {
                            final ContainerCoachWizardConflicts containerCoachWizardConflicts = (ContainerCoachWizardConflicts) trainingSession2;
                            request.setValue(Boolean.FALSE, "Probe");

                            // Accepted conflicting items are added to the chosen ones.
                            if (containerCoachWizardConflicts.resolutions.size() > 0)
                            {
                                final ArrayList list4 = new ArrayList();

                                if ((List) coach.getValue("Items") != null)
                                {
                                    for (final Integer item : (List<Integer>) coach.getValue("Items"))
                                    {
                                        list4.add(item);
                                    }
                                }

                                for (final Object entry : containerCoachWizardConflicts.resolutions)
                                {
                                    list4.add(Integer.valueOf(((CoachItem) entry).index));
                                }

                                coach.setValue(list4, "Items");
                            }

                            if (containerCoachWizardConflicts.suggestions.size() > 0)
                            {
                                final ArrayList list5 = new ArrayList();
                                if ((List) coach.getValue("Restrictions") != null)
                                {
                                    for (final Integer restriction : (List<Integer>) coach.getValue("Restrictions"))
                                    {
                                        list5.add(restriction);
                                    }
                                }

                                for (final Object entry : containerCoachWizardConflicts.suggestions)
                                {
                                    // Integer.valueOf selects remove(Object), deleting the value:
                                    // removing 9 from [57, 9] leaves [57], while an int would
                                    // remove by position.
                                    list5.remove(Integer.valueOf(((CoachRestriction) entry).index));
                                }

                                coach.setValue(list5, "Restrictions");
                            }
                        }
                    }
                    // Replies arrive in onRequestSuccess, which either pushes a conflicts step or
                    // stores the plan.
                    this.appModel.requests.add(request);
                }
            }
        }
        else if (action.owner instanceof ContainerCoachInfo)
        {
            final ContainerCoachInfo w4 = (ContainerCoachInfo) action.owner;
            if (action == w4.onAccept)
            {
                if (!validateOnly)
                {
                    this.appModel.getQueue().pop();
                    this.appModel.navigation.onStop.perform(new ContainerCoach(), false);
                }
            }
            else if (action == w4.onDecline)
            {
                if (!validateOnly)
                {
                    this.appModel.getQueue().pop();
                    final ObservableStack queue10 = this.appModel.getQueue();
                    final TrainingSession item10 = new ContainerCoachStatistics();
                    item10.phase = 0;
                    this.notifyHandlers(item10);
                    queue10.push(item10);
                }
            }
            else if (action == w4.onDelete)
            {
                // Each info dialog is refused while another dialog is open.
                if (this.appModel.getDialog() != null)
                {
                    return false;
                }
                if (LocalStore.count("CoachItems") == 0)
                {
                    return false;
                }
                // Lists the titles of stored items; when none match a history entry, nothing opens
                // and false is returned.
                if (!validateOnly)
                {
                    final HashSet hashSet = new HashSet();

                    for (final ContentValues values : (ArrayList<ContentValues>) LocalStore.queryAll("CoachItems"))
                    {
                        hashSet.add(values.getAsInteger("id"));
                    }

                    final ArrayList iterator14 = new ArrayList();
                    for (final Object entry : this.appModel.history)
                    {
                        final OptionalCount optionalCount = (OptionalCount) entry;
                        if (optionalCount.type == 3 && hashSet.contains(optionalCount.getId()))
                        {
                            iterator14.add(UnitFormatter.replaceUnitTags(optionalCount.title, this.appModel.getSessionState().getUnitSystem()));
                        }
                    }

                    if (iterator14.size() == 0)
                    {
                        return false;
                    }

                    this.appModel.setDialog(new DialogText(Strings.get(R.string.coach_info_items), TextUtils.join("\n", iterator14)));
                }
            }
            else if (action == w4.onShare)
            {
                if (this.appModel.getDialog() != null)
                {
                    return false;
                }
                if (!validateOnly)
                {
                    final HashSet hashSet2 = new HashSet();

                    for (final ContentValues values : (ArrayList<ContentValues>) LocalStore.queryAll("CoachRestrictions"))
                    {
                        hashSet2.add(values.getAsInteger("id"));
                    }

                    final ArrayList iterator18 = new ArrayList();
                    for (final Object entry : this.appModel.history)
                    {
                        final OptionalCount optionalCount2 = (OptionalCount) entry;
                        // Listed are the active restrictions, those not stored as turned off.
                        if (optionalCount2.type == 4 && !hashSet2.contains(optionalCount2.getId()))
                        {
                            iterator18.add(UnitFormatter.replaceUnitTags(optionalCount2.title, this.appModel.getSessionState().getUnitSystem()));
                        }
                    }
                    if (iterator18.size() == 0)
                    {
                        return false;
                    }

                    this.appModel.setDialog(new DialogText(Strings.get(R.string.coach_info_restrictions), TextUtils.join("\n", iterator18)));
                }
            }
            else if (action == w4.onOpen)
            {
                if (this.appModel.getDialog() != null)
                {
                    return false;
                }
                if (LocalStore.count("ExercisesBlacklists") == 0)
                {
                    return false;
                }
                if (!validateOnly)
                {
                    final ArrayList list6 = new ArrayList();

                    for (final ContentValues values : (ArrayList<ContentValues>) LocalStore.queryAll("ExercisesBlacklists"))
                    {
                        final ContainerExercise containerExercise5 = (ContainerExercise) this.appModel.namesByKey.get(values.getAsInteger("exerciseId"));
                        if (containerExercise5 == null || containerExercise5.title == null)
                        {
                            continue;
                        }

                        final String i3 = containerExercise5.title;
                        final String replaceUnitTags = UnitFormatter.replaceUnitTags(containerExercise5.description, this.appModel.getSessionState().getUnitSystem());
                        list6.add(new ComparableKey(i3, replaceUnitTags));
                    }

                    if (list6.isEmpty())
                    {
                        return false;
                    }

                    Collections.sort(list6, new SortComparator(2));
                    final DialogText dialogText = new DialogText(Strings.get(R.string.coach_info_blacklisted), null);
                    dialogText.setItems(list6);
                    this.appModel.setDialog(dialogText);
                }
            }
            else if (action == w4.onEdit)
            {
                if (!validateOnly)
                {
                    final ObservableStack queue11 = this.appModel.getQueue();
                    // Editing enters the wizard at frequency with allowsSkip set, so the request
                    // is sent with setCreateWeekNew(true).
                    final ContainerCoachWizardFrequency item11 = new ContainerCoachWizardFrequency(false, false, true, false);
                    this.notifyHandlers(item11);
                    queue11.push(item11);
                }
            }
            else if (action == w4.onClose && !validateOnly)
            {
                final ObservableStack queue12 = this.appModel.getQueue();
                final ContainerCoachWizardProfile item12 = new ContainerCoachWizardProfile(false);
                this.notifyHandlers(item12);
                queue12.push(item12);
            }
        }
        else if (action.owner instanceof ContainerCoachStatistics)
        {
            final ContainerCoachStatistics containerCoachStatistics = (ContainerCoachStatistics) action.owner;
            if (action == containerCoachStatistics.onPrevious)
            {
                if (!validateOnly)
                {
                    this.appModel.getQueue().pop();
                    this.appModel.navigation.onStop.perform(new ContainerCoach(), false);
                }
            }
            else if (action == containerCoachStatistics.onNext2 && !validateOnly)
            {
                this.appModel.getQueue().pop();
                final ObservableStack queue13 = this.appModel.getQueue();
                final TrainingSession item13 = new ContainerCoachInfo();
                item13.phase = 0;
                this.notifyHandlers(item13);
                queue13.push(item13);
            }
        }
        else if (action.owner instanceof ContainerCoachWeekDays)
        {
            final ContainerCoachWeekDays containerCoachWeekDays = (ContainerCoachWeekDays) action.owner;
            if (action == containerCoachWeekDays.onAdd)
            {
                if (!validateOnly)
                {
                    this.appModel.getQueue().pop();
                    final ObservableStack queue14 = this.appModel.getQueue();
                    final TrainingSession item14 = new ContainerCoachInfo();
                    item14.phase = 0;
                    this.notifyHandlers(item14);
                    queue14.push(item14);
                }
            }
            else if (action == containerCoachWeekDays.onRemove)
            {
                if (!validateOnly)
                {
                    this.appModel.getQueue().pop();
                    final ObservableStack queue15 = this.appModel.getQueue();
                    final TrainingSession item15 = new ContainerCoachStatistics();
                    item15.phase = 0;
                    this.notifyHandlers(item15);
                    queue15.push(item15);
                }
            }
            else if (action == containerCoachWeekDays.onSelect)
            {
                // Finishing the week needs every non-warm-up training past version 1; one open
                // training makes this false.
                if (containerCoachWeekDays.isCompleted())
                {
                    return false;
                }
                for (final Object day : containerCoachWeekDays.getDays())
                {
                    for (final Object training : ((ContainerCoachDayTrainings) day).getItems())
                    {
                        final ContainerCoachTrainingBase containerCoachTrainingBase = (ContainerCoachTrainingBase) training;
                        if (containerCoachTrainingBase.getSets() == 1 || containerCoachTrainingBase.version != 1)
                        {
                            continue;
                        }
                        return false;
                    }
                }

                if (!validateOnly)
                {
                    final ObservableStack queue16 = this.appModel.getQueue();
                    final ContainerCoachWeekCompleted item16 = new ContainerCoachWeekCompleted();
                    this.notifyHandlers(item16);
                    queue16.push(item16);
                }
            }
        }
        else if (action.owner instanceof ContainerCoachWeekCompleted)
        {
            final ContainerCoachWeekCompleted containerCoachWeekCompleted = (ContainerCoachWeekCompleted) action.owner;
            final ArrayList trainingDays = LocalStore.queryCoach(new String[] { "weekNumber", "weekNumberMax" });
            if (trainingDays.size() == 0)
            {
                return false;
            }
            final Integer asInteger2 = ((ContentValues) trainingDays.get(0)).getAsInteger("weekNumber");
            final Integer asInteger3 = ((ContentValues) trainingDays.get(0)).getAsInteger("weekNumberMax");
            if (action == containerCoachWeekCompleted.onSelect)
            {
                // A next week is offered only while weekNumber is below weekNumberMax, for example
                // 3 of 4; the wizard starts at frequency with allowsNext set.
                if (asInteger2 == null || asInteger3 == null || asInteger2.intValue() >= asInteger3.intValue())
                {
                    return false;
                }
                if (!validateOnly)
                {
                    final ObservableStack queue17 = this.appModel.getQueue();
                    final ContainerCoachWizardFrequency item17 = new ContainerCoachWizardFrequency(false, false, false, true);
                    this.notifyHandlers(item17);
                    queue17.push(item17);
                }
            }
            else if (action == containerCoachWeekCompleted.onDelete)
            {
                // Completing the coach is refused while weeks remain; with either number missing
                // it is allowed.
                if (asInteger2 != null && asInteger3 != null && asInteger2.intValue() < asInteger3.intValue())
                {
                    return false;
                }
                if (!validateOnly)
                {
                    final ObservableStack queue18 = this.appModel.getQueue();
                    final ContainerCoachCompleted item18 = new ContainerCoachCompleted();
                    this.notifyHandlers(item18);
                    queue18.push(item18);
                }
            }
        }
        else if (action.owner instanceof ContainerCoachDayTrainings)
        {
            final ContainerCoachDayTrainings containerCoachDayTrainings2 = (ContainerCoachDayTrainings) action.owner;
            final ArrayList list7 = new ArrayList();
            final ArrayList list8 = new ArrayList();
            // list7 holds every open training including warm-ups, list8 only the open ones that
            // are not warm-ups.
            for (final Object training : containerCoachDayTrainings2.getItems())
            {
                final ContainerCoachTrainingBase item19 = (ContainerCoachTrainingBase) training;
                if (item19.version == 1)
                {
                    list7.add(item19);
                    if (item19.getSets() != 1)
                    {
                        list8.add(item19);
                    }
                }
            }
            if (action == containerCoachDayTrainings2.onSelect)
            {
                if (list8.size() == 0)
                {
                    return false;
                }
                if (!validateOnly)
                {
                    // Selecting opens the first open item, which is the warm-up while it is still
                    // open.
                    this.appModel.navigation.onStop.perform(list7.get(0), false);
                }
            }
            else if (action == containerCoachDayTrainings2.onRemove)
            {
                // A day can be closed only when no real training is open; it is replaced by a
                // completed-day screen with the same trainings.
                if (list8.size() > 0)
                {
                    return false;
                }
                if (!validateOnly)
                {
                    this.appModel.getQueue().pop();
                    final ContainerCoachDayBase item20 = new ContainerCoachDayCompleted();
                    item20.dayNumber = containerCoachDayTrainings2.dayNumber;
                    item20.dayId = containerCoachDayTrainings2.getDayId();
                    item20.getItems().addAll(containerCoachDayTrainings2.getItems());
                    item20.completed = containerCoachDayTrainings2.completed;
                    final ObservableStack queue19 = this.appModel.getQueue();
                    this.notifyHandlers(item20);
                    queue19.push(item20);
                }
            }
        }
        else if (action.owner instanceof ContainerCoachTrainingInfo)
        {
            final ContainerCoachTrainingInfo containerCoachTrainingInfo = (ContainerCoachTrainingInfo) action.owner;
            if (action == containerCoachTrainingInfo.onEdit)
            {
                if (this.appModel.getDialog() != null)
                {
                    return false;
                }
                // The long module text must exist for the info dialog.
                final String s = (String) this.moduleTextsLong.get(WorkoutCodes.unmapTypeCode(containerCoachTrainingInfo.getSets()));
                if (s == null)
                {
                    return false;
                }
                if (!validateOnly)
                {
                    this.appModel.setDialog(new DialogText(containerCoachTrainingInfo.title, s));
                }
            }
            else if (action == containerCoachTrainingInfo.onDelete)
            {
                // Catching up needs a test id, no stored state for this training, and the test in
                // state WorkoutCodes.testStateCode(4).
                if (containerCoachTrainingInfo.getMaxDuration() == null)
                {
                    return false;
                }
                if (LocalStore.countRowsWhere("CoachTrainingsStates", "trainingId=" + containerCoachTrainingInfo.getSessionId()) > 0)
                {
                    return false;
                }
                if (LocalStore.countRowsWhere("TestsStates", "testId=" + containerCoachTrainingInfo.getMaxDuration() + " AND state=" + WorkoutCodes.testStateCode(4)) == 0)
                {
                    return false;
                }
                if (!validateOnly)
                {
                    // A run built for this training is filled by onItemChanged, its onDelete
                    // action runs and comes back into this method, and onItemUpdated then releases
                    // the Actions.
                    final ContainerCoachTrainingRun item21 = new ContainerCoachTrainingRun();
                    item21.setSessionId(containerCoachTrainingInfo.getSessionId());
                    this.onItemChanged(item21, false);
                    item21.onDelete.execute();
                    this.onItemUpdated(item21, false);
                }
            }
            else if (action == containerCoachTrainingInfo.onStart2)
            {
                if (!validateOnly)
                {
                    // ask once whether the test of the day should be done first
                    if (o == null && containerCoachTrainingInfo.getSets() != 1 && containerCoachTrainingInfo.getSets() != 3 && containerCoachTrainingInfo.version == 1 && this.appModel.getCache().getOverrides().get("k") == null)
                    {
                        ContainerCoachDayBase containerCoachDayTrainings3 = null;

                        for (final Object queued : this.appModel.getQueue())
                        {
                            if (!(queued instanceof ContainerCoachDayTrainings))
                            {
                                continue;
                            }

                            // A day matches when both day ids are null or they are equal.
                            final ContainerCoachDayBase candidate = (ContainerCoachDayTrainings) queued;
                            if ((candidate.getDayId() != null || containerCoachTrainingInfo.day != null) && (candidate.getDayId() == null || !candidate.getDayId().equals(containerCoachTrainingInfo.day)))
                            {
                                continue;
                            }

                            containerCoachDayTrainings3 = candidate;
                            break;
                        }

                        if (containerCoachDayTrainings3 != null && containerCoachDayTrainings3.getItems() != null && !containerCoachDayTrainings3.getItems().isEmpty())
                        {
                            final ArrayList list9 = new ArrayList();

                            for (final Object training : containerCoachDayTrainings3.getItems())
                            {
                                final ContainerCoachTrainingBase containerCoachTrainingBase2 = (ContainerCoachTrainingBase) training;
                                if (containerCoachTrainingBase2.getSets() != 1)
                                {
                                    list9.add(containerCoachTrainingBase2);
                                }
                            }

                            // The dialog is shown only when the day's first real training is a
                            // test and no real training has started.
                            if (list9.size() > 0 && ((ContainerCoachTrainingBase) list9.get(0)).getSets() == 3)
                            {
                                boolean allOpen = true;

                                for (final Object training : list9)
                                {
                                    if (((ContainerCoachTrainingBase) training).version != 1)
                                    {
                                        allOpen = false;
                                        break;
                                    }
                                }

                                if (allOpen)
                                {
                                    final ArrayList list10 = new ArrayList();
                                    // Cancel carries 0, OK 1 and the third button nothing;
                                    // onDialog tells them apart by these payloads.
                                    list10.add(new Message(Strings.get(R.string.cancel), true, zero));
                                    list10.add(new Message(Strings.get(R.string.ok), false, one));
                                    list10.add(new Message(Strings.get(R.string.coach_training_info_test_first_dialog_text_button_never), false));
                                    final DialogText dialogText2 = new DialogText();
                                    dialogText2.title = Strings.get(R.string.coach_training_info_test_first_dialog_text);
                                    dialogText2.messages = (Message[]) list10.toArray(new Message[0]);
                                    dialogText2.identifier = "ec92f65c-0dd4-405c-afaa-90271e2b6adb";
                                    dialogText2.listener = this;
                                    final AppState appModel = this.appModel;
                                    this.notifyHandlers(dialogText2);
                                    appModel.setDialog(dialogText2);
                                    return true;
                                }
                            }
                        }
                    }

                    // A stored training starts as a run that onItemChanged loads from the tables;
                    // a warm-up run copies the info's records, with laps 3 for a warm-up and 1
                    // otherwise.
                    if (containerCoachTrainingInfo.getSessionId() != null)
                    {
                        final ContainerCoachTrainingRun item22 = new ContainerCoachTrainingRun();
                        item22.setSessionId(containerCoachTrainingInfo.getSessionId());
                        item22.sets = containerCoachTrainingInfo.getSets();
                        final ObservableStack queue20 = this.appModel.getQueue();
                        this.notifyHandlers(item22);
                        queue20.push(item22);
                    }
                    else
                    {
                        final ContainerCoachTrainingRun item23 = new ContainerCoachTrainingRun();
                        this.notifyHandlers(item23);
                        item23.finished = containerCoachTrainingInfo.finished;
                        item23.day = containerCoachTrainingInfo.day;
                        item23.laps = (containerCoachTrainingInfo.getSets() == 1) ? 3 : 1;
                        item23.sets = containerCoachTrainingInfo.getSets();
                        item23.maxDuration = containerCoachTrainingInfo.getMaxDuration();
                        item23.equipment = containerCoachTrainingInfo.equipment;
                        item23.getRecords().addAll(containerCoachTrainingInfo.getRecords());
                        final ObservableStack queue21 = this.appModel.getQueue();
                        this.notifyHandlers(item23);
                        queue21.push(item23);
                    }
                }
            }
            else if (action == containerCoachTrainingInfo.onStop2)
            {
                // Skipping needs a stored, unfinished, non-warm-up training whose repeatCount is
                // not 4, whose start is allowed and which has no stored state yet.
                if (containerCoachTrainingInfo.getSessionId() == null)
                {
                    return false;
                }
                if (containerCoachTrainingInfo.finished)
                {
                    return false;
                }
                if (containerCoachTrainingInfo.getSets() == 1)
                {
                    return false;
                }
                if (containerCoachTrainingInfo.repeatCount == 4)
                {
                    return false;
                }
                final Action onStart2 = containerCoachTrainingInfo.onStart2;
                if (onStart2 == null || !onStart2.perform(null, true))
                {
                    return false;
                }
                if (LocalStore.countRowsWhere("CoachTrainingsStates", "trainingId=" + containerCoachTrainingInfo.getSessionId()) > 0)
                {
                    return false;
                }
                if (!validateOnly)
                {
                    // Without an object the user is asked first; the dialog's skip button calls
                    // back with TRUE.
                    if (o == null)
                    {
                        final String s2 = Strings.get(R.string.coach_training_info_skip_dialog_text);
                        final Message cancel = new Message(Strings.get(R.string.cancel), true);
                        final Message[] n = { cancel, new Message(Strings.get(R.string.coach_training_info_skip_dialog_button), false, one) };
                        final DialogText dialogText3 = new DialogText(null, s2, n, this);
                        dialogText3.identifier = "7ce6557a-b34d-4467-a29a-458f71c193cb";
                        this.appModel.setDialog(dialogText3);
                    }
                    else
                    {
                        final ContentValues values = new ContentValues();
                        values.put("trainingId", containerCoachTrainingInfo.getSessionId());
                        // The skip is stored as a state now, and as a change row with a new
                        // identifier that queueSyncRequests sends; the reply deletes it by that
                        // identifier.
                        values.put("createdOn", Double.valueOf(new Date().getTime() / 1000.0));
                        values.put("state", Integer.valueOf(WorkoutCodes.normalizeMode(3)));
                        LocalStore.upsert("CoachTrainingsStates", values, null);
                        values.put("identifier", BaseHandler.generateUuid());
                        LocalStore.upsert("CoachTrainingsStatesChanges", values, "trainingId=" + containerCoachTrainingInfo.getSessionId());
                        this.queueSyncRequests(true);

                        // Popped only if the info is still on top.
                        if (this.appModel.getQueue().peek() == containerCoachTrainingInfo)
                        {
                            this.appModel.getQueue().pop();
                        }
                    }
                }
            }
        }
        else if (action.owner instanceof ContainerCoachTrainingRun)
        {
            final ContainerCoachTrainingRun containerCoachTrainingRun = (ContainerCoachTrainingRun) action.owner;
            if (action == containerCoachTrainingRun.onDelete)
            {
                if (!validateOnly)
                {
                    // A finished run, as in the demo week, stores nothing; the stack unwinds to
                    // the day screen, marking each training info it passes as version 2.
                    if (containerCoachTrainingRun.finished)
                    {
                        while (this.appModel.getQueue().size() > 1 && !(this.appModel.getQueue().peek() instanceof ContainerCoachDayTrainings))
                        {
                            this.appModel.getQueue().pop();
                            if (this.appModel.getQueue().peek() instanceof ContainerCoachTrainingInfo)
                            {
                                ((ContainerCoachTrainingInfo) this.appModel.getQueue().peek()).version = 2;
                            }
                        }
                        return true;
                    }

                    final int laps = containerCoachTrainingRun.laps;
                    if (laps == 1)
                    {
                        // latest result per exercise entry
                        final HashMap hashMap = new HashMap();
                        for (final Object record : containerCoachTrainingRun.getRecords())
                        {
                            final ContainerCoachExercise containerCoachExercise = (ContainerCoachExercise) record;
                            // A later record without result does not overwrite an earlier one:
                            // results 10, null, 12 for one session id leave 12.
                            if (hashMap.containsKey(containerCoachExercise.getSessionId()) && containerCoachExercise.secondaryMuscle == null)
                            {
                                continue;
                            }

                            hashMap.put(containerCoachExercise.getSessionId(), containerCoachExercise.secondaryMuscle);
                        }

                        final HashMap hashMap2 = new HashMap();

                        for (final Object record : containerCoachTrainingRun.getRecords())
                        {
                            final ContainerCoachExercise containerCoachExercise2 = (ContainerCoachExercise) record;
                            // Rests are skipped except in sets 12.
                            if (containerCoachTrainingRun.getSets() != 12 && containerCoachExercise2.favorite)
                            {
                                continue;
                            }

                            final DatedCount result = (DatedCount) hashMap.get(containerCoachExercise2.getSessionId());
                            final Integer exerciseId = containerCoachExercise2.getExerciseId();
                            // A record with a result uses its time, others now, in seconds.
                            final Double n3 = (result != null ? result.date : new Date()).getTime() / 1000.0;

                            // One row per exercise and time, so repeated records of one exercise
                            // are stored once.
                            if (hashMap2.containsKey(exerciseId) && ((Double) hashMap2.get(exerciseId)).equals(n3))
                            {
                                continue;
                            }

                            hashMap2.put(exerciseId, n3);
                            final ContentValues values2 = new ContentValues();
                            values2.put("trainingId", containerCoachTrainingRun.getSessionId());
                            values2.put("trainingModule", Integer.valueOf(WorkoutCodes.unmapTypeCode(containerCoachTrainingRun.getSets())));
                            final Date startDate = containerCoachTrainingRun.startDate;
                            values2.put("trainingStartedOn", startDate != null ? Double.valueOf(startDate.getTime() / 1000.0) : null);
                            final Date endDate = containerCoachTrainingRun.endDate;
                            values2.put("trainingEndedOn", endDate != null ? Double.valueOf(endDate.getTime() / 1000.0) : null);
                            values2.put("exerciseId", exerciseId);
                            values2.put("createdOn", n3);
                            values2.put("value", result != null ? result.count : null);
                            values2.put("isSynced", Boolean.FALSE);
                            LocalStore.upsert("CoachResults", values2, null);

                            if (result != null && result.count != null)
                            {
                                final ArrayList results = LocalStore.queryRows("CoachResultsBests", "trainingModule=" + WorkoutCodes.unmapTypeCode(containerCoachTrainingRun.getSets()) + " AND exerciseId=" + exerciseId, new String[] { "value" }, null);
                                // Without a best, -1 is used, so any count of 0 or more becomes
                                // the best.
                                final int value4 = !results.isEmpty() ? ((ContentValues) results.get(0)).getAsInteger("value").intValue() : -1;

                                if (result.count.intValue() > value4)
                                {
                                    final ContentValues values3 = new ContentValues();
                                    values3.put("trainingModule", Integer.valueOf(WorkoutCodes.unmapTypeCode(containerCoachTrainingRun.getSets())));
                                    values3.put("exerciseId", exerciseId);
                                    values3.put("createdOn", n3);
                                    values3.put("value", result.count);
                                    LocalStore.upsert("CoachResultsBests", values3, "trainingModule=" + WorkoutCodes.unmapTypeCode(containerCoachTrainingRun.getSets()) + " AND exerciseId=" + exerciseId);
                                }
                            }
                        }

                        // A rating row is written when any rating value was entered.
                        if (containerCoachTrainingRun.distance != null || containerCoachTrainingRun.heartRate != null || containerCoachTrainingRun.notes2 != null)
                        {
                            final ContentValues values4 = new ContentValues();
                            values4.put("identifier", BaseHandler.generateUuid());
                            values4.put("trainingId", containerCoachTrainingRun.getSessionId());
                            values4.put("createdOn", Long.valueOf(new Date().getTime() / 1000L));
                            values4.put("overall", containerCoachTrainingRun.distance);
                            values4.put("exhausting", containerCoachTrainingRun.heartRate);
                            values4.put("text", containerCoachTrainingRun.notes2);
                            values4.put("isSynced", Boolean.FALSE);
                            LocalStore.upsert("CoachRatings", values4, null);
                        }

                        final ContentValues values5 = new ContentValues();
                        values5.put("trainingId", containerCoachTrainingRun.getSessionId());
                        values5.put("createdOn", Double.valueOf(new Date().getTime() / 1000.0));
                        values5.put("state", Integer.valueOf(WorkoutCodes.normalizeMode(2)));
                        // The training gets state WorkoutCodes.normalizeMode(2), and its pending
                        // state changes are deleted.
                        LocalStore.upsert("CoachTrainingsStates", values5, "trainingId=" + containerCoachTrainingRun.getSessionId());
                        LocalStore.deleteRows("CoachTrainingsStatesChanges", "trainingId=" + containerCoachTrainingRun.getSessionId());
                        this.queueSyncRequests(true);

                        while (this.appModel.getQueue().size() > 1 && !(this.appModel.getQueue().peek() instanceof ContainerCoachDayTrainings))
                        {
                            this.appModel.getQueue().pop();

                            if (this.appModel.getQueue().peek() instanceof ContainerCoachDayTrainings)
                            {
                                ((ContainerCoachDayTrainings) this.appModel.getQueue().peek()).dayNumber = 2;
                            }
                        }

                        // Interval trainings show a result screen after finishing.
                        if (containerCoachTrainingRun.getSets() == 13 || containerCoachTrainingRun.getSets() == 14)
                        {
                            final ObservableStack queue23 = this.appModel.getQueue();
                            final TrainingSession item24 = new ContainerCoachTrainingResult();
                            item24.setSessionId(containerCoachTrainingRun.getSessionId());
                            this.notifyHandlers(item24);
                            queue23.push(item24);
                        }
                    }
                    else if (laps == 2)
                    {
                        // A test run only leaves here; completing the test happens below.
                        this.appModel.getQueue().pop();
                    }
                    else if (laps == 3)
                    {
                        // A day warm-up stores its time under the day, a test warm-up under the
                        // test, and the stack unwinds to that screen.
                        if (containerCoachTrainingRun.day != null)
                        {
                            final ContentValues values6 = new ContentValues();
                            values6.put("dayNumber", containerCoachTrainingRun.day);
                            values6.put("completedOn", Float.valueOf(new Date().getTime() / 1000.0f));
                            LocalStore.upsert("CoachWarmups", values6, "dayNumber=" + containerCoachTrainingRun.day);
                            while (this.appModel.getQueue().size() > 1 && !(this.appModel.getQueue().peek() instanceof ContainerCoachDayTrainings))
                            {
                                this.appModel.getQueue().pop();
                            }
                        }
                        else
                        {
                            final ContentValues values7 = new ContentValues();
                            values7.put("testId", containerCoachTrainingRun.getMaxDuration());
                            values7.put("completedOn", Float.valueOf(new Date().getTime() / 1000.0f));
                            LocalStore.upsert("TestsWarmups", values7, "testId=" + containerCoachTrainingRun.getMaxDuration());

                            while (this.appModel.getQueue().size() > 1 && !(this.appModel.getQueue().peek() instanceof ContainerTest))
                            {
                                this.appModel.getQueue().pop();
                            }
                        }
                    }

                    // Completing the test runs unless the object is FALSE, as sent by the
                    // test-failed dialog.
                    if (containerCoachTrainingRun.getSets() == 3 && (!(o instanceof Boolean) || (Boolean) o) && containerCoachTrainingRun.getMaxDuration() != null && this.appModel.getPageMap().containsKey(containerCoachTrainingRun.getMaxDuration()))
                    {
                        final ContainerTest test = (ContainerTest) this.appModel.getPageMap().get(containerCoachTrainingRun.getMaxDuration());

                        final Action finishAction = test.completeAction;
                        int n7;
                        // When the complete action is already shown, the test is not loaded and
                        // unloaded around it.
                        if (finishAction != null && finishAction.listener != null)
                        {
                            n7 = 1;
                        }
                        else
                        {
                            n7 = 0;
                        }

                        if (n7 == 0)
                        {
                            final Action beginUpdate = test.onPause;
                            if (beginUpdate != null)
                            {
                                beginUpdate.execute();
                            }
                        }

                        final Action onFinish = test.completeAction;
                        if (onFinish != null)
                        {
                            onFinish.execute();
                        }

                        if (n7 == 0)
                        {
                            final Action endUpdate = test.onResume;
                            if (endUpdate != null)
                            {
                                endUpdate.execute();
                            }
                        }
                    }
                }
            }
            else if (action == containerCoachTrainingRun.onStart3)
            {
                // The test-failed dialog exists only for tests (sets 3).
                if (containerCoachTrainingRun.getSets() != 3)
                {
                    return false;
                }

                if (!validateOnly)
                {
                    final String s3 = Strings.get(R.string.coach_training_run_dialog_test_failed_text);
                    String s4;
                    boolean b2;
                    String s5;

                    // For a test run (laps 2) without subscription, the text adds a coach hint and
                    // a coach button; otherwise the text depends on whether the run is finished.
                    if (containerCoachTrainingRun.laps == 2)
                    {
                        s4 = Strings.get(R.string.coach_training_run_dialog_test_failed_button_confirm_test);
                        b2 = !this.hasActiveSubscription();

                        if (b2)
                        {
                            s5 = Strings.get(R.string.coach_training_run_dialog_test_failed_text_coach);
                        }
                        else
                        {
                            s5 = null;
                        }
                    }
                    else
                    {
                        if (containerCoachTrainingRun.finished)
                        {
                            s5 = Strings.get(R.string.coach_training_run_dialog_test_failed_text_test);
                            s4 = Strings.get(R.string.coach_training_run_dialog_test_failed_button_test);
                        }
                        else
                        {
                            s5 = Strings.get(R.string.coach_training_run_dialog_test_failed_text_training);
                            s4 = Strings.get(R.string.coach_training_run_dialog_test_failed_button_confirm);
                        }

                        b2 = false;
                    }

                    int n8;
                    // The interval option appears only for an unfinished test whose component id
                    // is 1, while restriction 13 is stored and "l" is not "1".
                    if (!containerCoachTrainingRun.finished && containerCoachTrainingRun.getSets() == 3 && !b2 && LocalStore.countRowsWhere("CoachRestrictions", "id=" + WorkoutCodes.mapCodeToNative(13)) > 0 && containerCoachTrainingRun.getMaxDuration() != null && this.appModel.getPageMap().containsKey(containerCoachTrainingRun.getMaxDuration()) && one.equals(((ContainerTest) this.appModel.getPageMap().get(containerCoachTrainingRun.getMaxDuration())).getComponent().id) && !"1".equals(this.appModel.getCache().getOverrides().get("l")))
                    {
                        s5 = Strings.get(R.string.coach_training_run_dialog_test_failed_text_interval);
                        n8 = 1;
                    }
                    else
                    {
                        n8 = 0;
                    }

                    final String s6 = (s5 != null) ? (s3 + "\n\n" + s5) : s3;
                    final String s7 = Strings.get(R.string.coach_training_run_dialog_test_failed_title);
                    final DialogText item25 = new DialogText(s7, s6, null, this);
                    item25.identifier = "9c07221f-df46-4168-ae05-45dcfe02fd30";
                    final ArrayList list11 = new ArrayList();
                    // Cancel carries 0 and the confirm button nothing; the coach or interval
                    // button goes between them at index 1 with its own payload, read in onDialog.
                    list11.add(new Message(Strings.get(R.string.coach_training_run_dialog_test_failed_button_cancel), false, zero));
                    list11.add(new Message(s4, true));
                    if (b2)
                    {
                        list11.add(1, new Message(Strings.get(R.string.coach_training_run_dialog_test_failed_button_coach), false, "4925e69b-b13c-4fb8-858a-1be9b0bd6292"));
                    }
                    else if (n8 != 0)
                    {
                        list11.add(1, new Message(Strings.get(R.string.coach_training_run_dialog_test_failed_button_interval), true, "6174c782-d390-4c30-a032-ce79a21283da"));
                    }

                    item25.messages = (Message[]) list11.toArray(new Message[0]);
                    final AppState appModel4 = this.appModel;
                    this.notifyHandlers(item25);
                    appModel4.setDialog(item25);
                }
            }
        }
        else if (action.owner instanceof ContainerCoachCompleted)
        {
            if (action == ((ContainerCoachCompleted) action.owner).onSelect && !validateOnly)
            {
                final ObservableStack queue22 = this.appModel.getQueue();
                final ContainerCoachWizardProfile item26 = new ContainerCoachWizardProfile(false);
                this.notifyHandlers(item26);
                queue22.push(item26);
            }
        }
        else if (action.owner instanceof ContainerSettingsSubscription)
        {
            final ContainerSettingsSubscription item27 = (ContainerSettingsSubscription) action.owner;
            if (action == item27.renewAction)
            {
                final ContainerProduct product = item27.product;
                if (product != null)
                {
                    final Date date = product.expiresOn;
                    // Renewing is refused while the product has not expired.
                    if (date != null && date.after(new Date()))
                    {
                        return false;
                    }
                }

                if (!validateOnly)
                {
                    final Action navigate2 = this.appModel.navigation.onStop;
                    final ContainerCoach item28 = new ContainerCoach();
                    this.notifyHandlers(item28);
                    navigate2.perform(item28, false);
                }
            }
        }

        // Actions not matched above are allowed.
        return true;
    }
}
