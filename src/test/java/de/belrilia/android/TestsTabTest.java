/*
 * Exercises the tests and state tabs end to end under Robolectric against the test server. start()
 * registers one account and records each successful file request. Each test then navigates by
 * visible texts and glyphs and drives runs through run(). It checks the screen, the local tables
 * read through TrainingTestsController's database, and what TestsAnswers and the account recorded
 * on the server. Test changes wait in TestsStatesChanges until sent, which several tests await
 * before asserting on the server. subscribe() and reinstall() replay a purchase restore and a
 * fresh install.
 */
package de.belrilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;

import app.api.BaseHandler;
import app.api.TrainingTestsController;
import app.coach.ui.CoachTestView;
import app.coach.ui.CoachTrainingRunView;
import app.coach.ui.ExerciseDialog;
import app.coach.ui.ItemView;
import app.coach.ui.PinsPage;
import app.database.AppState;
import app.model.ObservableList;
import app.ui.theme.IconName;

import backend.BackendServer;
import backend.TestsAnswers;

import com.android.billingclient.api.PurchaseHistoryRecord;

import de.belrilia.android.valueObjects.ContainerCoachTeaser;
import de.belrilia.android.valueObjects.ContainerCoachTrainingRun;
import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.ContainerInfo;
import de.belrilia.android.valueObjects.ContainerTest;
import de.belrilia.android.valueObjects.ContainerTestCompleted;
import de.belrilia.android.valueObjects.DialogExercise;
import de.belrilia.android.valueObjects.DialogPin;
import de.belrilia.android.valueObjects.RequestFile;
import de.belrilia.android.valueObjects.RequestTestsUpdate;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import V.b;

