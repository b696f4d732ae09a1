package de.belrilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.coach.ui.CoachInfoPage;
import app.coach.ui.CoachTeaserTab;
import app.coach.ui.CoachTrainingInfoView;
import app.coach.ui.CoachTrainingRunScreen;
import app.coach.ui.CoachTrainingRunView;
import app.coach.ui.CoachWeekScreen;
import app.coach.ui.DialogInputView;
import app.coach.ui.ExerciseDialog;
import app.coach.ui.ExerciseProgressView;
import app.coach.ui.PyramidTrainingScreen;
import app.database.AppState;
import app.training.AudioFocusMode;
import app.training.PlaybackTask;
import app.training.SoundPlayer;
import app.training.SoundRequest;

import backend.BackendServer;
import backend.CoachAnswers;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import de.belrilia.android.valueObjects.ContainerCoachCompleted;
import de.belrilia.android.valueObjects.ContainerCoachDayCompleted;
import de.belrilia.android.valueObjects.ContainerCoachDayTrainings;
import de.belrilia.android.valueObjects.ContainerCoachPurchased;
import de.belrilia.android.valueObjects.ContainerCoachStatistics;
import de.belrilia.android.valueObjects.ContainerCoachTeaser;
import de.belrilia.android.valueObjects.ContainerCoachTrainingInfo;
import de.belrilia.android.valueObjects.ContainerCoachTrainingResult;
import de.belrilia.android.valueObjects.ContainerCoachTrainingRun;
import de.belrilia.android.valueObjects.ContainerCoachWeekCompleted;
import de.belrilia.android.valueObjects.DialogExercise;
import de.belrilia.android.valueObjects.ContainerCoachWeekDays;
import de.belrilia.android.valueObjects.ContainerCoachWizardConflicts;
import de.belrilia.android.valueObjects.ContainerCoachWizardRestrictions;
import de.belrilia.android.valueObjects.ContainerSettingsProfile;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import V.b;

