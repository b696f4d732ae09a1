/*
 * Drives the app under Robolectric against a backend started before each test and stopped after
 * it. The tests cover the settings screen, syncing settings with the server, moving an old
 * Settings table into Settings2, surveys, help tips, developer mode and the sound toggle. Each
 * test starts the activity through the harness and usually registers an account. It then acts
 * through clicks, taps and direct writes to the settings cache, and checks the model, the local
 * tables and what the server recorded. The helpers share the harness and server fields, and
 * restart rebuilds the activity so that only persisted state carries over.
 */
package de.belrilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.android.billingclient.api.Purchase;

import V.b;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.BaseHandler;
import app.api.PrefsToggleHandler;
import app.coach.ui.SettingsView;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.training.AppConfig;
import app.training.BuildVariant;
import app.ui.theme.IconName;
import app.widget.TutorialOverlay;
import backend.BackendServer;
import backend.SettingsAnswers;
import de.belrilia.android.valueObjects.ContainerCoachPurchased;
import de.belrilia.android.valueObjects.ContainerCoachStatistics;
import de.belrilia.android.valueObjects.ContainerCoachWeekDays;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.ContainerSettingsName;
import de.belrilia.android.valueObjects.ContainerSlideshow;
import de.belrilia.android.valueObjects.DialogHelp;
import de.belrilia.android.valueObjects.DialogInput;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.RequestSettings;

