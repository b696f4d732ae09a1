/*
 * Exercises the request round trip between the app and the loopback server. Each test queues
 * request objects into the shared AppState list with send(), then polls with Backend.await until
 * the app's handlers have acted. It asserts on both sides: what the server recorded (received
 * class names, accounts, files, tracking rows) and what the app did (session, dialog, status
 * codes, database rows). start() first waits out the tracking rows queued at launch and then
 * clears the server's log, so each test sees only its own traffic; register() supplies a signed-in
 * account to the tests that need one.
 */
package de.belrilia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.api.TrackingReporter;
import app.database.AppState;
import app.model.Download;
import app.model.TrainingSession;
import app.training.EventDispatcher;
import app.training.TrackingEvent;

import backend.BackendServer;

import de.belrilia.android.valueObjects.ContainerSlideshow;
import de.belrilia.android.valueObjects.DialogText;
import de.belrilia.android.valueObjects.DialogUpdate;
import de.belrilia.android.valueObjects.RequestAuthenticate;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestConfirm;
import de.belrilia.android.valueObjects.RequestRegister;
import de.belrilia.android.valueObjects.RequestTracking;
import de.belrilia.android.valueObjects.RequestUser;
import de.belrilia.android.valueObjects.RequestUserPhotoSave;
import de.belrilia.android.valueObjects.ResponseBase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's requests reach the stand-in backend through RequestDispatcher and its
 * answers come back to the handlers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public final class BackendRequestsTest extends AppTest {

    @Before
    @Override
    public void start() throws Exception {
        // The parent setup has to run first, because the wait below reads the app's request list
        // and the server must already be up to take the launch's tracking request.
        super.start();
        // The rows of the start are sent at once (TrackingReporter.checkState).
        Backend.await(() -> state.requests.stream().noneMatch(each -> each instanceof RequestTracking));
        // The log is cleared only after that wait, so exact-list checks such as
        // List.of("RequestList") see nothing left over from the launch.
        server.received.clear();
    }

    /**
     * Requests are never sent directly: the request is marked with sendMode 2 and appended to the
     * app's queue, and the app's own dispatch picks it up. The same object is returned so the
     * caller can later read its statusCode and response.
     */
    RequestBase send(RequestBase request) {
        request.sendMode = 2;
        state.requests.add(request);
        return request;
    }

    /**
     * Registers with workflow 1 and waits for the session to turn authenticated. The account is
     * then looked up by the token the app now holds, so the returned server account is the one the
     * app's session points at.
     */
    BackendServer.Account register() {
        RequestRegister register = new RequestRegister();
        register.setValue("ann@example.org", "Mail");
        register.setValue("secret", "Password");
        register.setWorkflow(1);
        send(register);
        Backend.await(() -> state.sessionState.authenticated);
        return server.accounts.get(state.sessionState.token);
    }

    @Test
    public void aRequestReachesTheServerAndItsAnswerTheHandler() {
        // The server stored exactly the mail and password that were set on the request.
        BackendServer.Account account = register();
        assertEquals("ann@example.org", account.mail);
        assertEquals("secret", account.password);
        // OnboardingController took the ResponseUser: signed in, unconfirmed (state 3).
        assertEquals(Integer.valueOf(account.id), state.sessionState.userId);
        assertEquals(3, state.sessionState.state);
        assertTrue(server.received.contains("RequestRegister"));
    }

    /**
     * The two queued requests reach the server as a single RequestList, since received holds only
     * that entry. Each object still gets its own answer: the confirm gets a plain ResponseBase
     * with status 0, and the user gets a ResponseUser already reporting IsConfirmed.
     */
    @Test
    public void aBatchIsAnsweredRequestByRequest() {
        BackendServer.Account account = register();
        server.received.clear();
        RequestConfirm confirm = new RequestConfirm();
        confirm.setValue(account.code, "Code");
        RequestUser user = new RequestUser();
        send(confirm);
        send(user);
        Backend.await(() -> user.response != null);
        assertEquals(List.of("RequestList"), server.received);
        assertTrue(account.confirmed);
        assertEquals(0, confirm.statusCode);
        assertEquals(ResponseBase.class, confirm.response.getClass());
        assertTrue(user.response instanceof RequestUser.ResponseUser);
        assertTrue(user.response.getBoolean("IsConfirmed"));
    }

    @Test
    public void status1ShowsTheServersMessage() {
        // No register() here, so the request carries no signed-in user; the server answers status
        // 1 and its message text becomes the dialog title.
        RequestUser user = (RequestUser) send(new RequestUser());
        Backend.await(() -> state.dialog != null);
        assertEquals(1, user.statusCode);
        assertEquals("RequestUser needs a signed-in user.", ((DialogText) state.dialog).title);
    }

    @Test
    public void status9ShowsTheUpdateDialogAndItsOfflineModeAnswersMinus3() {
        // A minimum build above the app's own makes the server answer status 9.
        server.minimumBuild = "99";
        RequestBase first = send(new RequestUser());
        Backend.await(() -> state.dialog instanceof DialogUpdate);
        app.idle();
        assertEquals(4, ((DialogUpdate) state.dialog).version);
        // The request that was refused with status 9 is not placed in the app's responses.
        assertFalse(state.responses.contains(first));
        app.click("Continue offline");
        assertNull(state.dialog);
        RequestBase second = send(new RequestUser());
        Backend.await(() -> state.dialog != null);
        // After "Continue offline" the app answers the next request itself with -3. The server's
        // log still holds only the first request.
        assertEquals(-3, second.statusCode);
        assertEquals(app.activity.getString(R.string.server_error_offline_text), ((DialogText) state.dialog).title);
        assertEquals(1, server.received.size());
    }

    /**
     * Builds a new request on every call, so the second send in the status 12 test has its own
     * response field to await.
     */
    RequestAuthenticate authenticate() {
        RequestAuthenticate authenticate = new RequestAuthenticate();
        authenticate.setValue("ann@example.org", "Mail");
        authenticate.setValue(1, "Workflow");
        return authenticate;
    }

    @Test
    public void status12HintsAnUpdateOnceADay() {
        // Only the latest build is raised, not the minimum, so the answer is status 12 rather than
        // 9.
        server.latestBuild = "99";
        send(authenticate());
        Backend.await(() -> state.dialog instanceof DialogUpdate);
        app.idle();
        assertEquals(3, ((DialogUpdate) state.dialog).version);
        app.click("Later");
        RequestBase again = send(authenticate());
        Backend.await(() -> again.response != null);
        // The second answer still carries 12 in its body, but the request's statusCode is 0 and no
        // dialog opens: after "Later" the hint is not shown again.
        assertEquals(12, again.response.getInteger("StatusCode").intValue());
        assertEquals(0, again.statusCode);
        assertNull(state.dialog);
    }

    @Test
    public void status11LogsOut() {
        register();
        // Emptying the server's accounts makes the app's token unknown, so the next request comes
        // back with status 11.
        server.accounts.clear();
        send(new RequestUser());
        Backend.await(() -> !state.sessionState.authenticated);
        assertNull(state.sessionState.token);
        // After the logout only the row with id 0 is left in Users, and the screen queue starts
        // again at the slideshow.
        assertEquals(0, app.activity.activityHelper.countRowsWhere("Users", "id<>0"));
        assertTrue(state.queue.peek() instanceof ContainerSlideshow);
    }

    @Test
    public void aNetworkFailureShowsTheAppErrorAndIsTracked() {
        // The server is stopped before sending, so the request fails on the network and gets -1.
        server.stop();
        RequestBase user = send(new RequestUser());
        Backend.await(() -> state.dialog != null);
        assertEquals(-1, user.statusCode);
        assertEquals(app.activity.getString(R.string.server_error_app_text), ((DialogText) state.dialog).title);
        // Besides the dialog, the failure is written as a single Trackings row with action 6.
        assertEquals(1, app.activity.activityHelper.countRowsWhere("Trackings", "action=6"));
    }

    @Test
    public void aFileUploadedAloneDownloadsWithProgress() throws Exception {
        register();
        server.received.clear();
        // 300000 bytes from a seeded Random, so the photo is identical on every run.
        byte[] photo = new byte[300000];
        new Random(3).nextBytes(photo);
        File upload = File.createTempFile("photo", ".jpg");
        Files.write(upload.toPath(), photo);
        RequestUserPhotoSave save = new RequestUserPhotoSave();
        save.file = upload;
        send(save);
        // Both are queued together, yet the server log shows the photo save on its own first and
        // the user request after it.
        RequestUser user = (RequestUser) send(new RequestUser());
        Backend.await(() -> user.response != null);
        // A file save goes alone, the rest after it.
        assertEquals(List.of("RequestUserPhotoSave", "RequestUser"), server.received);
        BackendServer.StoredFile stored = server.files.values().iterator().next();
        assertArrayEquals(photo, stored.bytes);
        // The kept copy is gone (cache cleared): the screen's retry action downloads it again.
        new File(app.activity.getFilesDir(), "files/" + stored.hash).delete();
        Download download = new Download(stored.id, 0.0);
        List<Double> progress = new ArrayList<>();
        // The listener records the progress on every property change; a value strictly between 0
        // and 1 proves the download reported progress while it ran and not only at the end.
        download.addListener((observable, property, from, to) -> progress.add(download.progress));
        TrainingSession screen = (TrainingSession) state.queue.peek();
        screen.onRetry.perform(download, false);
        // Waits for download state 3, after which the local file must match the uploaded bytes.
        Backend.await(() -> download.state == 3);
        assertArrayEquals(photo, Files.readAllBytes(download.file.toPath()));
        assertTrue(progress.stream().anyMatch(each -> each != null && each > 0 && each < 1));
        assertEquals(Double.valueOf(1.0), download.progress);
    }

    @Test
    public void trackingRowsAreSentOnceTenHaveGathered() {
        TrackingReporter reporter = null;
        // The reporter is picked out of the lifecycle children only to read its sessionId later.
        for (Object child : (List<?>) app.activity.lifecycleController.children) {
            if (child instanceof TrackingReporter) {
                reporter = (TrackingReporter) child;
            }
        }
        int before = server.trackings.size();
        // The launch's row with action 1 already reached the server during setup.
        assertTrue(server.trackings.stream().anyMatch(row -> ((Number) row.get("action")).intValue() == 1));
        // Dispatches events until nine rows wait locally; no RequestTracking is queued for nine.
        while (app.activity.activityHelper.countRowsWhere("Trackings", null) < 9) {
            EventDispatcher.dispatch(new TrackingEvent(5));
        }
        assertFalse(state.requests.stream().anyMatch(each -> each instanceof RequestTracking));
        // The tenth row sends the batch. The local table then empties, and the server gains
        // exactly ten rows: the first carries the reporter's session and the last the action 5.
        EventDispatcher.dispatch(new TrackingEvent(5));
        Backend.await(() -> app.activity.activityHelper.countRowsWhere("Trackings", null) == 0);
        assertEquals(before + 10, server.trackings.size());
        assertEquals(reporter.sessionId, server.trackings.get(before).get("session"));
        assertEquals(5, ((Number) server.trackings.get(before + 9).get("action")).intValue());
    }
}