/**
 * The coach (teaser, plan wizard, week, day and training screens, the training run, its
 * results and the statistics), from the start against the stand-in server. The plan needs a
 * subscription, bought through the billing stand-in as the store's path goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class CoachTest extends AppTest {
    BackendServer.Account account;

    @After
    @Override
    public void stop() {
        b.setProduct(StoreTest.MONTH, null);
        b.setPurchase(StoreTest.MONTH, null);
        b.setHistory("subs", null);
        super.stop();
    }

    /** Registers and buys the month's subscription on the teaser; ends on the purchased screen. */
    void subscribe() throws Exception {
        StoreTest.sell(4.99);
        b.setPurchase(StoreTest.MONTH, new Purchase(StoreTest.purchase("token-1", ZonedDateTime.now()), "signature"));
        app.register("cora@example.org", "secret");
        account = server.accounts.values().iterator().next();
        app.click("Coach");
        app.click("Choose");
        app.click("1 months for €4.99");
        app.await(ContainerCoachPurchased.class);
    }

    /** The wizard from the purchased screen up to its confirmation, with a goal and three days a week. */
    void answerWizard() {
        answerWizard("Three times a week");
    }

    void answerWizard(String frequency) {
        answerWizard("Create my plan", frequency);
    }

    /** The wizard from the button that starts it, at its profile step. */
    void answerWizard(String button, String frequency) {
        app.click(button);
        app.next();
        app.click("Get fit");
        app.next();
        app.next();
        app.click(frequency);
        app.next();
        app.next();
    }

    void createPlan() {
        createPlan("Three times a week");
    }

    void createPlan(String frequency) {
        createPlan("Create my plan", frequency);
    }

    void createPlan(String button, String frequency) {
        answerWizard(button, frequency);
        app.next();
        app.click("Start coach");
        app.await(ContainerCoachWeekDays.class);
    }

    /** Asserts that the screen shows each of the texts. */
    void shows(String... texts) {
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of(texts)));
    }

    /** Asserts that views showing the texts exist, on the screen or scrolled or paged away. */
    void present(String... texts) {
        for (String text : texts) {
            assertNotNull(text + " in " + app.texts(), app.find(text));
        }
    }

    /** Flips the switch of the row that shows the text, as a finger on it does. */
    void toggle(String text) {
        View view = app.find(text);
        while (switchIn(view) == null) {
            view = (View) view.getParent();
        }
        switchIn(view).performClick();
        app.idle();
    }

    static CompoundButton switchIn(View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CompoundButton found = switchIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    CoachAnswers coach() {
        try {
            return (CoachAnswers) server.answererOf("RequestCoach");
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    List<ContentValues> rows(String table) {
        return app.activity.activityHelper.queryRows(table, null, null, null);
    }

    /** Opens the first day's first training and runs it, answering each exercise with the given button. */
    CoachTrainingRunView runTraining(String answer) throws Exception {
        return runTraining("Day 1", "Strength", answer, 0);
    }

    /**
     * Opens the day's training and runs it up to the feedback, pressing "Completed" the given
     * number of times before answering with the given button.
     */
    CoachTrainingRunView runTraining(String day, String training, String answer, int completed) throws Exception {
        CoachTrainingRunView run;
        if (day != null) {
            app.click(day);
            app.click(training);
            assertTrue(state.queue.peek() instanceof ContainerCoachTrainingInfo);
            app.click("Start");
            run = (CoachTrainingRunView) app.screen();
            // The run's timers follow the wall clock in steps of 0.1 s; this speeds them up 25 times.
            run.timerMultiplier = 25;
            app.click("Start");
        } else {
            run = (CoachTrainingRunView) app.screen();
        }
        for (int step = 0; step < 200 && state.queue.peek() instanceof ContainerCoachTrainingRun && app.find("Feedback") == null; step++) {
            if (completed > 0 && app.find("Completed") != null) {
                app.click("Completed");
                completed--;
            } else if (app.find(answer) != null) {
                app.click(answer);
            } else if (app.find("Start exercise") != null) {
                app.click("Start exercise");
            } else if (app.find("Training complete!") != null) {
                app.click("Training complete!");
            } else if (app.find("Warm-up complete!") != null) {
                app.click("Warm-up complete!");
            }
            Thread.sleep(105);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return run;
    }

    @Test
    public void withoutSubscriptionTheTeaserShowsItsPagesTheSampleWeekAndTheProducts() {
        StoreTest.sell(4.99);
        app.register("cora@example.org", "secret");
        app.click("Coach");
        assertTrue(state.queue.peek() instanceof ContainerCoachTeaser);
        shows("A training plan that adapts to you.", "Choose", "Take the test");
        // The test button leads to the test page, whose button shows the sample week of coach_test.
        app.click("Take the test");
        assertTrue(app.texts().contains("Start with a test"));
        app.click("Start the test now");
        ContainerCoachWeekDays sample = (ContainerCoachWeekDays) state.queue.peek();
        assertTrue(sample.completed);
        shows("Monday", "Strength", "Thursday", "Endurance");
        app.back();
        app.click("Choose");
        present("Coach for you", "1 months for €4.99", "€1.13 per week", "Coach for two");
        // The terms open in the browser.
        ((CoachTeaserTab) app.screen()).termsButton.performClick();
        Intent browser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertFalse(server.received.contains("RequestCoachCreate"));
    }

    @Test
    public void theTeaserIsMarkedExpiredOnceTheSubscriptionRanOut() throws Exception {
        // A month that ended four days ago, past the grace period, restored from the store.
        b.setHistory("subs", new ArrayList<>(List.of(new PurchaseHistoryRecord(StoreTest.purchase("token-5", ZonedDateTime.now().minusMonths(1).minusDays(4)), "signature"))));
        app.register("cora@example.org", "secret");
        app.click("Coach");
        app.click("Choose");
        app.click("Restore purchases");
        Backend.await(() -> app.find("Your purchases have been restored.") != null);
        // The next start fetches the coach, whose end the server takes from the purchase.
        app.controller.pause().stop().destroy();
        app.start();
        state = app.activity.dialogManager;
        Backend.await(() -> rows("Coach").size() > 0 && rows("Coach").get(0).getAsLong("expiresOn") != null);
        app.click("Coach");
        ContainerCoachTeaser teaser = (ContainerCoachTeaser) state.queue.peek();
        assertTrue(teaser.dismissed);
        assertEquals(8, ((CoachTeaserTab) app.screen()).pageIndicator.getPagesCount());
        app.click("Choose");
        present("Your coach has expired");
    }

    @Test
    public void theWizardSendsTheAnswersAndTheServersPlanShowsAsTheWeek() throws Exception {
        subscribe();
        // The profile step shows the body values; its button opens the profile settings.
        app.click("Create my plan");
        shows("Step 1 of 7", "Height", "5 ft 11 in", "Weight", "198 lb", "Edit");
        app.click("Edit");
        assertTrue(state.queue.peek() instanceof ContainerSettingsProfile);
        app.back();
        app.back();
        answerWizard();
        // Restrictions: every one starts chosen; the blacklist step is left out without blacklisted exercises.
        assertTrue(state.queue.peek() instanceof ContainerCoachWizardRestrictions);
        shows("Mobility", "Floor exercises");
        app.next();
        shows("Step 7 of 7", "Summary", "Start coach");
        app.click("Start coach");
        app.await(ContainerCoachWeekDays.class);
        Map<String, Object> plan = coach().plans.get(account);
        assertEquals(1.0, ((Number) plan.get("Goal")).doubleValue(), 0);
        assertEquals(3.0, ((Number) plan.get("Frequency")).doubleValue(), 0);
        assertEquals(List.of(2.0), plan.get("Items"));
        assertEquals(List.of(), plan.get("Restrictions"));
        // Three days, each training a coach module in turn; the plan is stored on the device.
        shows("Day 1", "Strength", "Day 2", "Pyramid");
        present("Max reps");
        assertEquals(3, rows("CoachTrainings").size());
        assertEquals(((Number) plan.get("WeekId")).intValue(), (int) rows("Coach").get(0).getAsInteger("weekId"));
        app.click("Info");
        shows("Training days per week", "3", "Restrictions", "2");
    }

    @Test
    public void excludedExercisesStayOutOfThePlanButThoseTheWizardTakesBack() throws Exception {
        subscribe();
        // Push-ups and knee push-ups are excluded from the push-ups' dialog.
        app.back();
        app.click("State");
        state.navigation.onStop.perform(state.namesByKey.get(5), false);
        Backend.await(() -> state.dialog instanceof DialogExercise && ((DialogExercise) state.dialog).dataLoaded);
        app.idle();
        ExerciseDialog dialog = TestsTabTest.ancestor(app.find("How to do it"), ExerciseDialog.class);
        app.click("Exclude");
        dialog.checkBoxes.get(1).performClick();
        app.click("Exclude group");
        Backend.await(() -> rows("ExercisesBlacklists").size() == 2);
        app.back();
        app.click("Coach");
        answerWizard();
        app.next();
        // The wizard lists them; knee push-ups are taken back.
        shows("Exclude exercises", "Push-ups", "Knee push-ups");
        toggle("Knee push-ups");
        app.next();
        app.click("Start coach");
        app.await(ContainerCoachWeekDays.class);
        List<Integer> planned = new ArrayList<>();
        for (Map<String, Object> training : (List<Map<String, Object>>) coach().plans.get(account).get("Trainings")) {
            for (Map<String, Object> exercise : (List<Map<String, Object>>) training.get("Exercises")) {
                planned.add(((Number) exercise.get("ExerciseId")).intValue());
            }
        }
        assertTrue(planned.contains(9));
        assertFalse(planned.contains(5));
    }

    @Test
    public void choicesThatLeaveTheFocusNoExerciseShowTheConflictsAndTheirResolutionIsSent() throws Exception {
        subscribe();
        app.click("Create my plan");
        app.next();
        app.click("Get fit");
        app.next();
        app.click("Core");
        app.next();
        app.click("Three times a week");
        app.next();
        // Without the equipment and floor exercises no core exercise is left.
        toggle("Endurance");
        app.next();
        toggle("Floor exercises");
        app.next();
        app.click("Start coach");
        app.await(ContainerCoachWizardConflicts.class);
        shows("Equipment", "Endurance", "Restrictions", "Floor exercises");
        assertNull(coach().plans.get(account));
        // Choosing both again resolves it; the plan is made without a probe.
        toggle("Endurance");
        toggle("Floor exercises");
        app.click("Change choices");
        app.await(ContainerCoachWeekDays.class);
        assertEquals(List.of(2.0), coach().plans.get(account).get("Items"));
        assertEquals(List.of(), coach().plans.get(account).get("Restrictions"));
        app.click("Info");
        List<String> texts = app.texts();
        assertEquals(texts.toString(), "1", texts.get(texts.indexOf("Equipment") - 1));
    }

    @Test
    public void theDayAndTrainingScreensShowThePlansTrainingAndItsExercises() throws Exception {
        subscribe();
        createPlan();
        app.click("Day 1");
        assertTrue(state.queue.peek() instanceof ContainerCoachDayTrainings);
        shows("Day 1", "Warm-up", "Strength", "Start Warm-up");
        // The warm-up switch takes the warm-up out of the day; leaving the day stores that.
        toggle("Warm-up");
        assertFalse(app.texts().contains("Start Warm-up"));
        app.click("Strength");
        assertTrue(state.queue.peek() instanceof ContainerCoachTrainingInfo);
        shows("Strength", "Push-ups", "As many as you can", "Wall push-ups", "Start");
        app.back();
        app.back();
        assertEquals("0", state.cache.overrides.get("j"));
    }

    @Test
    public void aDaysWarmUpRunsToItsEndAndTheDayGoesOnWithItsTraining() throws Exception {
        subscribe();
        createPlan();
        app.click("Day 1");
        app.click("Warm-up");
        // Jumping jacks between strength exercises that the app names by code.
        shows("Warm-up", "Jumping jacks", "20 s", "Wall push-ups", "10 reps");
        app.click("Start Warm-up");
        ((CoachTrainingRunView) app.screen()).timerMultiplier = 25;
        app.click("Start");
        runTraining(null, null, "Continue", 0);
        // Back on the day, whose next step is its training.
        assertTrue(state.queue.peek() instanceof ContainerCoachDayTrainings);
        shows("Start Strength");
    }

    @Test
    public void aTrainingsExerciseDialogShowsItsEmphasesAndExcludesTheExercise() throws Exception {
        subscribe();
        createPlan();
        app.click("Day 1");
        app.click("Strength");
        ((View) ((CoachTrainingInfoView) app.screen())._exerciseViews.get(0)).performClick();
        Backend.await(() -> state.dialog instanceof DialogExercise && ((DialogExercise) state.dialog).dataLoaded);
        app.idle();
        // A training's exercise shows its emphases and, unlike a test's, can be excluded.
        shows("Push-ups", "Keep the body straight.", "Exclude");
        assertNotNull(TestsTabTest.ancestor(app.find("Upper body"), ExerciseDialog.class));
        app.click("Exclude");
        app.click("Exclude group");
        Backend.await(() -> app.find("Include") != null);
        assertEquals(1, rows("ExercisesBlacklists").size());
    }

    @Test
    public void aTrainingRunStoresAndSendsItsResultsAndRatingAndCompletesTheDay() throws Exception {
        subscribe();
        createPlan();
        runTraining("Completed");
        shows("How exhausting was the training?", "Just right", "Feedback");
        // On Robolectric's small screen the form lies over the exercise's picture; a finger on
        // the last star rates the training.
        app.tap("☆");
        // A rating can take details, written in a dialog.
        app.click("Add details");
        DialogInputView details = TestsTabTest.ancestor(app.find("Your rating"), DialogInputView.class);
        details.editField.requestFocus();
        details.editField.setText("More rest");
        app.click("Save");
        app.click("Feedback");
        Backend.await(() -> !account.coachResults.isEmpty() && coach().ratings.get(account) != null);
        app.idle();
        // One result for each of the three exercises, and the rating, reach the server.
        Map<String, Object> training = CoachAnswers.training(coach().plans.get(account), account.coachResults.get(0).get("TrainingId"));
        assertEquals(1, ((Number) training.get("Day")).intValue());
        assertEquals(3, account.coachResults.size());
        assertEquals(2.0, ((Number) coach().ratings.get(account).get(0).get("Exhausting")).doubleValue(), 0);
        assertEquals(5.0, ((Number) coach().ratings.get(account).get(0).get("Overall")).doubleValue(), 0);
        assertEquals("More rest", coach().ratings.get(account).get(0).get("Text"));
        Backend.await(() -> app.activity.activityHelper.queryRows("CoachResults", "isSynced=0", null, null).isEmpty());
        // Back on the day, which can now be completed.
        assertTrue(state.queue.peek() instanceof ContainerCoachDayTrainings);
        app.click("Complete day");
        assertTrue(state.queue.peek() instanceof ContainerCoachDayCompleted);
        assertTrue(app.texts().contains("Day completed"));
        app.click("Back to the week");
        assertTrue(state.queue.peek() instanceof ContainerCoachWeekDays);
    }

    @Test
    public void aSecondRunOfATrainingKeepsTheFirstRunsResultsOnTheDevice() throws Exception {
        subscribe();
        createPlan();
        runTraining("Completed");
        app.click("Feedback");
        Backend.await(() -> account.coachResults.size() == 3 && app.activity.activityHelper.queryRows("CoachResults", "isSynced=0", null, null).isEmpty());
        app.back();
        runTraining("Completed");
        app.click("Feedback");
        Backend.await(() -> account.coachResults.size() == 6 && app.activity.activityHelper.queryRows("CoachResults", "isSynced=0", null, null).isEmpty());
        // The synced results of both runs stay, three for each.
        assertEquals(6, rows("CoachResults").size());
    }

    @Test
    public void withPersianDigitsTheWizardMakesThePlanAndARunsResultsAreMarkedSynced() throws Exception {
        subscribe();
        Locale given = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("fa"));
        try {
            createPlan();
            runTraining(String.format(Locale.getDefault(), "Day %d", 1), "Strength", "Completed", 0);
            app.click("Feedback");
            Backend.await(() -> account.coachResults.size() == 3);
            Backend.await(() -> app.activity.activityHelper.queryRows("CoachResults", "isSynced=0", null, null).isEmpty());
        } finally {
            Locale.setDefault(given);
        }
    }

    @Test
    public void pausingARunOffersToEndItAndEndingStoresNothing() throws Exception {
        subscribe();
        createPlan();
        app.click("Day 1");
        app.click("Strength");
        app.click("Start");
        CoachTrainingRunView run = (CoachTrainingRunView) app.screen();
        app.click("Start");
        // The exercise's name shows while it runs.
        Backend.await(() -> app.find("Push-ups") != null);
        run.pauseButton.performClick();
        app.idle();
        shows("Training paused", "Continue training", "End training");
        app.click("End training");
        shows("End training?", "Keep training");
        app.click("End training");
        assertTrue(state.queue.peek() instanceof ContainerCoachTrainingInfo);
        assertTrue(rows("CoachResults").isEmpty());
        assertFalse(server.received.contains("RequestCoachResults"));
    }

    @Test
    public void theStatisticsShowTheServersSumsOfTheResults() throws Exception {
        subscribe();
        createPlan();
        runTraining("Completed");
        app.click("Feedback");
        Backend.await(() -> account.coachResults.size() == 3);
        app.back();
        app.click("Statistics");
        ContainerCoachStatistics statistics = (ContainerCoachStatistics) state.queue.peek();
        Backend.await(() -> statistics.statistics.energy != null);
        app.idle();
        shows("Trainings completed", "1");
        // Finished with "Completed", the push-ups and knee push-ups count their planned 10 repeats
        // each and the max-reps wall push-ups the 0 given; no hold time.
        List<String> texts = app.texts();
        assertEquals(texts.toString(), "20", texts.get(texts.indexOf("Repetitions") - 1));
        assertEquals(texts.toString(), "0 s", texts.get(texts.indexOf("Hold time") - 1));
    }

    @Test
    public void anotherInstallGetsThePlanItsStatesAndResultsFromTheServer() throws Exception {
        subscribe();
        createPlan();
        runTraining("Completed");
        app.click("Feedback");
        Backend.await(() -> account.coachResults.size() == 3);
        // A fresh install signs in to the same account.
        app.controller.pause().stop().destroy();
        app.activity.deleteDatabase(app.activity.activityHelper.getDatabaseName());
        app.start();
        state = app.activity.dialogManager;
        app.signIn("cora@example.org", "secret");
        Backend.await(() -> rows("CoachTrainings").size() == 3);
        assertEquals(3, rows("CoachResults").size());
        assertEquals(1, app.activity.activityHelper.queryRows("CoachTrainingsStates", "state=2", null, null).size());
        app.click("Coach");
        assertTrue(state.queue.peek() instanceof ContainerCoachWeekDays);
        // The day's training is done: its button shows the day's statistics.
        app.click("Day 1");
        shows("Today's trainings", "Strength", "Statistics");
    }

    @Test
    public void aPyramidRunCountsTheRoundsUntilTheUserFails() throws Exception {
        subscribe();
        createPlan();
        CoachTrainingRunView run = runTraining("Day 2", "Pyramid", "Failed", 3);
        assertTrue(run instanceof PyramidTrainingScreen);
        app.click("Feedback");
        Backend.await(() -> !account.coachResults.isEmpty());
        // The rounds completed before the failed one are the result of the pyramid's exercise.
        assertEquals(3.0, ((Number) account.coachResults.get(0).get("Value")).doubleValue(), 0);
        assertEquals(10, ((Number) account.coachResults.get(0).get("TrainingModule")).intValue());
    }

    @Test
    public void aMaxRepsRunShowsTheResultScreen() throws Exception {
        subscribe();
        createPlan();
        app.click("Day 3");
        app.click("Max reps");
        // A max-reps training lists its exercises' emphases.
        shows("Max reps", "Upper body");
        app.back();
        app.back();
        runTraining("Day 3", "Max reps", "Continue", 0);
        shows("How many repetitions of Door rowing did you do?");
        app.click("Feedback");
        app.await(ContainerCoachTrainingResult.class);
        shows("Your result", "Summary", "Done");
        Backend.await(() -> account.coachResults.size() == 3);
        app.click("Done");
        assertTrue(state.queue.peek() instanceof ContainerCoachDayTrainings);
    }

    @Test
    public void aCircuitRunShowsABarPerExerciseGroupWithItsCount() throws Exception {
        subscribe();
        createPlan("Four times a week");
        app.click("Day 4");
        app.click("Circuit");
        app.click("Start");
        CoachTrainingRunView run = (CoachTrainingRunView) app.screen();
        assertTrue(run instanceof ExerciseProgressView);
        run.timerMultiplier = 25;
        app.click("Start");
        // Raised push-ups, then the two door rowings, which share their loop: one bar per group.
        ExerciseProgressView circuit = (ExerciseProgressView) run;
        assertEquals(2, circuit.bars.size());
        runTraining(null, null, "Completed", 0);
        // Each bar counts its group's exercises.
        assertTrue(circuit.barLabels.get(0).getText().toString().endsWith("/1"));
        assertTrue(circuit.barLabels.get(1).getText().toString().endsWith("/2"));
        app.click("Feedback");
        Backend.await(() -> account.coachResults.size() == 3);
        assertEquals(6, ((Number) account.coachResults.get(0).get("TrainingModule")).intValue());
    }

    @Test
    public void theWeeksDownloadFetchesTheMediaOfItsTrainings() throws Exception {
        subscribe();
        // Day 3 has the door rowing, whose media no screen fetched before.
        createPlan();
        CoachWeekScreen week = (CoachWeekScreen) app.screen();
        assertEquals(View.VISIBLE, week.downloadIcon.getVisibility());
        week.downloadIcon.performClick();
        Backend.await(() -> week.downloadIcon.getVisibility() == View.GONE);
        app.idle();
        // Every day's pictures and videos are on the device now.
        assertFalse(app.texts().contains("33%"));
        assertTrue(app.texts().contains("100%"));
    }

    @Test
    public void aSubscriberGetsTheCoachReminderWhenTheAppGoesAway() throws Exception {
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        subscribe();
        // The reminders were switched on (on another device); the next start reads that.
        account.notifications.put("GetPushNews", true);
        app.controller.pause().stop().destroy();
        app.start();
        state = app.activity.dialogManager;
        Backend.await(() -> server.received.size() > 0 && state.sessionState.state == 9);
        app.idle();
        app.controller.pause();
        Calendar reminder = Calendar.getInstance();
        reminder.add(Calendar.DATE, 4);
        reminder.set(Calendar.HOUR_OF_DAY, 18);
        reminder.set(Calendar.MINUTE, 0);
        reminder.set(Calendar.SECOND, 0);
        reminder.set(Calendar.MILLISECOND, 0);
        boolean found = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (app.activity.getString(R.string.notification_coach_training).equals(intent.getStringExtra("text"))) {
                assertEquals(reminder.getTimeInMillis(), alarm.getTriggerAtMs());
                found = true;
            }
        }
        assertTrue(found);
    }

    /** Runs both trainings of a plan of two days a week and completes the week. */
    void completeWeek() throws Exception {
        int results = account.coachResults.size();
        runTraining("Day 1", "Strength", "Completed", 0);
        app.click("Feedback");
        app.back();
        runTraining("Day 2", "Pyramid", "Failed", 0);
        app.click("Feedback");
        Backend.await(() -> account.coachResults.size() > results + 3);
        app.idle();
        app.back();
        app.click("Complete week");
        assertTrue(state.queue.peek() instanceof ContainerCoachWeekCompleted);
    }

    /**
     * The answers of the wizard that plans a week of the running plan (frequency, items,
     * restrictions), confirmed with the given button.
     */
    void planWeek(String frequency, String button) {
        app.click(frequency);
        app.next();
        app.next();
        app.next();
        app.click(button);
        app.await(ContainerCoachWeekDays.class);
    }

    @Test
    public void aCompletedWeekLeadsToTheNextWeekAndTheLastToTheCompletedPlan() throws Exception {
        // A plan of two weeks on this server.
        coach().weeks = 2;
        subscribe();
        createPlan("Twice a week");
        Object weekId = coach().plans.get(account).get("WeekId");
        completeWeek();
        shows("Weeks 1 to 2", "Next week");
        assertNull(app.find("Complete coach"));
        app.click("Next week");
        planWeek("Twice a week", "Plan week");
        // The server's second week shows.
        Map<String, Object> plan = coach().plans.get(account);
        assertEquals(2, ((Number) plan.get("WeekNumber")).intValue());
        assertNotEquals(weekId, plan.get("WeekId"));
        assertEquals(2, (int) rows("Coach").get(0).getAsInteger("weekNumber"));
        // The last week completes the plan, whose button starts a new coach.
        completeWeek();
        shows("Weeks 2 to 2", "Complete coach");
        assertNull(app.find("Next week"));
        app.click("Complete coach");
        ContainerCoachCompleted completed = (ContainerCoachCompleted) state.queue.peek();
        Backend.await(() -> completed.statistics.energy != null);
        app.idle();
        shows("You have completed your coach. Congratulations!", "2", "Weeks completed");
        app.click("Start a new coach");
        shows("Step 1 of 7", "Your profile");
    }

    @Test
    public void theInfoPagePlansANewWeekOfThePlanOrANewCoach() throws Exception {
        subscribe();
        createPlan("Twice a week");
        Map<String, Object> first = coach().plans.get(account);
        app.click("Info");
        app.click("Plan a new week");
        // In the plan's first week the confirmation reads "Start coach".
        planWeek("Four times a week", "Start coach");
        // The same plan and week number, a new week of four days.
        Map<String, Object> week = coach().plans.get(account);
        assertEquals(first.get("Id"), week.get("Id"));
        assertEquals(1, ((Number) week.get("WeekNumber")).intValue());
        assertNotEquals(first.get("WeekId"), week.get("WeekId"));
        present("Day 4", "Circuit");
        app.click("Info");
        createPlan("New coach", "Three times a week");
        // A new plan.
        assertNotEquals(first.get("Id"), coach().plans.get(account).get("Id"));
        assertEquals(3, rows("CoachTrainings").size());
    }

    @Test
    public void theInfoPagesVideoAndSoundSwitchesAreStoredAndTheRunFollowsThem() throws Exception {
        subscribe();
        createPlan("Twice a week");
        app.click("Info");
        CoachInfoPage info = (CoachInfoPage) app.screen();
        // Videos and sounds start on; the countdown lowers other audio.
        assertEquals(0, (int) info.videosPicker.selectedIndex);
        assertEquals(0, (int) info.soundsPicker.selectedIndex);
        info.videosPicker.itemViews.get(1).performClick();
        info.countdownPicker.itemViews.get(1).performClick();
        // Without sounds the sound cues can't be chosen.
        info.soundsPicker.itemViews.get(1).performClick();
        assertFalse(info.countdownPicker.isEnabled());
        info.soundsPicker.itemViews.get(0).performClick();
        assertTrue(info.countdownPicker.isEnabled());
        app.click("Week");
        assertEquals("1", state.cache.overrides.get("h"));
        assertEquals("0", state.cache.overrides.get("d"));
        assertEquals("a", state.cache.overrides.get("e"));
        // The run shows the exercise's picture instead of its video and mixes its countdown.
        app.click("Day 1");
        app.click("Strength");
        app.click("Start");
        CoachTrainingRunScreen run = (CoachTrainingRunScreen) app.screen();
        assertTrue(run.trainingRun.info.favorite);
        assertEquals(AudioFocusMode.mixOthers, run.trainingRun.info.kind);
        assertNull(run.videoPlayer);
        assertNotNull(run.imagePreview);
    }

    @Test
    public void aCueThatReplacesDropsTheWaitingCuesAndAnOrdinaryCueWaitsBehindThem() {
        SoundPlayer player = new SoundPlayer();
        // A sound plays, so new cues wait in the queue.
        player.activePlayers.put(new SoundRequest(7), null);
        SoundRequest go = new SoundRequest(6), three = new SoundRequest(4), two = new SoundRequest(3);
        two.replace = true;
        new PlaybackTask(player, go, 0).run();
        new PlaybackTask(player, three, 0).run();
        assertEquals(List.of(go, three), player.queue);
        new PlaybackTask(player, two, 0).run();
        assertEquals(List.of(two), player.queue);
    }
}