/**
 * Settings, surveys, help overlays, developer mode, the sound toggle and statistics, from the
 * program's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class SettingsTest {
    /**
     * Survey identifiers compared with the SurveyIdentifier the server records: FEEDBACK for the
     * settings feedback row, OPINION for the survey published before the rating prompt.
     */
    private static final String FEEDBACK = "8c40b28b-3e2e-4f4b-8d31-fd7546176f50";
    private static final String OPINION = "5d0c2f3e-8a41-4c6b-9e27-1b7f4a6d3c90";

    /**
     * JUnit makes a new instance for each test, so each test gets its own harness, while the
     * server is created in startServer.
     */
    private final AppHarness app = new AppHarness();
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        // The server is stopped first; the statics below outlive the test because all tests share
        // one process.
        server.stop();
        // The shown tip is kept across activities in a static (one process runs all tests).
        TutorialOverlay.current = null;
        b.setProduct(StoreTest.MONTH, null);
        b.setPurchase(StoreTest.MONTH, null);
    }

    /**
     * Every queue, dialog, cache, responses and navigation read in these tests goes through this
     * one field of the current activity, so after restart it reaches the new activity's state.
     */
    private AppState model() {
        return app.activity.dialogManager;
    }

    /**
     * Scans the lifecycle controller's children in list order and returns the first that is an
     * instance of the type, so a subclass also matches. A missing handler throws AssertionError
     * instead of returning null, so the test fails at the lookup.
     */
    private <T extends BaseHandler> T handler(Class<T> type) {
        for (Object child : (List<?>) app.activity.lifecycleController.children) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The server looks its answerers up by request name. NoSuchMethodException is wrapped as
     * AssertionError so that callers, including the lambdas passed to Backend.await, need no
     * checked exception.
     */
    private SettingsAnswers answers() {
        try {
            return (SettingsAnswers) server.answererOf("RequestSettings");
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the first account in the server's map; each test registers at most one, and with none
     * next() throws NoSuchElementException.
     */
    private BackendServer.Account account() {
        return server.accounts.values().iterator().next();
    }

    private String string(int id) {
        return app.activity.getString(id);
    }

    /**
     * Pause, stop and destroy run in lifecycle order before start builds a new activity.
     * Afterwards app.activity and model() point at the new instance, so anything asserted must
     * have come from storage or the server.
     */
    private void restart() {
        app.controller.pause().stop().destroy();
        app.start();
    }

    /**
     * Checks the queue head before casting the screen, so a wrong screen fails as an assertion
     * rather than a ClassCastException.
     */
    private SettingsView openSettings() {
        app.click(AppHarness.glyph(IconName.gear));
        assertTrue(model().queue.peek() instanceof ContainerSettings);
        return (SettingsView) app.screen();
    }

    /**
     * Idling after the click lets the work the row posts run before the caller asserts on it.
     */
    private void tap(View row) {
        row.performClick();
        app.idle();
    }

    /**
     * Depth-first search returning the first visible EditText; hidden ones are skipped, and null
     * comes back when none is found.
     */
    private static EditText input(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Moves the main looper's clock forward by the given seconds, running every delayed message
     * due by then, and then idles the harness.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        app.idle();
    }

    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        app.idle();
    }

    @Test
    public void settingsScreenShowsTheSectionsAndItsRowsReachTheirHandlers() {
        app.start();
        app.register("ann@example.org", "secret");
        SettingsView settings = openSettings();
        // Each label id is resolved to its text, which also serves as the failure message, so a
        // missing section names itself.
        for (int label : new int[] {R.string.settings_profile, R.string.settings_account, R.string.settings_feed, R.string.settings_notifications,
                R.string.settings_help, R.string.settings_files, R.string.settings_feedback_title, R.string.settings_contact_title, R.string.settings_imprint}) {
            assertNotNull(string(label), app.find(string(label)));
        }
        assertNotNull(app.find("ann@example.org"));
        // The code row needs the server's setting "b"; developer rows need developer mode.
        assertNull(app.find(string(R.string.settings_code)));
        assertNull(app.find("Developer"));
        tap(settings.nameRow);
        assertTrue(model().queue.peek() instanceof ContainerSettingsName);
        // After going back, the screen is fetched again instead of reusing settings, because the
        // shown view may be a new instance.
        app.back();
        tap(((SettingsView) app.screen()).privacyRow);
        // The privacy row starts an activity whose intent carries the privacy URL; the shadow
        // records that intent for reading here.
        Intent link = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(string(R.string.settings_privacy_url), link.getDataString());
    }

    @Test
    public void settingsGoToTheServerAndComeBackFromIt() {
        app.start();
        app.register("ann@example.org", "secret");
        // The first help tip seen is kept in setting "a"; the server learns it with the next sync.
        app.click(AppHarness.glyph(IconName.questionCircle));
        tap(TutorialOverlay.current.closeButton);
        // The value of "a" is comma-separated; after closing the first tip, its first element is
        // "1".
        assertEquals("1", model().cache.getOrDefault("a", null).split(",")[0]);
        // Another device (or the operator) enables the code redemption for this account.
        account().settings.put("b", "1");
        restart();
        // The sync runs asynchronously, so await polls until the cached "b" turns to "1".
        Backend.await(() -> "1".equals(model().cache.getOrDefault("b", null)));
        assertEquals(model().cache.getOrDefault("a", null), account().settings.get("a"));
        // Zero rows with isSynced=0 means every local row was sent and acknowledged.
        assertEquals(0, app.activity.activityHelper.countRowsWhere("Settings2", "isSynced=0"));
        app.idle();
        openSettings();
        assertNotNull(app.find(string(R.string.settings_code)));
    }

    @Test
    public void unsyncedLocalValuesWinOverTheServersAnswer() {
        app.start();
        DatabaseHelper database = app.activity.activityHelper;
        // Writes c and d locally as unsynced rows; the count check below expects exactly these
        // two.
        model().cache.source.perform(Map.of("c", "1", "d", "1"), false);
        // The server's answer to an earlier request: new values for c and e, d deleted.
        RequestSettings earlier = new RequestSettings();
        earlier.response = new RequestSettings.ResponseSettings();
        earlier.response.setValue(new HashMap<>(Map.of("c", "0", "e", "1")), "Settings");
        earlier.response.setValue(new ArrayList<>(List.of("d")), "SettingsNullified");
        // Adding a response applies it at once. Worked through: c keeps its local 1 over the
        // server's 0, d survives the deletion, and e is new, so it takes the server's 1.
        model().responses.add(earlier);
        assertEquals("1", model().cache.getOrDefault("c", null));
        assertEquals("1", model().cache.getOrDefault("d", null));
        assertEquals("1", model().cache.getOrDefault("e", null));
        assertEquals(2, database.countRowsWhere("Settings2", "isSynced=0"));
        // Once the local value went out, the server's deletion applies.
        RequestSettings sent = new RequestSettings();
        // The request records the identifier of the local d row it carried. Because that row is
        // matched as sent, the server's deletion of d now applies, while c, absent from the
        // request, keeps its unsynced local 1.
        sent.settings = Map.of("d", database.queryRows("Settings2", "key='d'", null, null).get(0).getAsString("identifier"));
        sent.setValue(Map.of("d", "1"), "Settings");
        sent.response = earlier.response;
        model().responses.add(sent);
        assertNull(model().cache.getOrDefault("d", null));
        assertEquals("1", model().cache.getOrDefault("c", null));
    }

    @Test
    public void freshInstallKeepsSettingsInSettings2() {
        app.start();
        model().cache.source.perform(Map.of("c", "1"), false);
        assertEquals("1", model().cache.getOrDefault("c", null));
        assertEquals(1, app.activity.activityHelper.countRowsWhere("Settings2", "key='c' AND isSynced=0"));
    }

    @Test
    public void settingsOfAVersionBefore35MoveToSettings2() {
        // The database and stored version that version 3.4 left behind, with its Settings table.
        Context context = RuntimeEnvironment.getApplication();
        // A stored last version of "3.4" makes the next start treat the launch as an update from
        // before 3.5.
        context.getSharedPreferences("BaseHandlerSharedPreferencesKey", Context.MODE_PRIVATE).edit()
                .putString("ControllerLastApplicationVersion", "3.4").commit();
        // Building and closing the helper creates the current schema, which is then rewound by
        // hand: Settings2 is dropped, the old Settings table is created with c=2 and b=1, and the
        // version is set to 25.
        new DatabaseHelper(context).close();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Database"), null);
        old.execSQL("DROP TABLE Settings2");
        old.execSQL("CREATE TABLE Settings ('key' TEXT PRIMARY KEY NOT NULL, 'value' TEXT)");
        ContentValues row = new ContentValues();
        row.put("key", "c");
        row.put("value", "2");
        old.insert("Settings", null, row);
        row.put("key", "b");
        row.put("value", "1");
        old.insert("Settings", null, row);
        old.setVersion(25);
        old.close();
        app.start();
        assertEquals("2", model().cache.getOrDefault("c", null));
        assertEquals("1", model().cache.getOrDefault("b", null));
        // Online keys wait to be sent; "b" stays on the device.
        assertEquals(1, app.activity.activityHelper.countRowsWhere("Settings2", "key='c' AND isSynced=0 AND isOnline=1"));
        assertEquals(1, app.activity.activityHelper.countRowsWhere("Settings2", "key='b' AND isSynced=1 AND isOnline=0"));
        // All help tips count as seen after the update.
        assertNotNull(model().cache.getOrDefault("a", null));
    }

    @Test
    public void feedbackFromSettingsGoesToTheServerWithTheDeviceDetails() {
        app.start();
        app.register("ann@example.org", "secret");
        tap(openSettings().feedbackFeedbackRow);
        assertTrue(model().dialog instanceof DialogInput);
        assertTrue(app.texts().toString(), app.texts().contains("What can we do better?"));
        // The feedback dialog's text field is found by searching the whole decor view.
        input(app.activity.getWindow().getDecorView()).setText("More yoga, please.");
        app.click("Send");
        Backend.await(() -> answers().surveyResults.containsKey(account().id));
        Map<String, Object> result = answers().surveyResults.get(account().id).get(0);
        assertEquals(FEEDBACK, result.get("SurveyIdentifier"));
        // The recorded ActionId is compared as the Double 12.0, the form in which the result map
        // holds it.
        assertEquals(12.0, result.get("ActionId"));
        // The sent text is the typed answer, a blank line, and then the device details starting
        // with the system name.
        assertTrue((String) result.get("Text"), ((String) result.get("Text")).startsWith("More yoga, please.\n\nSystem name:\nAndroid"));
        assertTrue((String) result.get("Text"), ((String) result.get("Text")).contains("Device model:"));
        // Feedback answers are not kept on the device once sent.
        Backend.await(() -> app.activity.activityHelper.countRowsWhere("SurveysResults", null) == 0);
        assertNull(model().dialog);
    }

    @Test
    public void surveyPromptComesEightDaysAfterSignInAndAfterThreeTests() {
        app.start();
        app.register("ann@example.org", "secret");
        answers().publishedSurveys.add(OPINION);
        // Signed in nine days ago, two tests done: not yet.
        ContentValues user = new ContentValues();
        // authenticatedOn is in seconds, so nine days back subtracts 9 × 86400 = 777600 from the
        // current time.
        user.put("authenticatedOn", System.currentTimeMillis() / 1000.0 - 9 * 86400);
        app.activity.activityHelper.db.update("Users", user, null, null);
        model().cache.source.perform(Map.of("y", "2"), false);
        restart();
        // After restart, await waits until the published survey is stored in SurveysVisible.
        Backend.await(() -> app.activity.activityHelper.countRowsWhere("SurveysVisible", null) == 1);
        // Back on a tab after a screen above it: the prompt comes 5 s later.
        openSettings();
        app.back();
        // Six seconds passes the prompt's five-second delay; with y at 2, still no dialog appears.
        idleFor(6);
        assertNull(model().dialog);
        // The third test completed.
        model().cache.source.perform(Map.of("y", "3"), false);
        openSettings();
        app.back();
        idleFor(6);
        assertTrue(model().dialog instanceof DialogText);
        assertTrue(app.texts().toString(), app.texts().contains("Do you enjoy training with the app?"));
        app.click("Rate the app");
        Backend.await(() -> answers().surveyResults.containsKey(account().id));
        Map<String, Object> result = answers().surveyResults.get(account().id).get(0);
        assertEquals(OPINION, result.get("SurveyIdentifier"));
        assertEquals(6.0, result.get("ActionId"));
        // Rating opens a page whose URI contains the app's package name.
        assertTrue(shadowOf(app.activity).getNextStartedActivity().getDataString().contains(app.activity.getPackageName()));
        // The answer asks for the in-app review at the next activation (a stand-in that fails).
        assertEquals("1", model().cache.getOrDefault("z", null));
        app.controller.pause().resume();
        assertNull(model().cache.getOrDefault("z", null));
    }

    @Test
    public void helpOverlayShowsTheScreensTipsAndTheResetShowsThemAgain() {
        app.start();
        app.register("ann@example.org", "secret");
        app.click(AppHarness.glyph(IconName.questionCircle));
        assertTrue(model().dialog instanceof DialogHelp);
        assertTrue(app.texts().contains(string(R.string.state_tutorial_1)));
        tap(TutorialOverlay.current.closeButton);
        assertTrue(app.texts().contains(string(R.string.state_tutorial_2)));
        assertFalse(app.texts().contains(string(R.string.state_tutorial_1)));
        app.back();
        SettingsView settings = openSettings();
        // The row counts seen tips out of the total: one closed tip shows "1 / 23", and the reset
        // brings it to "0 / 23" and removes "a".
        assertNotNull(app.find("1 / 23"));
        tap(settings.helpResetRow);
        assertNotNull(app.find("0 / 23"));
        assertNull(model().cache.getOrDefault("a", null));
        app.back();
        app.click(AppHarness.glyph(IconName.questionCircle));
        assertTrue(app.texts().contains(string(R.string.state_tutorial_1)));
    }

    @Test
    public void backClosesTheHelpWithItsTipAndTapsReachTheScreenAgain() {
        app.start();
        app.register("ann@example.org", "secret");
        app.click(AppHarness.glyph(IconName.questionCircle));
        app.back();
        assertHelpClosedAndTheGearTapped();
    }

    @Test
    public void theLastTipsCloseEndsTheHelpAndTapsReachTheScreenAgain() {
        app.start();
        app.register("ann@example.org", "secret");
        app.click(AppHarness.glyph(IconName.questionCircle));
        // The loop stops once no tip is current; the bound of 20 ends it even if tips keep
        // appearing.
        for (int tip = 0; tip < 20 && TutorialOverlay.current != null; tip++) {
            tap(TutorialOverlay.current.closeButton);
        }
        assertHelpClosedAndTheGearTapped();
    }

    /** No help dialog nor tip stays, and a finger's tap on the gear (down and up through the window) opens Settings. */
    private void assertHelpClosedAndTheGearTapped() {
        assertNull(model().dialog);
        assertFalse(app.texts().contains(string(R.string.state_tutorial_1)));
        app.tap(AppHarness.glyph(IconName.gear));
        assertTrue(model().queue.peek() instanceof ContainerSettings);
    }

    @Test
    public void developerModeNeedsFiveQuickTapsAndThePasscode() {
        app.start();
        app.register("ann@example.org", "secret");
        SettingsView settings = openSettings();
        // Four quick taps open nothing; the fifth brings up the passcode prompt.
        for (int i = 0; i < 4; i++) {
            settings.infoRow.performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        settings.infoRow.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        input(shadowOf(prompt).getView()).setText("12345");
        answer(prompt, DialogInterface.BUTTON_POSITIVE);
        // The first passcode is refused and test mode stays off, so reopening the prompt takes
        // another five taps.
        assertFalse(AppConfig.isTest);
        for (int i = 0; i < 5; i++) {
            settings.infoRow.performClick();
        }
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        input(shadowOf(prompt).getView()).setText("04315");
        answer(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppConfig.isTest);
        // The settings screen comes back with the developer rows; its survey list opens any survey.
        settings = (SettingsView) app.screen();
        assertNotNull(app.find("Developer"));
        tap(settings.devSurveysRow);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Your opinion", "Feedback")));
        app.back();
        settings = (SettingsView) app.screen();
        // Switching to the stage server signs the user out.
        tap(settings.devServerRow);
        // The neutral button of the server dialog and then the positive button of the one after it
        // lead to the stage variant and back to the slideshow, which shows the user was signed
        // out.
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(BuildVariant.stage, AppConfig.buildVariant);
        assertTrue(model().queue.peek() instanceof ContainerSlideshow);
        // Test mode and the stage variant survive the restart, and the start shows a dialog naming
        // the test server.
        restart();
        assertTrue(AppConfig.isTest);
        assertEquals(BuildVariant.stage, AppConfig.buildVariant);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("test server"));
    }

    @Test
    public void muteButtonStopsTheIntroMusicAndStaysMutedAfterARestart() {
        app.start();
        // While sound is on the handler holds a non-null lock; muting sets it to null and swaps
        // the icon to volumeSlash.
        assertNotNull(handler(PrefsToggleHandler.class).lock);
        app.click(AppHarness.glyph(IconName.volume));
        assertNull(handler(PrefsToggleHandler.class).lock);
        assertNotNull(app.find(AppHarness.glyph(IconName.volumeSlash)));
        // The muted state is persisted: after restart the navigation reports sound off, and
        // unmuting takes the lock again.
        restart();
        assertFalse(model().navigation.soundEnabled);
        assertNull(handler(PrefsToggleHandler.class).lock);
        app.click(AppHarness.glyph(IconName.volumeSlash));
        assertNotNull(handler(PrefsToggleHandler.class).lock);
    }

}