/**
 * The tests tab, taking a test, the exercise dialog, the state tab and the pins, from the
 * program's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, instrumentedPackages = {"app.coach.ui"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class TestsTabTest extends AppTest {
    // The registered user's server account, set in start(); the offline test relies on this same
    // object still being updated after the server is replaced.
    BackendServer.Account account;
    /** Ids of the files the app asked the server for, in order. */
    List<Integer> fileRequests = new ArrayList<>();

    // The listener is added before registering, so the file requests made while the app first
    // loads are recorded too, which the first test depends on.
    @Before
    @Override
    public void start() throws Exception {
        super.start();
        state.requests.addListener(new ObservableList.Listener() {
            @Override
            public void onRequestSuccess(ObservableList list, Object item) {
                // Only successful RequestFile items are recorded, by their Id; other requests and
                // all failures are ignored.
                if (item instanceof RequestFile) {
                    fileRequests.add(((RequestFile) item).getInteger("Id"));
                }
            }

            @Override
            public void onRequestFailure(ObservableList list, Object item) {
            }
        });
        app.register("ann@example.org", "secret1");
        account = server.accounts.values().iterator().next();
    }

    @After
    @Override
    public void stop() {
        b.setHistory("subs", null);
        super.stop();
    }

    // Looked up anew on each call, so after reinstall() it returns the new activity's controller,
    // whose database rows() reads.
    TrainingTestsController tests() {
        for (BaseHandler handler : (ArrayList<BaseHandler>) app.activity.lifecycleController.children) {
            if (handler instanceof TrainingTestsController) {
                return (TrainingTestsController) handler;
            }
        }
        throw new AssertionError("no TrainingTestsController");
    }

    List<ContentValues> rows(String table) {
        return tests().database.queryRows(table, null, null, null);
    }

    // The first TestsAnswers among the server's areas; it holds the pins and blacklists the server
    // recorded per account.
    TestsAnswers answers() {
        for (Object area : server.areas) {
            if (area instanceof TestsAnswers) {
                return (TestsAnswers) area;
            }
        }
        throw new AssertionError("no TestsAnswers");
    }

    /** Whether the screen shows all the texts (fails with what it shows otherwise). */
    boolean shows(String... texts) {
        List<String> shown = app.texts();
        if (!shown.containsAll(List.of(texts))) {
            throw new AssertionError(List.of(texts) + " not all in " + shown);
        }
        return true;
    }

    void openTest(String component, String test) {
        app.click("Tests");
        app.click(component);
        app.click(test);
    }

    /** Restores a month's subscription bought an hour ago through the coach tab's products page. */
    void subscribe() throws JSONException {
        // Purchased an hour ago, so the month's subscription is still running when restored.
        String purchase = "{\"productId\":\"de.belrilia.android.subscription.month\",\"purchaseToken\":\"token-1\",\"purchaseTime\":"
                + ZonedDateTime.now().minusHours(1).toInstant().toEpochMilli() + "}";
        b.setHistory("subs", new ArrayList<>(List.of(new PurchaseHistoryRecord(purchase, "signature"))));
        app.click("Coach");
        app.click("Choose");
        app.click("Restore purchases");
        // Waits for the restore dialog, then closes it with OK so the caller starts from a free
        // screen.
        Backend.await(() -> app.find("Your purchases have been restored.") != null);
        app.click("OK");
    }

    /** The app's data is cleared and the account signs in again, as on a new device. */
    void reinstall() {
        app.controller.pause().stop().destroy();
        android.app.Application context = org.robolectric.RuntimeEnvironment.getApplication();
        // The database and the shared preferences are both wiped; commit() writes synchronously,
        // so the cleared preferences are gone before the app starts again.
        context.deleteDatabase(app.activity.activityHelper.getDatabaseName());
        context.getSharedPreferences("BaseHandlerSharedPreferencesKey", android.content.Context.MODE_PRIVATE).edit().clear().commit();
        app.start();
        state = app.activity.dialogManager;
        app.signIn("ann@example.org", "secret1");
        // Waits for session state 9 and for TestsStates to have rows again, since the deleted
        // database emptied that table and only the server can refill it.
        Backend.await(() -> state.sessionState.state == 9 && rows("TestsStates").size() > 0);
        app.idle();
    }

    // Climbs from the view itself through View parents and stops with null at a non-View parent;
    // type.cast(null) returns null, so callers get null when no ancestor matches.
    static <T> T ancestor(View view, Class<T> type) {
        while (view != null && !type.isInstance(view)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return type.cast(view);
    }

    /** Clicks the image of the pin with the title in a row of the pins screen. */
    void clickPin(String title) {
        View label = app.find(title);
        // The row's titleView and badgeView are used as parallel lists: the label's index among
        // the titles picks the badge at the same index, whose click opens the pin.
        ItemView row = (ItemView) label.getParent();
        ((View) ((List) row.badgeView).get(((List) row.titleView).indexOf(label))).performClick();
        app.idle();
    }

    /** Starts the shown test without its warm-up and goes through the run, completing each exercise. */
    void takeTest() {
        ((CoachTestView) app.screen()).warmupSwitch.performClick();
        app.idle();
        // Start test only shows once the warm-up switch is off.
        app.click("Start test");
        assertTrue(state.queue.peek() instanceof ContainerCoachTrainingRun);
        run();
    }

    /** Goes through the shown run (a test or a warm-up), pressing its buttons, until it ends. */
    void run() {
        // Bounded at 100 rounds, so a run that never ends fails the caller's next assertion
        // instead of hanging; it stops as soon as a training run is no longer at the head of the
        // queue.
        for (int i = 0; i < 100 && state.queue.peek() instanceof ContainerCoachTrainingRun; i++) {
            List<String> texts = app.texts();
            // Each round clicks the first of these buttons, in this order, that the screen shows;
            // a round with none of them only idles, letting timers move on.
            for (String button : List.of("Start", "Start exercise", "Continue", "Completed", "Warm-up complete!", "Test complete!")) {
                if (texts.contains(button)) {
                    app.click(button);
                    break;
                }
            }
            app.idle();
        }
    }

    @Test
    public void theTestFilesAreRegisteredAndTheCurrentTestsVideosOfTheFreeComponentFetched() {
        // Filtering on ids below 500 leaves only the test files, whose hashes are compared in the
        // order the table returns them.
        assertEquals(List.of("a1", "a2", "a3", "a4", "b1.mp4", "b2.mp4", "b3.mp4", "b4.mp4", "c1.mp4", "c2.mp4", "c3.mp4", "c4.mp4"), rows("Files").stream().filter(row -> row.getAsInteger("id") < 500).map(row -> row.getAsString("fileHash")).toList());
        // Loop and video of each exercise of the free component's first test only (push-ups, squats).
        assertEquals(List.of(301, 201, 303, 203), fileRequests);
    }

    @Test
    public void theTestsTabListsTheComponentsTheirTestsAndATestsExercises() {
        app.click("Tests");
        List<String> texts = app.texts();
        // Component 1 is free; the other one shows the upgrade badge.
        assertEquals(texts.indexOf("Core test") + 1, texts.indexOf("Upgrade"));
        // Equal first and last index proves that Upgrade appears only once.
        assertEquals(texts.indexOf("Upgrade"), texts.lastIndexOf("Upgrade"));
        app.click("Strength test");
        shows("Strength level 1", "Recommended", "Strength level 2", "Later");
        app.click("Strength level 1");
        shows("Strength level 1", "Push-ups", "Classic", "10 reps in 30 s", "Squats", "15 reps in 30 s", "Start warm-up");
        ((CoachTestView) app.screen()).warmupSwitch.performClick();
        app.idle();
        shows("Start test");
        // A later test opens once the tests before it are done.
        app.back();
        app.click("Strength level 2");
        // Level 2 stays locked while level 1 is open, so it shows this text and no start button.
        shows("Complete the previous tests first.");
        assertFalse(app.texts().contains("Start test"));
    }

    @Test
    public void aLockedComponentsTestShowsTheUpgradeUntilTheSubscription() throws JSONException {
        openTest("Core test", "Core level 1");
        // A component that is not free asks for the coach; Unlock leads to the teaser, and after
        // subscribe() the same test offers its warm-up.
        shows("Get the coach to unlock this test.", "Unlock");
        assertFalse(app.texts().contains("Start warm-up"));
        app.click("Unlock");
        assertTrue(state.queue.peek() instanceof ContainerCoachTeaser);
        subscribe();
        openTest("Core test", "Core level 1");
        assertFalse(app.texts().contains("Unlock"));
        shows("Start warm-up");
    }

    @Test
    public void takingATestStoresAndSendsItAndShowsThePointAndThePinsWon() {
        openTest("Strength test", "Strength level 1");
        takeTest();
        assertTrue(state.queue.peek() instanceof ContainerTestCompleted);
        shows("Congratulations!", "You have completed the test Strength level 1.", "One point in Strength test", "First test");
        // Sending happens in the background, so the server side is awaited: TestId 1 with State 2,
        // the state a completed test is sent with (a skipped one has 3).
        Backend.await(() -> account.tests.size() == 1);
        assertEquals(1, ((Number) account.tests.get(0).get("TestId")).intValue());
        assertEquals(2, ((Number) account.tests.get(0).get("State")).intValue());
        // Pins are awaited by their ids "1" and "5" in the server's per-account map.
        Backend.await(() -> answers().pins.containsKey(account) && answers().pins.get(account).keySet().containsAll(List.of("1", "5")));
        // TestsStatesChanges holds changes not yet sent; it empties once the server has taken
        // them, as the offline test shows.
        Backend.await(() -> rows("TestsStatesChanges").isEmpty());
        app.click("Done");
        // The first test gives 60 % for ages from 30; the component's bar shows 100 - 60.
        shows("1points     BeginnerStage", "40%");
        app.click("Tests");
        app.click("Strength test");
        // With level 1 done, level 2 reads Next test.
        shows("Strength level 2", "Next test");
    }

    @Test
    public void aTestsWarmUpRunsItsTimedSlotsOnTheRestClockAndThenTheTestRuns() {
        openTest("Strength test", "Strength level 1");
        app.click("Start warm-up");
        // A beginner's warm-up: jumping jacks between wall push-ups and squats, from the catalogue.
        shows("Warm-up", "Jumping jacks", "20 s", "Wall push-ups", "10 reps");
        // Start Warm-up opens the run and Start begins it; the loop then idles up to ten times
        // until the first slot shows.
        app.click("Start Warm-up");
        app.click("Start");
        for (int i = 0; i < 10 && app.find("Jumping jacks") == null; i++) {
            app.idle();
        }
        // The jumping jacks' 20 s run down on the rest clock, which moves on by itself.
        List<String> texts = app.texts();
        // Both 20 s and 19 s are accepted because a second may pass before the texts are read.
        assertTrue(texts.toString(), texts.contains("20 s") || texts.contains("19 s"));
        assertFalse(texts.toString(), texts.contains("Continue") || texts.contains("00:20") || texts.contains("00:19"));
        ((CoachTrainingRunView) app.screen()).timerMultiplier = 25;
        // The timerMultiplier of 25 set above is in place before run(), so the timed slots are not
        // waited out at normal speed within run()'s 100 rounds.
        run();
        // Back on the test, which runs and completes.
        assertTrue(state.queue.peek() instanceof ContainerTest);
        app.click("Start test");
        run();
        assertTrue(state.queue.peek() instanceof ContainerTestCompleted);
    }

    @Test
    public void completingALaterTestCountsTheEarlierOnesAndANewDeviceGetsThemAndThePins() {
        openTest("Strength test", "Strength level 2");
        ((ContainerTest) state.queue.peek()).completeAction.execute();
        app.idle();
        // completeAction is executed directly instead of running the test, and completing level 2
        // also counts level 1: 2 points and two TestsStates rows with state 2.
        assertEquals(2, state.sessionState.pointsByComponent.get(1));
        assertEquals(2, tests().database.countRowsWhere("TestsStates", "state=2"));
        // Only the completed test is sent; the server counts the one before it too.
        Backend.await(() -> rows("TestsStatesChanges").isEmpty());
        assertEquals(2, account.tests.size());
        Backend.await(() -> answers().pins.containsKey(account) && answers().pins.get(account).size() == 2);
        // After reinstall() the points can only have come back from the server, since the local
        // database was deleted.
        reinstall();
        assertEquals(2, state.sessionState.pointsByComponent.get(1));
        // The pins won on the other device are new here, and the first one shows.
        Backend.await(() -> state.dialog instanceof DialogPin);
        app.idle();
        shows("New pin!", "FIRST TEST");
        app.back();
        app.click("State");
        shows("2points     BeginnerStage", "2 / 2", "2");
    }

    @Test
    public void aTestCompletedOfflineIsKeptAndSentWhenTheServerAnswersAgain() throws Exception {
        // The port is the text after the last colon of the server URL, e.g. a URL ending in :8080
        // gives 8080, so the new server listens where the app already points.
        int port = Integer.parseInt(server.url.substring(server.url.lastIndexOf(':') + 1));
        server.stop();
        openTest("Strength test", "Strength level 1");
        ((ContainerTest) state.queue.peek()).completeAction.execute();
        app.idle();
        // Waits until no RequestTestsUpdate is pending; the change then stays in
        // TestsStatesChanges and the server has no test.
        Backend.await(() -> !(state.requests.stream().anyMatch(request -> request instanceof RequestTestsUpdate)));
        assertEquals(1, rows("TestsStatesChanges").size());
        assertTrue(account.tests.isEmpty());
        // putAll shares the Account objects rather than copying them, which lets the account field
        // see what the new server records.
        server = new BackendServer(port);
        server.accounts.putAll(BackendServer.running.accounts);
        // Taking the activity through stop and start again makes the app send the kept change,
        // which the next wait checks.
        app.controller.pause().stop();
        app.controller.start().resume();
        Backend.await(() -> account.tests.size() == 1 && rows("TestsStatesChanges").isEmpty());
        assertEquals(2, ((Number) account.tests.get(0).get("State")).intValue());
    }

    @Test
    public void skippingATestStoresAndSendsItAndOpensTheNextTest() {
        openTest("Strength test", "Strength level 1");
        // The rightToLine glyph is the skip button; a skip is sent with State 3.
        app.click(AppHarness.glyph(IconName.rightToLine));
        shows("Do you want to skip this test?");
        app.click("Skip");
        Backend.await(() -> account.tests.size() == 1);
        assertEquals(3, ((Number) account.tests.get(0).get("State")).intValue());
        shows("Strength level 1", "Skipped", "Strength level 2", "Next test");
        // The last test of a component can't be skipped.
        app.click("Strength level 2");
        // On a component's last test the skip glyph is not on screen.
        assertNull(app.find(AppHarness.glyph(IconName.rightToLine)));
    }

    @Test
    public void theExerciseDialogShowsTheExerciseItsDetailsFromTheServerAndItsVideo() {
        openTest("Strength test", "Strength level 1");
        ((View) ((CoachTestView) app.screen()).exerciseFrames.get(0)).performClick();
        app.idle();
        // The click on the first exercise frame opens push-ups; its details come from the server,
        // so dataLoaded is awaited before the texts are read.
        Backend.await(() -> ((DialogExercise) state.dialog).dataLoaded);
        app.idle();
        // The level comes from the profile's fitness level the app sent.
        shows("Push-ups", "Classic", "Endurance", "How to do it", "Lower the chest to the floor and push back up.", "Beginner");
        // From a test the exercise can't be excluded.
        assertFalse(app.texts().contains("Exclude"));
        ExerciseDialog dialog = ancestor(app.find("Push-ups"), ExerciseDialog.class);
        // The inline video's fileContainer.width holds 301 and the full-screen one 201, the two
        // ids fetched for push-ups at start; closing the full-screen video sets fullscreenVideo
        // back to null.
        assertEquals(Integer.valueOf(301), dialog.videoView.fileContainer.width);
        app.click(AppHarness.glyph(IconName.play));
        assertNotNull(dialog.fullscreenVideo);
        assertEquals(Integer.valueOf(201), dialog.fullscreenVideo.fileContainer.width);
        dialog.fullscreenVideo.closeButton.performClick();
        app.idle();
        assertNull(dialog.fullscreenVideo);
    }

    @Test
    public void aSubscriberExcludesAnExerciseGroupAndIncludesItAgain() throws JSONException {
        subscribe();
        app.click("State");
        // Opens the exercise dialog through the navigation's onStop action with the entry at key 5
        // of namesByKey, which shows push-ups.
        state.navigation.onStop.perform(state.namesByKey.get(5), false);
        app.idle();
        Backend.await(() -> ((DialogExercise) state.dialog).dataLoaded);
        app.idle();
        ExerciseDialog dialog = ancestor(app.find("How to do it"), ExerciseDialog.class);
        app.click("Exclude");
        shows("Push-ups", "Knee push-ups", "Exclude group");
        // Ticking the second box adds a second exercise, so the server's blacklist becomes [5, 9]
        // and two rows are stored locally; ticking the same box for Include group then empties
        // both.
        dialog.checkBoxes.get(1).performClick();
        app.idle();
        app.click("Exclude group");
        Backend.await(() -> answers().blacklists.containsKey(account) && !answers().blacklists.get(account).isEmpty());
        assertEquals(List.of(5, 9), new ArrayList<>(answers().blacklists.get(account)));
        Backend.await(() -> app.find("Include") != null);
        app.idle();
        assertEquals(2, rows("ExercisesBlacklists").size());
        app.click("Include");
        dialog.checkBoxes.get(1).performClick();
        app.click("Include group");
        Backend.await(() -> answers().blacklists.get(account).isEmpty() && app.find("Exclude") != null);
        assertTrue(rows("ExercisesBlacklists").isEmpty());
    }

    @Test
    public void withoutSubscriptionNoExerciseCanBeExcluded() {
        state.navigation.onStop.perform(state.namesByKey.get(5), false);
        app.idle();
        Backend.await(() -> ((DialogExercise) state.dialog).dataLoaded);
        app.idle();
        shows("Push-ups");
        assertFalse(app.texts().contains("Exclude"));
        // Calling blacklistAction directly, past the hidden button, still returns false without a
        // subscription.
        assertFalse(((DialogExercise) state.dialog).blacklistAction.perform(List.of(5), true));
    }

    @Test
    public void theStateTabShowsThePointsTheComponentsAndTheirInfo() {
        app.click("State");
        // With no tests done, the state tab shows 0 points and 0 / 2 and 0 / 3 for the components.
        shows("Your state", "0points     BeginnerStage", "Strength test", "0 / 2", "0 / 3");
        app.click(AppHarness.glyph(IconName.circleInfo));
        assertTrue(state.queue.peek() instanceof ContainerInfo);
        shows("Your state", "Strength test", "Core test", "Upgrade");
        app.tap("Strength test");
        shows("Push-ups and squats show the strength of your upper body and legs.");
        app.back();
        // A locked component's row opens the component, which shows its upgrade.
        app.tap("Core test");
        assertTrue(state.queue.peek() instanceof ContainerComponent);
        shows("Core level 1", "Upgrade");
        app.back();
        // Two backs leave the info screen, and the Strength row then opens that component's tests.
        app.back();
        app.click("Strength test");
        shows("Strength level 1", "Strength level 2");
    }

    @Test
    public void pinsShowLockedAndWonWithTheirDateAndTheNewPinsBadge() {
        app.click("State");
        app.click(AppHarness.glyph(IconName.award));
        shows("Stages", "Stage up", "Challenges");
        clickPin("Stage up");
        // A pin not yet won still opens its dialog with its description.
        assertTrue(state.dialog instanceof DialogPin);
        shows("STAGE UP", "Reach the second stage.");
        app.back();
        app.back();
        openTest("Strength test", "Strength level 1");
        ((ContainerTest) state.queue.peek()).completeAction.execute();
        app.idle();
        app.click("Done");
        // The two pins won are new.
        shows("2");
        app.click(AppHarness.glyph(IconName.award));
        ((PinsPage) app.screen()).listView.setSelection(8);
        // ListView lays out only the rows on screen, so the list is scrolled to position 8 above
        // to bring First test into view before clickPin looks for it.
        app.idle();
        clickPin("First test");
        shows("New pin!");
        assertTrue(app.texts().stream().anyMatch(text -> text.startsWith("Achieved on ")));
        // A won pin shows its date, and opening it removes it from PinsNew.
        assertTrue(rows("PinsNew").isEmpty());
    }
}
