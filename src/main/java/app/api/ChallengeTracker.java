/*
 * Keeps the challenge list read from a bundled JSON asset, stores server progress for it in the
 * Challenges2 table, and derives tab badges, filtered lists and notifications from both.
 * onStateActive queues a single RequestChallenges2. When it succeeds, onRequestSuccess upserts
 * every returned challenge in one transaction, refreshes the matching containers on top of
 * appModel.queue through onItemHighlighted and recomputes badges. onItemRemoved records in
 * Challenges2Views the phase in which a challenge was last seen, and updateBadges weighs the
 * current dates against those rows. onItemChanged creates the Actions that confirmChange
 * recognises by reference, and onItemUpdated releases them.
 */
package app.api;

import android.content.ContentValues;
import android.content.Context;

import app.core.Action;
import app.util.Strings;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.Observable;
import app.model.ObservableList;
import app.model.Period;
import app.model.Preferences;
import app.model.Section;
import app.model.Snapshot;
import app.model.TrainingSession;
import app.model.Version;
import app.training.AppConfig;
import app.util.TextFormatter;
import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerChallenge2;
import de.belrilia.android.valueObjects.ContainerChallenges2;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestChallenges2;
import de.belrilia.android.valueObjects.ResponseBase;
import de.priverix.ftcore.FTResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ChallengeTracker extends BaseHandler {

    /**
     * Filled once by the constructor in asset order, and each entry is also registered in
     * appModel.flagsByKey under its identifier. Every filter, badge and notification pass reads
     * this list, so date edits made in confirmChange show up in all of them.
     */
    public final ArrayList challenges = new ArrayList<ContainerChallenge2>();

    /**
     * Returns null rather than an empty list when the preferences are not visible. Otherwise it
     * makes one Snapshot for each challenge whose startDate is not before now. For example, a
     * challenge starting tomorrow gives one snapshot, while one that started yesterday gives none.
     */
    public final @Override ArrayList buildFilterList(final Preferences preferences) {
        if (!preferences.visible) {
            return null;
        }
        final ArrayList notifications = new ArrayList<Snapshot>();
        final Date now = new Date();
        for (final ContainerChallenge2 challenge : (ArrayList<ContainerChallenge2>)challenges) {
            if (challenge.startDate.before(now)) {
                continue;
            }
            // The notification time is derived from startDate through shiftDate with these
            // arguments, so it is not startDate itself.
            final Date takenAt = TextFormatter.shiftDate(challenge.startDate, 11, 7);
            final Snapshot notification = new Snapshot();
            notifications.add(notification);
            notification.takenAt = takenAt;
            notification.label = String.format(Strings.get(R.string.notification_challenge), challenge.title);
            final String identifier = challenge.identifier;
            final HashMap data = new HashMap<String, String>();
            // This key must match the one canHandleAction looks for, or tapping the notification
            // would not be recognised.
            data.put("5ccdba07-bff4-495a-a2b1-75c3a4f3bf9c", identifier);
            notification.data = data;
        }
        return notifications;
    }

    /**
     * Claims any snapshot built by buildFilterList. It opens the challenges section first, then
     * the challenge itself when its identifier is in flagsByKey. An unknown identifier still
     * returns true with only the section opened. Snapshots with null data, or without the key,
     * return false.
     */
    public final @Override boolean canHandleAction(final Snapshot notification) {
        if (notification.data != null && notification.data.containsKey("5ccdba07-bff4-495a-a2b1-75c3a4f3bf9c")) {
            final String identifier = (String)notification.data.get("5ccdba07-bff4-495a-a2b1-75c3a4f3bf9c");
            appModel.navigation.onStop.perform(Section.challenges, false);
            if (appModel.flagsByKey.containsKey(identifier)) {
                appModel.navigation.onStop.perform(appModel.flagsByKey.get(identifier), false);
            }
            return true;
        }
        return false;
    }

    /**
     * Only results delivered in appModel.responses are handled. Any response flagged
     * IsChallengeChanged asks for fresh challenge data through onStateActive, which does nothing
     * if a challenges request is still in appModel.requests.
     */
    public final @Override void onRequestSuccess(final ObservableList requests, final RequestBase request) {
        if (requests != appModel.responses) {
            return;
        }
        if (request.response instanceof ResponseBase && ((ResponseBase)request.response).getBoolean("IsChallengeChanged")) {
            onStateActive();
        }
        if (request instanceof RequestChallenges2) {
            // The request is taken out of the responses list before its data is used, so it is
            // handled once.
            requests.remove(request);
            final FTResponse response = ((RequestChallenges2)request).response;
            if (response instanceof RequestChallenges2.ResponseChallenges2) {
                final List responseChallenges = (List)((RequestChallenges2.ResponseChallenges2)response).getValue("Challenges");
                // A missing or empty list leaves the table and badges untouched, but the loading
                // flag is still cleared further down.
                if (responseChallenges != null && responseChallenges.size() > 0) {
                    // This local set shadows the field. It collects only the identifiers written
                    // by this response, so only those containers are refreshed below.
                    final HashSet challenges = new HashSet<String>();
                    // All upserts share one transaction, which is committed before
                    // onItemHighlighted re-reads the rows.
                    database.beginTransaction();
                    for (final RequestChallenges2.ResponseChallenge2 responseChallenge: (List<RequestChallenges2.ResponseChallenge2>)responseChallenges) {
                        final ContentValues row = new ContentValues();
                        row.put("identifier", (String)responseChallenge.getValue("Identifier"));
                        // Missing CountUsers and CountCompleted are stored as 0, and a missing
                        // ProgressValue as 0.0. Readers of the table therefore see numbers rather
                        // than nulls for these columns.
                        row.put("countUsers", responseChallenge.getInteger("CountUsers") != null ? responseChallenge.getInteger("CountUsers").intValue() : 0);
                        row.put("countCompleted", responseChallenge.getInteger("CountCompleted") != null ? responseChallenge.getInteger("CountCompleted").intValue() : 0);
                        row.put("progressText", (String)responseChallenge.getValue("ProgressText"));
                        row.put("progressValue", responseChallenge.getDouble("ProgressValue") != null ? responseChallenge.getDouble("ProgressValue").doubleValue() : 0.0d);
                        //identifier comes from the server, quotes are escaped for the SQL literal
                        database.upsert("Challenges2", row, "identifier='" + String.valueOf((String)responseChallenge.getValue("Identifier")).replace("'", "''") + "'");
                        // The raw identifier is kept here, not the escaped one, because it is
                        // compared with container identifiers below.
                        challenges.add((String)responseChallenge.getValue("Identifier"));
                    }
                    database.commitTransaction();
                    // If the list container is on top, each child challenge that was updated is
                    // refreshed. If a single updated challenge is on top, only that one is
                    // refreshed.
                    if (appModel.queue.peek() instanceof ContainerChallenges2) {
                        for (final TrainingSession child : (ArrayList<TrainingSession>)((ContainerChallenges2)appModel.queue.peek()).containers) {
                            if (child instanceof ContainerChallenge2 && challenges.contains(((ContainerChallenge2)child).identifier)) {
                                onItemHighlighted((TrainingSession)child, true);
                            }
                        }
                    }
                    else if (appModel.queue.peek() instanceof ContainerChallenge2 && challenges.contains(((ContainerChallenge2)appModel.queue.peek()).identifier)) {
                        onItemHighlighted((TrainingSession)appModel.queue.peek(), false);
                    }
                    // Badges depend on progressValue, so they are recomputed after new progress is
                    // stored.
                    updateBadges();
                }
            }
            // This clears the flag that onStateActive set, on every challenges response, including
            // those with no rows.
            if (appModel.queue.peek() instanceof ContainerChallenges2) {
                ((ContainerChallenges2)appModel.queue.peek()).setLoading(false);
            }
        }
    }

    /**
     * The untyped overload casts and delegates, so an object that is not a RequestBase fails with
     * ClassCastException.
     */
    public final @Override void onRequestSuccess(final ObservableList requests, final Object request) {
        onRequestSuccess(requests, (RequestBase)request);
    }

    /**
     * Keeps at most one challenges request in flight. If one is already queued, it returns before
     * touching the loading flag.
     */
    public final @Override void onStateActive() {
        final Iterator iterator = appModel.requests.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof RequestChallenges2) {
                return; //request already active
            }
        }
        if (appModel.queue.peek() instanceof ContainerChallenges2) {
            ((ContainerChallenges2)appModel.queue.peek()).setLoading(true);
        }
        //send request
        appModel.requests.add(new RequestChallenges2());
    }

    /**
     * Does nothing until the session is authenticated. It is therefore called again from
     * onStateChanged when authentication changes, as well as from onPageChanged.
     */
    public final void loadChallengeFiles() {
        if (!appModel.sessionState.authenticated) {
            return;
        }
        @SuppressWarnings("unchecked")
        final List<Map> files = (List)loadJsonAsset("challenges_files");
        // Every file record from the asset is saved inside a single transaction.
        database.beginTransaction();
        for (final Map data : files) {
            saveFile(getMapValue(data, "id", Integer.class), getMapValue(data, "type", String.class), getMapValue(data, "hash", String.class), getMapValue(data, "extension", String.class), getMapValue(data, "size", Integer.class));
        }
        database.commitTransaction();
    }

    /**
     * Scans only visible challenges, meaning visibleFrom is not after now and endDate is not
     * before now. A started challenge counts as new unless its view row has asActive set. One not
     * yet started counts as new unless asFuture is set. A started challenge whose asCompleted is
     * not set counts as completed when its Challenges2 row has progressValue = 1. For example,
     * with a row of asActive true and asCompleted false and progress 1, hasCompleted is true and
     * hasNewActive is false.
     */
    public final void updateBadges() {
        final Date now = new Date();
        boolean hasNewActive = false;
        boolean hasCompleted = false;
        boolean hasNewFuture = false;
        for (final ContainerChallenge2 challenge : (ArrayList<ContainerChallenge2>)challenges) {
            if (challenge.visibleFrom.after(now) || challenge.endDate.before(now)) {
                continue; //invisible
            }
            boolean isActive = challenge.startDate.before(now);
            boolean isNew = true; //first time flag
            boolean isCompletionUnseen = isActive; //trophy not shown yet
            final ArrayList<ContentValues> views = database.queryRows("Challenges2Views", "identifier='" + challenge.identifier + "'", null, null);
            final ContentValues view = (views.size() > 0) ? views.get(0) : null;
            if (view != null) {
                // The flag is picked by the current phase. onItemRemoved writes asActive false for
                // a challenge seen before it started, so that challenge shows as new again once it
                // starts.
                Boolean flag = view.getAsBoolean(isActive ? "asActive" : "asFuture");
                if (flag != null && flag.booleanValue()) {
                    isNew = false;
                }
                flag = view.getAsBoolean("asCompleted");
                if (isActive && flag != null && flag.booleanValue()) {
                    isCompletionUnseen = false;
                }
            }
            if (isNew) {
                if (isActive) {
                    hasNewActive = true;
                }
                else {
                    hasNewFuture = true;
                }
            }
            if (isCompletionUnseen && !hasCompleted) {
                // The count query runs only until the first completed challenge is found.
                hasCompleted = database.countRowsWhere("Challenges2", "identifier='" + challenge.identifier + "' AND progressValue = 1") > 0;
            }
            // Once hasCompleted is true, hasNewActive can no longer change either badge. So the
            // scan can stop as soon as a new future challenge is also known.
            if (hasCompleted && hasNewFuture) {
                break;
            }
        }

        //Parent tab
        if (hasCompleted) {
            // The completed badge takes priority over the new badge, and listeners are notified on
            // every call here.
            appModel.navigation.getExtraMap().put(Section.challenges, Strings.get(R.string.challenges_notifications_completed));
            appModel.navigation.notifyListeners(null, null, "tabsBadges");
        }
        else if (hasNewActive || hasNewFuture) {
            // A new badge already shown is kept, so listeners hear of it only when it appears or
            // replaces the completion badge.
            if (!Strings.get(R.string.challenges_notifications_new).equals(appModel.navigation.getExtraMap().get(Section.challenges))) {
                appModel.navigation.getExtraMap().put(Section.challenges, Strings.get(R.string.challenges_notifications_new));
                appModel.navigation.notifyListeners(null, null, "tabsBadges");
            }
        }
        else {
            // The badge is removed, and listeners notified, only when one is present.
            if (appModel.navigation.getExtraMap().containsKey(Section.challenges)) {
                appModel.navigation.getExtraMap().remove(Section.challenges);
                appModel.navigation.notifyListeners(null, null, "tabsBadges");
            }
        }
        //Container tab
        if (appModel.queue.peek() instanceof ContainerChallenges2) {
            // A fresh map replaces the entries on each call, so period badges that no longer apply
            // disappear. The active period shows completed before new, and the future period shows
            // new only.
            final HashMap entries = new HashMap<Period, String>();
            if (hasCompleted) {
                entries.put(Period.active, Strings.get(R.string.challenges_notifications_completed));
            }
            else if (hasNewActive) {
                entries.put(Period.active, Strings.get(R.string.challenges_notifications_new));
            }
            if (hasNewFuture) {
                entries.put(Period.future, Strings.get(R.string.challenges_notifications_new));
            }
            ((ContainerChallenges2)appModel.queue.peek()).entries = entries;
            ((ContainerChallenges2)appModel.queue.peek()).notifyListeners(null, null, "typeBadges");
        }
    }

    /**
     * Badges are computed as soon as the handler is activated, from the view rows already stored.
     */
    public final @Override void activate() {
        super.activate();
        updateBadges();
    }

    public final @Override void onPageChanged(final Version oldVersion, final Version newVersion) {
        // Both version arguments are ignored, and the file records are reloaded whenever the page
        // changes.
        loadChallengeFiles();
    }

    /**
     * Releases the Actions made in onItemChanged. For single challenges, like there, this happens
     * only on non-async calls.
     */
    public final @Override void onItemUpdated(final TrainingSession item, final boolean async) {
        if (item instanceof ContainerChallenges2) {
            release(((ContainerChallenges2)item).onRefresh);
            release(((ContainerChallenges2)item).onFilter);
        }
        else if (item instanceof ContainerChallenge2 && !async) {
            release(((ContainerChallenge2)item).onSelect);
            release(((ContainerChallenge2)item).onDismiss);
        }
    }

    /**
     * Records how a challenge was seen when its container is removed, unless it has already ended.
     * For example, a started challenge with score 1.0 stores asActive true, asCompleted true and
     * asFuture false. updateBadges then stops counting it as new or completed.
     */
    public final @Override void onItemRemoved(final TrainingSession item, final boolean async) {
        if (item instanceof ContainerChallenge2) {
            final ContainerChallenge2 challenge = (ContainerChallenge2)item;
            final Date now = new Date();
            if (challenge.endDate.after(now)) {
                final boolean isActive = challenge.startDate.before(now);
                final ContentValues row = new ContentValues();
                row.put("identifier", challenge.identifier);
                row.put("asActive", isActive);
                row.put("asCompleted", isActive && challenge.score >= 1.0);
                row.put("asFuture", !isActive);
                database.upsert("Challenges2Views", row, "identifier='" + challenge.identifier + "'");
                updateBadges();
            }
        }
    }

    public final @Override void onItemChanged(final TrainingSession item, final boolean async) {
        // The new Actions are owned by this tracker, and confirmChange tells them apart by
        // reference.
        if (item instanceof ContainerChallenges2) {
            ((ContainerChallenges2)item).onRefresh = new Action(this, item);
            ((ContainerChallenges2)item).onFilter = new Action(this, item);
            ((ContainerChallenges2)item).tabTitle = Strings.get(R.string.tab_button_challenges);
        }
        else if (item instanceof ContainerChallenge2 && !async) {
            ((ContainerChallenge2)item).onSelect = new Action(this, item);
            ((ContainerChallenge2)item).onDismiss = new Action(this, item);
        }
    }

    public final @Override void onItemTapped(final TrainingSession item) {
        if (item instanceof ContainerChallenges2) {
            item.removeListener(this);
        }
    }

    /**
     * Rebuilds the list for the container's filter. A challenge whose start or end equals now
     * exactly falls in none of the three lists.
     */
    public final @Override void onItemHighlighted(final TrainingSession item, final boolean async) {
        if (item instanceof ContainerChallenges2) {
            ((ContainerChallenges2)item).removeListener(this);
            final Date now = new Date();
            final ArrayList challenges = new ArrayList<ContainerChallenge2>();
            switch (((ContainerChallenges2)item).filter) {
                case active:
                    for (final ContainerChallenge2 challenge : (ArrayList<ContainerChallenge2>)this.challenges) {
                        if (challenge.startDate.before(now) && challenge.endDate.after(now)) {
                            challenges.add(challenge);
                        }
                    }
                    break;
                case future:
                    for (final ContainerChallenge2 challenge : (ArrayList<ContainerChallenge2>)this.challenges) {
                        if (!challenge.visibleFrom.after(now) && challenge.startDate.after(now)) {
                            challenges.add(challenge);
                        }
                    }
                    break;
                case past:
                    for (final ContainerChallenge2 challenge : (ArrayList<ContainerChallenge2>)this.challenges) {
                        if (challenge.endDate.before(now)) {
                            // Past challenges are inserted at the front, so they appear in the
                            // reverse of their asset order.
                            challenges.add(0, challenge); //reverse sort
                        }
                    }
                    break;
                default:
                    break;
            }
            ((ContainerChallenges2)item).setContainers(challenges);
            // The loading state follows whether a challenges request is still in
            // appModel.requests.
            boolean isActive = false;
            final Iterator iterator = appModel.requests.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() instanceof RequestChallenges2) {
                    isActive = true;
                    break;
                }
            }
            ((ContainerChallenges2)item).setLoading(isActive);
            updateBadges();
            ((ContainerChallenges2)item).addListener(this);
        }
        else if (item instanceof ContainerChallenge2) {
            ((ContainerChallenge2)item).status = appModel.sessionState.unitSystem;
            final ArrayList<ContentValues> challenges = database.queryRows("Challenges2", "identifier='" + ((ContainerChallenge2)item).identifier + "'", null, null);
            final ContentValues challenge = (challenges.size() > 0) ? challenges.get(0) : null;
            final int countUsers = (challenge != null) ? challenge.getAsInteger("countUsers") : 0;
            // Listeners hear about a count only when it changes. Note that rank holds
            // countCompleted.
            if (((ContainerChallenge2)item).countUsers != countUsers) {
                ((ContainerChallenge2)item).countUsers = countUsers;
                ((ContainerChallenge2)item).notifyListeners(null, null, "countUsers");
            }
            final int countCompleted = (challenge != null) ? challenge.getAsInteger("countCompleted") : 0;
            if (((ContainerChallenge2)item).rank != countCompleted) {
                ((ContainerChallenge2)item).rank = countCompleted;
                ((ContainerChallenge2)item).notifyListeners(null, null, "countCompleted");
            }
            ((ContainerChallenge2)item).imageUrl = (challenge != null) ? (String)challenge.getAsString("progressText") : null;
            ((ContainerChallenge2)item).score = (challenge != null) ? (double)challenge.getAsDouble("progressValue") : 0.0d;
        }
    }

    /**
     * Returning false vetoes the action. Side effects run only when validateOnly is false, so a
     * validateOnly call is only a check.
     */
    public final @Override boolean confirmChange(final Action action, final Object value, final boolean validateOnly) {
        // Refresh is vetoed while a load is running. Otherwise a real call sends a new request.
        if (action.owner instanceof ContainerChallenges2) {
            if (action == ((ContainerChallenges2)action.owner).onRefresh) {
                if (((ContainerChallenges2)action.owner).loading) {
                    return false;
                }
                if (!validateOnly){
                    onStateActive();
                }
            } else if (action == ((ContainerChallenges2)action.owner).onFilter) {
                // The filter action works only in test mode, on the future filter, and when at
                // least one challenge is still hidden. A real call then makes every hidden
                // challenge visible from now and rebuilds the list. For example, a challenge
                // visible from next week becomes visible from now.
                if (!AppConfig.isTest) {
                    return false;
                }
                if (((ContainerChallenges2)action.owner).filter != Period.future) {
                    return false;
                }
                final Date now = new Date();
                boolean isValid = false;
                for (final ContainerChallenge2 challenge : (ArrayList<ContainerChallenge2>)challenges) {
                    if (challenge.visibleFrom.after(now)) {
                        isValid = true;
                        break;
                    }
                }
                if (!isValid) {
                    return false;
                }
                if (!validateOnly) {
                    for (final ContainerChallenge2 challenge : (ArrayList<ContainerChallenge2>)challenges) {
                        if (challenge.visibleFrom.after(now)) {
                            challenge.visibleFrom = now;
                        }
                    }
                    onItemHighlighted((ContainerChallenges2)action.owner, false);
                }
            }
        }
        else if (action.owner instanceof ContainerChallenge2) {
            // Test mode only. Start moves the challenge to begin today; finish shifts it into the
            // past. With a span of 7 units, finish puts startDate 8 units before now and endDate 7
            // after that, one unit before now.
            if (action == ((ContainerChallenge2)action.owner).onSelect || action == ((ContainerChallenge2)action.owner).onDismiss) {
                if (!AppConfig.isTest) {
                    return false;
                }
                final Date now = new Date();
                // Start is vetoed for a challenge that has already started, and finish for one
                // that has already ended.
                if (action == ((ContainerChallenge2)action.owner).onSelect && ((ContainerChallenge2)action.owner).startDate.before(now)) {
                    return false;
                }
                if (action == ((ContainerChallenge2)action.owner).onDismiss && ((ContainerChallenge2)action.owner).endDate.before(now)) {
                    return false;
                }
                if (!validateOnly) {
                    // The span is measured before startDate moves, so the challenge keeps its
                    // length after the move.
                    final int duration = (int)TextFormatter.diffUnits(((ContainerChallenge2)action.owner).startDate, ((ContainerChallenge2)action.owner).endDate, 6);
                    if (action == ((ContainerChallenge2)action.owner).onSelect) {
                        ((ContainerChallenge2)action.owner).startDate = TextFormatter.truncateDate(now);
                    }
                    else if (action == ((ContainerChallenge2)action.owner).onDismiss) {
                        ((ContainerChallenge2)action.owner).startDate = TextFormatter.truncateDate(TextFormatter.shiftDate(now, 6, -duration - 1));
                    }
                    ((ContainerChallenge2)action.owner).endDate = TextFormatter.shiftDate(((ContainerChallenge2)action.owner).startDate, 6, duration);
                    // The challenge screen is popped if it is on top. The list below then switches
                    // to the active or past filter, where the moved challenge now appears.
                    if (action.owner == appModel.queue.peek()) {
                        appModel.queue.pop();
                    }
                    if (appModel.queue.peek() instanceof ContainerChallenges2) {
                        if (action == ((ContainerChallenge2)action.owner).onSelect) {
                            ((ContainerChallenges2)appModel.queue.peek()).setFilter(Period.active);
                        }
                        else if (action == ((ContainerChallenge2)action.owner).onDismiss) {
                            ((ContainerChallenges2)appModel.queue.peek()).setFilter(Period.past);
                        }
                    }
                    updateBadges();
                }
            }
        }
        // Any action that is not matched above, including those whose owner is of neither type, is
        // allowed.
        return true;
    }

    /**
     * An authentication change reloads the file records and badges. A type change on a list
     * container rebuilds its contents.
     */
    public final @Override void onStateChanged(final Observable source, final String property, final Object oldValue, final Object newValue) {
        super.onStateChanged(source, property, oldValue, newValue);
        if (source == appModel.sessionState) {
            if (property.equals("isAuthenticated")) {
                loadChallengeFiles();
                updateBadges();
            }
        }
        else if (source instanceof ContainerChallenges2) {
            if (property.equals("type")) {
                onItemHighlighted((TrainingSession)source, false);
            }
        }
    }

    /**
     * Builds one ContainerChallenge2 per asset entry. Each date is read as seconds in a double and
     * multiplied by 1000 into milliseconds, so 1.5 becomes 1500 ms. notifyHandlers and the
     * flagsByKey registration run before the fields are filled. Note that imageId is stored in
     * height.
     */
    public ChallengeTracker(final MainController holder, final AppState appModel, final DatabaseHelper database, final Context context) {
        super(holder, appModel, database, context);

        @SuppressWarnings("unchecked")
        final List<Map> challenges = (List)loadJsonAsset("challenges");
        for (final Map data : challenges) {
            final String identifier = getMapValue(data, "identifier", String.class);
            final ContainerChallenge2 challenge = new ContainerChallenge2();
            notifyHandlers(challenge);
            this.challenges.add(challenge);
            appModel.flagsByKey.put(identifier, challenge);
            challenge.identifier = identifier;
            challenge.visibleFrom = TextFormatter.toDate((long) ((double)getMapValue(data, "visibleFrom", Double.class) * 1000.0));
            challenge.startDate = TextFormatter.toDate((long) ((double)getMapValue(data, "startsOn", Double.class) * 1000.0));
            challenge.endDate = TextFormatter.toDate((long) ((double)getMapValue(data, "endsOn", Double.class) * 1000.0));
            challenge.title = getMapValue(data, "title", String.class);
            challenge.text = getMapValue(data, "text", String.class);
            challenge.description = getMapValue(data, "task", String.class);
            challenge.height = getMapValue(data, "imageId", Integer.class);
        }
    }
}
