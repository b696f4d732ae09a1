/*
 * Runs whole account flows through the UI against the server object inherited from AppTest. The
 * flows are sign-in by password, by mailed code and by Google, registration with confirmation by
 * code or link, the profile wizard, password loss and reset, and the settings for profile, photo,
 * mail, password, deletion, reset and reminders. Each test types and clicks through app by
 * resource string or icon glyph. It then waits with Backend.await until a condition holds and with
 * app.idle for the main looper, and asserts on both the server's accounts and the client's state.
 * Codes the server mails are read back from AppHarness.mailbox(). The helpers chain:
 * signUpUntilTheName builds on signUpUntilTheCode, and logout builds on openSettings.
 */
package de.belrilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import app.coach.ui.AuthenticatePage;
import app.coach.ui.BodyNameEditor;
import app.coach.ui.PhotoSettingsScreen;
import app.coach.ui.SettingsPage;
import app.coach.ui.SettingsView;
import app.coach.ui.WizardScreen;
import app.database.AppState;
import app.training.AppConfig;
import app.ui.theme.IconName;
import app.widget.Slider;

import backend.AccountAnswers;
import backend.BackendServer;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import de.belrilia.android.valueObjects.ContainerAuthenticateCustom;
import de.belrilia.android.valueObjects.ContainerConfirm;
import de.belrilia.android.valueObjects.ContainerLogin;
import de.belrilia.android.valueObjects.ContainerPasswordLost;
import de.belrilia.android.valueObjects.ContainerPasswordReset;
import de.belrilia.android.valueObjects.ContainerProfileBody;
import de.belrilia.android.valueObjects.ContainerProfileFitness;
import de.belrilia.android.valueObjects.ContainerProfileGender;
import de.belrilia.android.valueObjects.ContainerProfileName;
import de.belrilia.android.valueObjects.ContainerProfileUnitSystem;
import de.belrilia.android.valueObjects.ContainerRegister;
import de.belrilia.android.valueObjects.ContainerSettings;
import de.belrilia.android.valueObjects.ContainerSettingsMailConfirm;
import de.belrilia.android.valueObjects.ContainerSettingsPhoto;
import de.belrilia.android.valueObjects.ContainerSlideshow;
import de.belrilia.android.valueObjects.ContainerState;
import de.belrilia.android.valueObjects.DialogInput;
import de.belrilia.android.valueObjects.DialogReset;
import de.belrilia.android.valueObjects.DialogText;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Sign-in, registration, the profile wizard and the account settings, from the start
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public final class OnboardingTest extends AppTest {

    @After
    @Override
    public void stop() {
        // The signed-in Google account is a static field, so it is cleared before the base
        // teardown or it would leak into the next test run in the same JVM.
        GoogleSignInAccount.signedIn = null;
        super.stop();
    }

    BackendServer.Account account(String mail) {
        // Scans the account values because the map is keyed by session token, not by mail, and
        // returns null when no account has that mail, as happens after a deletion.
        return server.accounts.values().stream().filter(each -> each.mail.equals(mail)).findFirst().orElse(null);
    }

    String code(String mail) {
        // This is the latest code mailed to that address, and the resend tests compare it with an
        // earlier one to see that a new code was sent.
        return AppHarness.mailbox().get(mail);
    }

    void openSettings() {
        app.click(AppHarness.glyph(IconName.gear));
        // The assertion makes a caller fail here, at the point where settings did not open, rather
        // than at some later step.
        assertTrue(state.queue.peek() instanceof ContainerSettings);
    }

    void logout() {
        openSettings();
        // The logout row only opens a confirmation dialog, and the second click on that dialog's
        // button ends the session.
        app.click(app.activity.getString(R.string.settings_logout));
        app.click(app.activity.getString(R.string.settings_logout_dialog_button_logout));
    }

    /** Opens a link of a mail, as the system hands it to the running app. */
    void open(String link) {
        // Pausing, delivering the intent as a new intent and then resuming mirrors how the system
        // hands a link to an activity that is already running, and idle runs whatever the resume
        // posted.
        app.controller.pause();
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        app.controller.resume();
        app.idle();
    }

    boolean nextEnabled() {
        // This is valid only while a WizardScreen is shown, because otherwise the cast fails.
        return ((WizardScreen) app.screen()).nextButton.isEnabled();
    }

    /** Mail and passwords of a new account, up to its code confirmation screen. */
    void signUpUntilTheCode(String mail) {
        // A mail that has no account leads to the registration screen, where both password fields
        // must match before next moves on to the code confirmation.
        app.authenticate(mail);
        app.await(ContainerRegister.class);
        app.type(app.activity.getString(R.string.register_password), "secret");
        app.type(app.activity.getString(R.string.register_password_repeat), "secret");
        app.next();
        app.await(ContainerConfirm.class);
    }

    /** A new account up to the wizard's name step. */
    void signUpUntilTheName(String mail) {
        signUpUntilTheCode(mail);
        // The code is read from the mailbox for this address, and a right code moves on to the
        // first wizard step.
        app.type(app.activity.getString(R.string.confirm_code), code(mail));
        app.next();
        app.await(ContainerProfileName.class);
    }

    @Test
    public void registrationConfirmsTheMailAndTheWizardStoresTheProfile() {
        app.register("ann@example.org", "secret");
        BackendServer.Account account = account("ann@example.org");
        assertTrue(account.confirmed);
        assertEquals("secret", account.password);
        Map<String, Object> user = account.user;
        assertEquals("ann", user.get("Name"));
        assertEquals(1, ((Number) user.get("Gender")).intValue());
        assertEquals(180, ((Number) user.get("Height")).intValue());
        assertEquals(90, ((Number) user.get("Weight")).intValue());
        Calendar birthday = Calendar.getInstance();
        // The birthday arrives in seconds, so it is multiplied by 1000 for Calendar, and the
        // expected month uses Calendar's zero-based month numbering.
        birthday.setTimeInMillis(((Number) user.get("Birthday")).longValue() * 1000);
        assertEquals(List.of(1990, 4, 17), List.of(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH)));
        assertEquals(2, ((Number) ((Map) ((List) user.get("SportsSelected")).get(0)).get("Id")).intValue());
        assertEquals(1, ((Number) user.get("SelectedFitnessId")).intValue());
        assertTrue(state.queue.peek() instanceof ContainerState);
        assertTrue(app.texts().contains(app.activity.getString(R.string.state_title)));
        // The signed-in user is also stored in the local Users table under the server's account
        // id, with the name from the wizard.
        assertEquals(1, app.activity.activityHelper.countRowsWhere("Users", "id=" + account.id + " AND name='ann'"));
    }

    @Test
    public void aWrongMailOrPasswordShowsTheErrorAndTheRightOneSignsIn() {
        app.register("ann@example.org", "secret");
        logout();
        assertTrue(state.queue.peek() instanceof ContainerSlideshow);
        // After logout, no local user row with a nonzero id remains.
        assertEquals(0, app.activity.activityHelper.countRowsWhere("Users", "id<>0"));
        app.click(AppHarness.glyph(IconName.xmark));
        // Signed out, the sign-in screen offers no settings.
        assertNull(app.find(AppHarness.glyph(IconName.gear)));
        // An empty mail field is refused before anything is sent.
        assertFalse(nextEnabled());
        // A bare word without an at sign is sent as the mail, and the error names that input in
        // quotes.
        app.authenticate("ann");
        Backend.await(() -> app.texts().contains("\"ann\" is no e-mail address."));
        app.type(app.activity.getString(R.string.authenticate_mail), "ann@example.org");
        app.next();
        app.await(ContainerLogin.class);
        app.type(app.activity.getString(R.string.login_password), "wrong");
        app.next();
        Backend.await(() -> app.texts().contains("Mail or password is wrong."));
        app.type(app.activity.getString(R.string.login_password), "secret");
        app.next();
        // The stored profile is complete: no wizard, straight to the tabs.
        Backend.await(() -> state.sessionState.state == 9);
        app.idle();
        assertTrue(state.queue.peek() instanceof ContainerState);
        assertEquals("ann", state.sessionState.displayName);
    }

    @Test
    public void theConfirmationRefusesAWrongCodeAndSendsANewOne() {
        app.authenticate("bea@example.org");
        app.await(ContainerRegister.class);
        app.type(app.activity.getString(R.string.register_password), "secret");
        // The repeat differs from the password only in one letter's case, and the mismatch error
        // is asserted without any wait.
        app.type(app.activity.getString(R.string.register_password_repeat), "secreT");
        app.next();
        assertTrue(app.texts().contains(app.activity.getString(R.string.error_passwords_different)));
        app.type(app.activity.getString(R.string.register_password_repeat), "secret");
        app.next();
        app.await(ContainerConfirm.class);
        String first = code("bea@example.org");
        // Picks a six-digit code that surely differs from the mailed one: if the mail holds 000000
        // it types 111111, and otherwise it types 000000.
        app.type(app.activity.getString(R.string.confirm_code), "000000".equals(first) ? "111111" : "000000");
        app.next();
        Backend.await(() -> app.texts().stream().anyMatch(text -> text.endsWith(" is wrong.")));
        // After a wrong code the next button stays disabled.
        assertFalse(nextEnabled());
        // Asking for a new code opens a dialog, and after back dismisses it the mailbox holds a
        // different code, which is the one that is then accepted.
        app.click(app.activity.getString(R.string.confirm_button_code));
        Backend.await(() -> state.dialog instanceof DialogText);
        app.idle();
        assertTrue(app.texts().contains(app.activity.getString(R.string.confirm_code_send_dialog_text)));
        app.back();
        assertNotEquals(first, code("bea@example.org"));
        app.type(app.activity.getString(R.string.confirm_code), code("bea@example.org"));
        app.next();
        app.await(ContainerProfileName.class);
        assertTrue(account("bea@example.org").confirmed);
    }

    @Test
    public void theConfirmLinkOfTheMailConfirmsTheAccount() {
        signUpUntilTheCode("bea@example.org");
        // The link carries the mailed code as a query parameter, so opening it while the
        // confirmation screen waits confirms the account without any typing.
        open("belrilia://open?d1ddb6b9=" + code("bea@example.org"));
        app.await(ContainerProfileName.class);
        assertTrue(account("bea@example.org").confirmed);
    }

    @Test
    public void aCodeSignInEndsWithTheMailedLinkAndHasNoPasswordSettings() {
        app.click(AppHarness.glyph(IconName.xmark));
        // The code sign-in box is checked by default, so next asks for a mailed link instead of
        // going to a password screen.
        assertTrue(((AuthenticatePage) app.screen()).easyCheckbox.isChecked());
        app.type(app.activity.getString(R.string.authenticate_mail), "cid@example.org");
        app.next();
        app.await(ContainerAuthenticateCustom.class);
        assertTrue(app.texts().contains("cid@example.org"));
        open("belrilia://open?daf51307=" + code("cid@example.org"));
        app.await(ContainerProfileName.class);
        BackendServer.Account account = account("cid@example.org");
        assertTrue(account.confirmed);
        // An account made by code alone has no password, which matches the settings showing no
        // password row.
        assertNull(account.password);
        app.completeProfile("cid");
        openSettings();
        SettingsView settings = (SettingsView) app.screen();
        assertNull(settings.passwordRow);
        // For this account the mail row opens no other screen, and settings stay on top.
        settings.mailRow.performClick();
        assertTrue(state.queue.peek() instanceof ContainerSettings);
        app.click(app.activity.getString(R.string.settings_logout));
        app.click(app.activity.getString(R.string.settings_logout_dialog_button_logout));
        // A known mail signs in by the link alone, to the tabs.
        app.click(AppHarness.glyph(IconName.xmark));
        app.type(app.activity.getString(R.string.authenticate_mail), "cid@example.org");
        app.next();
        app.await(ContainerAuthenticateCustom.class);
        // For the now-confirmed account the same kind of link signs in straight to state 9, with
        // the token the server holds for it.
        open("belrilia://open?daf51307=" + code("cid@example.org"));
        Backend.await(() -> state.sessionState.state == 9);
        assertEquals(account.token, state.sessionState.token);
    }

    @Test
    public void googleSignInRegistersTheAccountAndACancelEndsTheBusyState() {
        // Installing a Play services package with the largest version code lets the availability
        // check pass once the cached answer is cleared.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.versionCode = Integer.MAX_VALUE;
        shadowOf(app.activity.getPackageManager()).installPackage(services);
        // The start found no Play services and kept the answer.
        AppConfig.playServicesAvailable = null;
        app.click(AppHarness.glyph(IconName.xmark));
        app.click(app.activity.getString(R.string.authenticate_button_google));
        app.await(ContainerAuthenticateCustom.class);
        signInWithGoogle();
        // Starting Google sign-in sets a busy state, a cancelled result must clear it, and no
        // authenticate request reaches the server.
        assertTrue(state.busyState != null);
        returnFromGoogle(Activity.RESULT_CANCELED);
        assertNull(state.busyState);
        assertFalse(server.received.contains("RequestAuthenticate"));
        // The static account is what the sign-in result yields, and with its id and mail set an OK
        // result registers and confirms a new account.
        GoogleSignInAccount.signedIn = new GoogleSignInAccount(List.of());
        GoogleSignInAccount.signedIn.id = "g-4711";
        GoogleSignInAccount.signedIn.email = "dan@example.org";
        signInWithGoogle();
        returnFromGoogle(Activity.RESULT_OK);
        app.await(ContainerProfileName.class);
        assertNull(state.busyState);
        assertTrue(account("dan@example.org").confirmed);
        // The account area records the Google id under the new session token, and the session's
        // version is 2.
        assertEquals("g-4711", ((AccountAnswers) server.areas.get(0)).google.get(state.sessionState.token));
        assertEquals(2, state.sessionState.version);
    }

    /** The Google button of the custom sign-in screen. */
    void signInWithGoogle() {
        ((p0.h_2) ((SettingsPage) app.screen()).actionButton).button.performClick();
        // Idle lets the click start the sign-in activity before a result is delivered.
        app.idle();
    }

    /** The result of the sign-in activity that the button started. */
    void returnFromGoogle(int code) {
        // Answers the started intent with the given result code and an empty data intent, waits
        // until the request list is empty, and then idles so that their results are applied.
        Intent started = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        shadowOf(app.activity).receiveResult(started, code, new Intent());
        app.idle();
        Backend.await(() -> state.requests.isEmpty());
        app.idle();
    }

    @Test
    public void aLostPasswordIsResetWithTheMailedCode() {
        app.register("eve@example.org", "secret");
        logout();
        app.authenticate("eve@example.org");
        app.await(ContainerLogin.class);
        app.click(app.activity.getString(R.string.login_password_lost));
        app.await(ContainerPasswordLost.class);
        // Opening this screen sends a code request by itself, and waiting until the server has
        // received it makes the first code available.
        Backend.await(() -> server.received.contains("RequestPasswordLost"));
        app.idle();
        // The code sent as the screen opens shows no dialog; a tap on the button does.
        assertNull(state.dialog);
        String first = code("eve@example.org");
        app.click(app.activity.getString(R.string.password_lost_button_code));
        Backend.await(() -> state.dialog instanceof DialogText);
        app.back();
        assertNotEquals(first, code("eve@example.org"));
        // The first, replaced code is typed on purpose, so the reset is refused later with that
        // code named in the error.
        app.type(app.activity.getString(R.string.password_lost_code), first);
        app.next();
        app.await(ContainerPasswordReset.class);
        app.type(app.activity.getString(R.string.password_reset_password), "better");
        app.type(app.activity.getString(R.string.password_reset_password_repeat), "better");
        app.next();
        Backend.await(() -> app.texts().contains("The code " + first + " is wrong."));
        // Back returns from the refused reset to the code entry, where the current code is typed.
        app.back();
        app.type(app.activity.getString(R.string.password_lost_code), code("eve@example.org"));
        app.next();
        app.type(app.activity.getString(R.string.password_reset_password), "better");
        // The repeat swaps two letters, and the mismatch error appears at once and disappears as
        // soon as the repeat matches again, which also enables next.
        app.type(app.activity.getString(R.string.password_reset_password_repeat), "bettre");
        app.next();
        assertTrue(app.texts().contains(app.activity.getString(R.string.error_passwords_different)));
        // A matching repeat takes the error away.
        app.type(app.activity.getString(R.string.password_reset_password_repeat), "better");
        assertFalse(app.texts().contains(app.activity.getString(R.string.error_passwords_different)));
        assertTrue(nextEnabled());
        app.next();
        Backend.await(() -> state.dialog instanceof DialogText);
        app.idle();
        assertTrue(app.texts().contains(app.activity.getString(R.string.password_reset_success_dialog_text)));
        // After success the server holds the new password.
        assertEquals("better", account("eve@example.org").password);
        app.back();
        // Dismissing the success dialog returns to the login screen, where the new password signs
        // in.
        assertTrue(state.queue.peek() instanceof ContainerLogin);
        app.type(app.activity.getString(R.string.login_password), "better");
        app.next();
        Backend.await(() -> state.sessionState.state == 9);
    }

    @Test
    public void theWizardRefusesATakenNameAndBackGoesToTheStepBefore() {
        app.register("ann@example.org", "secret");
        logout();
        // A second account reaches the wizard and offers the name the first account already holds,
        // in other letter case, and the server refuses it with the error shown.
        signUpUntilTheName("ann@example.net");
        app.type(app.activity.getString(R.string.profile_name_title), "Ann");
        app.next();
        Backend.await(() -> app.texts().contains("The name Ann is taken."));
        assertTrue(state.queue.peek() instanceof ContainerProfileName);
        app.type(app.activity.getString(R.string.profile_name_title), "Anne");
        app.next();
        app.await(ContainerProfileGender.class);
        app.click(app.activity.getString(R.string.profile_gender_female));
        app.next();
        app.await(ContainerProfileUnitSystem.class);
        // Back from the unit system step returns to the gender step with the session's profile
        // step set to 2, and the name saved at the first step stays on the server.
        app.back();
        assertTrue(state.queue.peek() instanceof ContainerProfileGender);
        assertEquals(2, state.sessionState.profileStep);
        assertEquals("Anne", account("ann@example.net").user.get("Name"));
    }

    @Test
    public void theBodyRulersMoveFromTheShownValue() {
        signUpUntilTheName("ann@example.org");
        app.type(app.activity.getString(R.string.profile_name_title), "ann");
        app.next();
        app.await(ContainerProfileGender.class);
        app.next();
        app.await(ContainerProfileUnitSystem.class);
        app.next();
        app.await(ContainerProfileBody.class);
        // The height one tick up from the shown 5 ft 11 in (180 cm), the weight one down from 199 lb (90 kg).
        nudge((Slider) ((BodyNameEditor) app.screen()).primaryView, 1);
        nudge((Slider) ((BodyNameEditor) app.screen()).secondaryView, -1);
        app.completeProfile("ann");
        assertEquals(182, ((Number) account("ann@example.org").user.get("Height")).intValue());
        assertEquals(89, ((Number) account("ann@example.org").user.get("Weight")).intValue());
    }

    /** Drags the ruler by the given number of ticks. */
    void nudge(Slider ruler, int ticks) {
        // One tick's width is the distance between the centres of ticks 1 and 2, so scrolling by a
        // multiple of it lands on a tick whatever the screen density; a positive count moves the
        // value up.
        ruler.scroller.scrollBy(ticks * (ruler.tickFrames.get(2).centerX() - ruler.tickFrames.get(1).centerX()), 0);
        app.idle();
    }

    @Test
    public void aReturningUserStartsOnTheTabsAndFetchesTheUser() {
        app.register("ann@example.org", "secret");
        // The server-side name is changed without the client knowing, so a later fetch can be told
        // apart from the name the client stored.
        account("ann@example.org").user.put("Name", "Ann B.");
        // The first activity is taken down fully before a new harness starts, so the second start
        // has only persisted data to go on.
        app.controller.pause().stop().destroy();
        AppHarness again = new AppHarness();
        again.start();
        AppState restarted = again.activity.dialogManager;
        // The restarted app goes straight to state 9 and the tabs, and the fetched user later
        // brings in the changed name.
        assertEquals(9, restarted.sessionState.state);
        assertTrue(restarted.queue.peek() instanceof ContainerState);
        Backend.await(() -> "Ann B.".equals(restarted.sessionState.displayName));
    }

    @Test
    public void theSettingsEditTheProfileSportsAndName() {
        app.register("ann@example.org", "secret");
        openSettings();
        app.click(app.activity.getString(R.string.settings_profile_edit));
        app.click(app.activity.getString(R.string.profile_gender_female));
        app.click(app.activity.getString(R.string.settings_save));
        // Polls until the server holds gender 2, and the instanceof check guards the cast while
        // the field may still be missing.
        Backend.await(() -> account("ann@example.org").user.get("Gender") instanceof Number && ((Number) account("ann@example.org").user.get("Gender")).intValue() == 2);
        app.idle();
        assertTrue(state.queue.peek() instanceof ContainerSettings);
        assertTrue(app.texts().contains(app.activity.getString(R.string.settings_gender_female)));
        app.click(app.activity.getString(R.string.settings_sport));
        // Typing a fragment filters the sport list so that Cycling can be clicked, and saving adds
        // it to the one sport chosen in the wizard, which makes two.
        app.type(app.activity.getString(R.string.profile_sport_search), "cyc");
        app.click("Cycling");
        app.click(app.activity.getString(R.string.settings_save));
        Backend.await(() -> ((List) account("ann@example.org").user.get("SportsSelected")).size() == 2);
        app.click(app.activity.getString(R.string.settings_name));
        app.type(app.activity.getString(R.string.profile_name_title), "Anna");
        app.click(app.activity.getString(R.string.settings_save));
        Backend.await(() -> state.queue.peek() instanceof ContainerSettings);
        assertEquals("Anna", account("ann@example.org").user.get("Name"));
    }

    @Test
    public void thePhotoIsTakenThroughTheFileProviderUploadedAndDeleted() throws Exception {
        // The camera permission is granted first so that the capture button can start the camera.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.register("ann@example.org", "secret");
        openSettings();
        ((SettingsView) app.screen()).avatarOverlay.performClick();
        app.idle();
        assertTrue(state.queue.peek() instanceof ContainerSettingsPhoto);
        PhotoSettingsScreen screen = (PhotoSettingsScreen) app.screen();
        // Save stays disabled until a photo exists.
        assertFalse(screen.saveButton.isEnabled());
        app.click(app.activity.getString(R.string.settings_photo_capture));
        Intent camera = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // The camera is handed a content URI from the app's file provider, and the test then
        // writes a small PNG into the file behind it, as a camera app would, before delivering the
        // result.
        assertEquals("de.belrilia.android.provider", output.getAuthority());
        assertEquals("/shares/capture.jpg", output.getPath());
        // The camera app writes the photo to the file behind that address.
        try (OutputStream out = new FileOutputStream(screen.captureFile)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result data is null because the image comes back through the output URI, not in the
        // result intent.
        shadowOf(app.activity).receiveResult(camera, Activity.RESULT_OK, null);
        app.idle();
        assertTrue(screen.saveButton.isEnabled());
        screen.saveButton.performClick();
        Backend.await(() -> state.queue.peek() instanceof ContainerSettings);
        Object photo = account("ann@example.org").user.get("PhotoId");
        // The server's photo id and the session's photo id must match, and the uploaded file is
        // stored under that id.
        assertEquals(state.sessionState.photoId, Integer.valueOf(((Number) photo).intValue()));
        assertTrue(server.files.containsKey(((Number) photo).intValue()));
        ((SettingsView) app.screen()).avatarOverlay.performClick();
        app.idle();
        screen = (PhotoSettingsScreen) app.screen();
        // Delete and then save clears the photo id both on the server and in the session.
        app.click(app.activity.getString(R.string.settings_photo_delete));
        screen.saveButton.performClick();
        Backend.await(() -> state.queue.peek() instanceof ContainerSettings);
        assertNull(account("ann@example.org").user.get("PhotoId"));
        assertNull(state.sessionState.photoId);
    }

    @Test
    public void theMailChangesWithTheCodeSentToTheNewAddress() {
        app.register("ann@example.org", "secret");
        openSettings();
        app.click(app.activity.getString(R.string.settings_mail));
        app.type(app.activity.getString(R.string.settings_mail_mail), "ann@example.com");
        app.type(app.activity.getString(R.string.settings_mail_password), "wrong");
        app.click(app.activity.getString(R.string.settings_mail_save));
        // A wrong password refuses the mail change before any code is sent.
        Backend.await(() -> app.texts().contains("The password is wrong."));
        app.type(app.activity.getString(R.string.settings_mail_password), "secret");
        app.click(app.activity.getString(R.string.settings_mail_save));
        app.await(ContainerSettingsMailConfirm.class);
        // The code goes to the new address, so it is read from that mailbox entry.
        app.type(app.activity.getString(R.string.settings_mail_confirm_code), code("ann@example.com"));
        app.click(app.activity.getString(R.string.settings_mail_confirm_confirm));
        Backend.await(() -> state.dialog instanceof DialogText);
        app.idle();
        assertTrue(app.texts().contains(app.activity.getString(R.string.settings_mail_confirm_success_dialog_text)));
        assertTrue(state.queue.peek() instanceof ContainerSettings);
        assertEquals("ann@example.com", state.sessionState.email);
        // The server's accounts map is keyed by session token, which is why the session's token
        // finds the changed account.
        assertEquals("ann@example.com", server.accounts.get(state.sessionState.token).mail);
    }

    @Test
    public void thePasswordChangesAfterTheCurrentOne() {
        app.register("ann@example.org", "secret");
        openSettings();
        app.click(app.activity.getString(R.string.settings_password));
        app.type(app.activity.getString(R.string.settings_password_password_current), "wrong");
        app.type(app.activity.getString(R.string.settings_password_password_new), "better");
        app.type(app.activity.getString(R.string.settings_password_password_new_repeat), "better");
        app.click(app.activity.getString(R.string.settings_save));
        Backend.await(() -> app.texts().contains("The password is wrong."));
        app.type(app.activity.getString(R.string.settings_password_password_current), "secret");
        // Only the current password field is retyped, because the new passwords stay filled in
        // after the refusal.
        app.click(app.activity.getString(R.string.settings_save));
        Backend.await(() -> state.dialog instanceof DialogText);
        assertEquals("better", account("ann@example.org").password);
        assertTrue(state.queue.peek() instanceof ContainerSettings);
    }

    @Test
    public void deletingTheAccountSendsTheReasonAndSignsOut() {
        app.register("ann@example.org", "secret");
        openSettings();
        app.click(app.activity.getString(R.string.settings_delete));
        ((DialogInput) state.dialog).value = "Too many mails";
        // The reason is put straight into the dialog's value field instead of typed, and the
        // delete button sends it with the deletion.
        app.click(app.activity.getString(R.string.settings_delete_dialog_button_delete));
        Backend.await(() -> state.queue.peek() instanceof ContainerSlideshow);
        assertNull(account("ann@example.org"));
        // The account area keeps each deletion's fields, and Reason holds the text set on the
        // dialog.
        assertEquals("Too many mails", ((AccountAnswers) server.areas.get(0)).deleted.get(0).get("Reason"));
        // After deletion the session is no longer authenticated and the slideshow is back on top.
        assertFalse(state.sessionState.authenticated);
    }

    @Test
    public void aFullResetDropsTheFitnessLevelAndAsksForItAgain() {
        app.register("ann@example.org", "secret");
        // The trend-down glyph opens the reset dialog, and the full option needs a second
        // confirmation before anything is reset.
        app.click(AppHarness.glyph(IconName.arrowTrendDown));
        assertTrue(state.dialog instanceof DialogReset);
        app.click(app.activity.getString(R.string.reset_dialog_options_full_title));
        app.click(app.activity.getString(R.string.reset_dialog_button_reset));
        assertTrue(app.texts().contains(app.activity.getString(R.string.reset_dialog_confirm_text)));
        app.click(app.activity.getString(R.string.reset_dialog_confirm_button));
        app.await(ContainerProfileFitness.class);
        // The full reset clears the fitness id on the server at once and reopens the wizard at the
        // fitness step, with no dialog left open.
        assertNull(account("ann@example.org").user.get("SelectedFitnessId"));
        assertNull(state.dialog);
        app.click("Advanced");
        app.next();
        // The permissions step is skipped after a reset.
        Backend.await(() -> state.sessionState.state == 9);
        Backend.await(() -> account("ann@example.org").user.get("SelectedFitnessId") != null);
        // Choosing Advanced is saved as fitness id 3.
        assertEquals(3, ((Number) account("ann@example.org").user.get("SelectedFitnessId")).intValue());
    }

    @Test
    public void theBirthdayAndUsageRemindersAreScheduledAt13() {
        // The notification permission is granted so that turning on the news switch can lead to
        // scheduled alarms.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.register("ann@example.org", "secret");
        openSettings();
        ((SettingsView) app.screen()).newsSwitch.performClick();
        app.back();
        // The alarms are set when the app becomes active again.
        app.controller.pause().resume();
        app.idle();
        AlarmManager alarms = app.activity.getSystemService(AlarmManager.class);
        List<String> scheduled = new ArrayList<>();
        // Each alarm becomes the text from its pending intent followed by month/day hour:minute
        // from its trigger time, with unpadded minutes, so 13:00 appears as 13:0.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            scheduled.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("text") + " " + at.get(Calendar.MONTH) + "/" + at.get(Calendar.DAY_OF_MONTH) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
        // The usage reminder is expected one calendar month from now at 13:00, while the birthday
        // reminder falls on the profile's birthday in Calendar's zero-based month numbering.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        assertTrue(scheduled.toString(), scheduled.contains(app.activity.getString(R.string.notification_birtday) + " 4/17 13:0"));
        assertTrue(scheduled.toString(), scheduled.contains(app.activity.getString(R.string.notification_usage) + " " + month.get(Calendar.MONTH) + "/" + month.get(Calendar.DAY_OF_MONTH) + " 13:0"));
    }
}
