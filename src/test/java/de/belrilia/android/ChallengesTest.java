/*
 * Drives the challenges tab, a challenge's page, its notification and the test-mode tools against
 * the loopback server. Unlike the other tests it does not extend AppTest: start() only opens the
 * server, and each test calls signUp itself. That lets a test store preferences or put results on
 * the server before the app launches. trainedOn writes another account's results straight into the
 * server's answer method, so the app sees them only after refresh() or a sync. openChallenges and
 * refresh both wait for the list's loading flag to drop before any text is read.
 */
package de.belrilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import app.api.ChallengeTracker;
import app.api.CoachPresenter;
import app.coach.ui.ChallengeScreen;
import app.coach.ui.SettingsView;
import app.database.AppState;
import app.model.Period;
import app.training.AppConfig;
import app.model.Section;
import app.ui.theme.IconName;
import backend.BackendServer;
import de.belrilia.android.valueObjects.ContainerChallenge2;
import de.belrilia.android.valueObjects.ContainerChallenges2;
import de.belrilia.android.valueObjects.RequestChallenges2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The challenges tab, a challenge's page, its notification, the re-sync and the test
 * mode tools, from the program's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public final class ChallengesTest {
    BackendServer server;
    AppHarness app = new AppHarness();
    /**
     * Set by signUp, so it is null in a test until that call.
     */
    AppState state;
    /**
     * Key of the intent extra in which a scheduled alarm carries the challenge's identifier; the
     * notification test looks for the value "challenge-future" under it.
     */
    static final String CHALLENGE_KEY = "5ccdba07-bff4-495a-a2b1-75c3a4f3bf9c";

    @Before
    public void start() throws Exception {
        // Only the server starts here, because the app has to launch after a test's setup, for
        // example trainedOn called before signUp.
        server = Backend.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A fresh install, Ann registered; test mode as the developer settings stored it. */
    void signUp(boolean testMode) {
        if (testMode) {
            // Stored before app.start() so the app finds it at startup; commit() writes
            // synchronously, so the value is already there when the app reads it.
            RuntimeEnvironment.getApplication().getSharedPreferences("BaseHandlerSharedPreferencesKey", Context.MODE_PRIVATE)
                    .edit().putString("6810a150", "1").commit();
        }
        app.start();
        state = app.activity.dialogManager;
        app.register("ann@example.org", "secret");
    }

    /** Opens the challenges tab and waits until its challenges are fetched. */
    ContainerChallenges2 openChallenges() {
        app.click("Challenges");
        // The opened tab's container sits at the top of the screen queue.
        ContainerChallenges2 list = (ContainerChallenges2) state.queue.peek();
        Backend.await(() -> !list.loading);
        // The list stops loading before its rows are built, so idle() lets them render before
        // texts are read.
        app.idle();
        return list;
    }

    void refresh() {
        // The refresh button has no text and is found by its icon glyph.
        app.click(AppHarness.glyph(IconName.arrowRotateRight));
        Backend.await(() -> !((ContainerChallenges2) state.queue.peek()).loading);
        app.idle();
    }

    /** Results of the account sent from another device: one training a day, the given days since 2025-01-01. */
    void trainedOn(String mail, int... days) {
        BackendServer.Account account = null;
        // The loop keeps the last account whose mail matches, or null if none does.
        for (BackendServer.Account each : server.accounts.values()) {
            account = each.mail.equals(mail) ? each : account;
        }
        // For an unknown mail the account is first registered through the server's own answer
        // path, with no token. The repeated call then finds it and posts the results.
        if (account == null) {
            server.answer(request("RequestRegister", null, "Mail", mail, "Password", "secret"), null);
            trainedOn(mail, days);
            return;
        }
        List<Object> results = new ArrayList<>();
        for (int day : days) {
            // Each day becomes one result for training 1, placed one hour into that day: CreatedOn
            // = base + day × 86400 + 3600 seconds, so day 2 gives base + 176400.
            results.add(new LinkedHashMap<>(Map.of("ClassIdentifier", "ResponseCoachResult", "TrainingId", 1, "CreatedOn", 1735689600.0 + day * 86400 + 3600)));
        }
        // Sent with that account's token, so the server files the results under it and not under
        // the app's account.
        server.answer(request("RequestCoachResults", account.token, "Results", results), null);
    }

    /**
     * Builds a request map as it goes over the wire; the trailing values are read as key/value
     * pairs (index i the key, i + 1 the value), so an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> request(String type, String token, Object... values) {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("ClassIdentifier", type);
        request.put("ApplicationBuild", "3.7.1.173");
        // Registration calls pass a null token, and then no UserIdentifier is written.
        if (token != null) {
            request.put("UserIdentifier", token);
        }
        for (int i = 0; i < values.length; i += 2) {
            request.put((String) values[i], values[i + 1]);
        }
        return request;
    }

    String tabBadge() {
        // The badge is the navigation's extra for the challenges section; the tests read null as
        // no badge.
        return (String) state.navigation.getExtraMap().get(Section.challenges);
    }

    @Test
    public void challengesTabShowsRunningUpcomingAndEndedChallengesWithTheServersCounts() {
        signUp(false);
        ContainerChallenges2 list = openChallenges();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Daily training", "No participants yet", "Ends Jan 1, 2036", "Progress", "0 of 3 days")));
        // The tab stores four challenge rows on the device, whether or not all of them are shown.
        assertEquals(4, app.activity.activityHelper.countRowsWhere("Challenges2", null));
        assertEquals("New", tabBadge());
        trainedOn("bob@example.org", 0, 1);
        refresh();
        assertTrue(app.texts().toString(), app.texts().contains("1 participant"));
        app.click("Upcoming");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Spring training", "Starts Jan 1, 2035")));
        assertFalse(app.texts().contains("Summer training"));
        app.click("Past");
        assertTrue(app.texts().toString(), app.texts().contains("Train on 20 days in February.") && app.texts().toString().contains("2024"));
        // The past filter leaves exactly one container in the list.
        assertEquals(1, list.containers.size());
    }

    @Test
    public void challengePageShowsCountsProgressAndPreviewAndLeavingItMarksItSeen() {
        // Runs before signUp, so the other account already has three days and counts as a
        // participant that completed the challenge.
        trainedOn("bob@example.org", 0, 1, 2);
        signUp(false);
        ContainerChallenges2 list = openChallenges();
        refresh();
        assertEquals("New", list.entries.get(Period.active));
        app.click("Daily training");
        ChallengeScreen page = (ChallengeScreen) app.screen();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Daily training", "Keep moving every day.", "Task", "Train on 3 days.", "Progress", "0 of 3 days")));
        assertEquals("1", texts.get(texts.indexOf("Participants") - 1));
        assertEquals("1", texts.get(texts.indexOf("Completed") - 1));
        // The preview loads the image that challenges_files registers, shipped with the app.
        assertEquals("f4d71889082a1fdddf983bd61c27c2a4976735b0", page.progressView.download.url);
        assertTrue(new File(AppConfig.filesDir, page.progressView.download.url).exists());
        app.back();
        // Leaving the page writes a view row that marks the challenge seen as active but not as
        // completed, and clears its entry in the list.
        ContentValues seen = app.activity.activityHelper.queryRows("Challenges2Views", "identifier='challenge-active'", null, null).get(0);
        assertTrue(seen.getAsBoolean("asActive"));
        assertFalse(seen.getAsBoolean("asCompleted"));
        assertNull(list.entries.get(Period.active));
        // The upcoming challenge is still new.
        assertEquals("New", tabBadge());
    }

    @Test
    public void completedBadgeComesBeforeNewUntilTheCompletionIsSeen() {
        signUp(false);
        ContainerChallenges2 list = openChallenges();
        // The app's own account now has three days, so the active challenge is done and "Done"
        // outranks the "New" of the upcoming one.
        trainedOn("ann@example.org", 3, 4, 5);
        refresh();
        assertEquals("Done", tabBadge());
        assertEquals("Done", list.entries.get(Period.active));
        assertEquals("New", list.entries.get(Period.future));
        app.click("Daily training");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Challenge completed", "3 of 3 days")));
        app.back();
        assertEquals("New", tabBadge());
        app.click("Upcoming");
        app.click("Spring training");
        app.back();
        // Only after both pages have been opened does the badge disappear and the entries empty.
        assertNull(tabBadge());
        assertTrue(list.entries.isEmpty());
    }

    @Test
    public void upcomingChallengeIsNotifiedAndTheNotificationOpensIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        signUp(false);
        app.click("State");
        app.click(AppHarness.glyph(IconName.gear));
        ((SettingsView) app.screen()).challengeSwitch.performClick();
        app.back();
        app.controller.pause();
        Context context = RuntimeEnvironment.getApplication();
        Intent due = null;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("challenge-future".equals(intent.getStringExtra(CHALLENGE_KEY))) {
                due = intent;
                // Seven hours after the start.
                assertEquals(new GregorianCalendar(2035, 0, 1, 7, 0).getTimeInMillis(), alarm.triggerAtTime);
            }
        }
        assertEquals("New challenge: Spring training", due.getStringExtra("text"));
        // The alarm's intent is delivered to the receiver by hand, which posts the notification;
        // its content intent is then fed back to the activity.
        new NotificationsReceiver().onReceive(context, due);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("New challenge: Spring training", shadowOf(notification).getContentText());
        app.controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        app.controller.resume();
        app.idle();
        assertEquals(Section.challenges, state.navigation.section);
        assertEquals("challenge-future", ((ContainerChallenge2) state.queue.peek()).identifier);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Spring training", "Get ready for the spring.")));
    }

    @Test
    public void answerFlaggingChangedProgressMakesTheAppFetchTheChallengesAgain() {
        signUp(false);
        openChallenges();
        refresh();
        assertTrue(app.texts().contains("0 of 3 days"));
        // A finished training, as the coach stores it, goes out with the coach's next sync.
        ContentValues result = new ContentValues();
        result.put("trainingId", 1);
        result.put("createdOn", System.currentTimeMillis() / 1000);
        result.put("value", 10);
        result.put("isSynced", false);
        // An unsynced result row is what the coach's sync sends; the test counts the challenge
        // fetches before the sync and waits for one more.
        app.activity.activityHelper.upsert("CoachResults", result, null);
        int fetched = Collections.frequency(server.received, "RequestChallenges2");
        handler(CoachPresenter.class).queueSyncRequests(true);
        Backend.await(() -> Collections.frequency(server.received, "RequestChallenges2") > fetched);
        // The shown count follows at once, the progress when the rows are built again.
        Backend.await(() -> app.texts().contains("1 participant"));
        // Switching to Upcoming and back rebuilds the rows, which is when the new progress shows.
        app.click("Upcoming");
        app.click("Active");
        assertTrue(app.texts().toString(), app.texts().contains("1 of 3 days"));
    }

    @Test
    public void failedFetchKeepsTheStoredProgressAndEndsLoading() {
        trainedOn("bob@example.org", 0);
        signUp(false);
        ContainerChallenges2 list = openChallenges();
        refresh();
        // With the server stopped, the refresh below fails on the network.
        server.stop();
        list.onRefresh.execute();
        assertTrue(list.loading);
        // A refresh is refused while one is running, and no second request is queued.
        assertFalse(list.onRefresh.perform(null, true));
        handler(ChallengeTracker.class).onStateActive();
        // Calling onStateActive during the running fetch still leaves a single RequestChallenges2
        // in the queue.
        assertEquals(1, state.requests.stream().filter(each -> each instanceof RequestChallenges2).count());
        Backend.await(() -> !list.loading);
        app.idle();
        // After the failure the list keeps the count and progress of the earlier successful fetch.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("1 participant", "0 of 3 days")));
    }

    @Test
    public void outsideTestModeHiddenChallengesStayHiddenAndDatesFixed() {
        signUp(false);
        ContainerChallenges2 list = openChallenges();
        app.click("Upcoming");
        assertFalse(app.texts().contains("DEV: Show hidden"));
        // Outside test mode the filter, select and dismiss actions all return false, as does the
        // hidden button's action.
        assertFalse(list.onFilter.perform(null, true));
        app.click("Spring training");
        ContainerChallenge2 challenge = (ContainerChallenge2) state.queue.peek();
        assertFalse(app.texts().contains("DEV: Move Active"));
        assertFalse(challenge.onSelect.perform(null, true) || challenge.onDismiss.perform(null, true));
    }

    @Test
    public void testModeRevealsHiddenChallengesAndStartsOrFinishesOneNow() {
        signUp(true);
        ContainerChallenges2 list = openChallenges();
        app.click("Upcoming");
        app.click("DEV: Show hidden");
        assertTrue(app.texts().toString(), app.texts().contains("Summer training"));
        assertFalse(app.texts().contains("DEV: Show hidden"));
        app.click("Summer training");
        app.click("DEV: Move Active");
        // Moving the hidden challenge to active switches the list to the active filter and adds
        // its container.
        assertEquals(Period.active, list.filter);
        assertTrue(list.containers.contains(state.flagsByKey.get("challenge-hidden")));
        app.click("Summer training");
        // A running challenge can only be finished.
        assertFalse(app.texts().contains("DEV: Move Active"));
        ((ChallengeScreen) app.screen()).pastMoveButton.performClick();
        app.idle();
        assertEquals(Period.past, list.filter);
        // After it is finished, the past filter holds two containers: the earlier past challenge
        // and this one.
        assertEquals(2, list.containers.size());
        assertTrue(app.texts().toString(), app.texts().contains("Train on 20 days in summer."));
    }

    <T> T handler(Class<T> type) {
        // Returns the first lifecycle child of the given type, or throws an AssertionError naming
        // the type when there is none.
        for (Object child : (List<?>) app.activity.lifecycleController.children) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
