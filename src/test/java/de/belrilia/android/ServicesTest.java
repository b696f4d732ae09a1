/*
 * Robolectric tests that run the whole app through AppHarness against a local BackendServer and
 * check the work it does outside its screens: posted push messages and their taps, the push switch
 * with its permission and token, background reminder alarms, uploads of server trainings to Fit,
 * messages to and from a paired watch, sharing a pin picture with and without the server, link
 * referrals, the video cache and the exercise video player. Each test gets a fresh server in start
 * and loses it in stop, and bare clears the static fields the tests read or fill, both before and
 * after. Most tests start and register the app, drive it by clicks and lifecycle steps, wait with
 * Backend.await for effects on the server and then idle the app so it applies the answers.
 */
package de.belrilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.api.BaseHandler;
import app.api.HealthSync;
import app.api.WearStateHandler;
import app.coach.ui.CoachTestView;
import app.coach.ui.ExerciseDialog;
import app.coach.ui.SettingsView;
import app.services.ServiceStatus;
import app.training.AppConfig;
import app.ui.theme.IconName;
import app.ui.theme.ThemeResources;
import app.widget.VideoPlayerView;

import backend.BackendServer;
import backend.ServicesAnswers;
import backend.TestsAnswers;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.firebase.messaging.FirebaseMessaging;

import de.belrilia.android.valueObjects.ContainerChallenge2;
import de.belrilia.android.valueObjects.DialogExercise;
import de.belrilia.android.valueObjects.DialogPin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The background services from the program's start: push messages and reminders with their
 * settings, health sync, the watch, sharing, the file cache and the video player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public final class ServicesTest {
    /** A challenge of the app's catalogue (assets/data/challenges.json). */
    private static final String CHALLENGE = "challenge-past";
    /**
     * Extra key under which the push messages of the first test carry CHALLENGE; the tapped
     * notification's intent must still hold it, because the activity opens the challenge it names.
     */
    private static final String CHALLENGE_KEY = "5ccdba07-bff4-495a-a2b1-75c3a4f3bf9c";

    /**
     * Drives one activity of the app; start, register, click, back and idle act on it, and its
     * controller is used for the lifecycle steps.
     */
    private final AppHarness app = new AppHarness();
    /**
     * Robolectric's application, used here for system services, string resources and the package
     * manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every start, so the files, results and pins a test puts into it last for that
     * test only.
     */
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // The server must be up before any test starts the app, and bare runs after it so static
        // leftovers from an earlier test in the same JVM can't reach this one.
        server = Backend.start();
        bare();
    }

    @After
    public void stop() {
        // Stopping the server ends its answers; bare then empties the static lists so that counts
        // such as sent.size() in the next test begin at zero.
        server.stop();
        bare();
    }

    /** The device services' stand-ins keep their state in statics: each test starts and ends bare. */
    private static void bare() {
        // Reset to null so no earlier test's setting is kept; tests that need Play services
        // install the package through playServices.
        AppConfig.playServicesAvailable = null;
        // No account is signed in until a test sets one, which is how the Fit tests mark access as
        // granted.
        GoogleSignInAccount.signedIn = null;
        // Emptied so the list holds only what a test adds itself; only the watch test adds an
        // entry.
        U0.d0.paired.clear();
        U0.X_2.sent.clear();
        L0.g_2.inserted.clear();
    }

    private ServicesAnswers services() {
        // The answerer registered for RequestShare is cast to ServicesAnswers, whose tokens,
        // shares and referrals the tests read; a missing answerer fails the test with an
        // AssertionError instead of a checked exception.
        try {
            return (ServicesAnswers) server.answererOf("RequestShare");
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    private BackendServer.Account account() {
        // Takes the first account in the server's map, which is the registered user because each
        // test registers once; on an empty map next() throws NoSuchElementException.
        return server.accounts.values().iterator().next();
    }

    private <T extends BaseHandler> T handler(Class<T> type) {
        // Walks the lifecycleController's children in order and returns the first that is an
        // instance of the type, so a subclass matches too; if none does, the test fails with the
        // type's simple name.
        for (Object child : (List<?>) app.activity.lifecycleController.children) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets the requests under way reach the server and their answers the app. */
    private void settle() {
        // Each of the five rounds pairs an await whose condition holds at once with an idle of the
        // app, so a request whose answer sets off further requests can go through several
        // exchanges before the test checks anything.
        for (int i = 0; i < 5; i++) {
            Backend.await(() -> true);
            app.idle();
        }
    }

    private List<Notification> notifications() {
        // Every notification posted so far, as Robolectric's shadow of the system
        // NotificationManager records them.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Opens the settings from the state tab. */
    private SettingsView settings() {
        // The screen after the gear click must be the SettingsView; the cast fails the test if
        // another screen shows.
        app.click("State");
        app.click(AppHarness.glyph(IconName.gear));
        return (SettingsView) app.screen();
    }

    /** Turns the news pushes on in the settings and leaves them, which saves the change. */
    private void turnPushOn() {
        // Leaving the screen is what sends the change, so the method waits until the server's
        // account has a GetPushNews entry and then idles so the app handles the answer.
        settings().newsSwitch.performClick();
        app.back();
        Backend.await(() -> account().notifications.containsKey("GetPushNews"));
        app.idle();
    }

    /** Google Play services as a phone has them (the Fit and Wear stand-ins need them). */
    private void playServices() {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // The package gets exactly ServiceStatus.requiredVersion as its version code, so it
        // matches the version the app requires.
        services.versionCode = ServiceStatus.requiredVersion;
        shadowOf(context.getPackageManager()).installPackage(services);
    }

    /** The app back from another activity: stopped, then started and resumed. */
    private void comeBack() {
        // Pausing and stopping, then starting and resuming, runs the app's path for coming back to
        // the foreground; settle then lets the requests it sends get their answers.
        app.controller.pause().stop();
        app.controller.start().resume();
        settle();
    }

    @Test
    public void pushMessageIsPostedAndItsTapOpensTheChallenge() {
        app.start();
        app.register("ann@example.org", "secret");
        // A message without text shows nothing.
        Robolectric.buildService(PushService.class, new Intent().putExtra(CHALLENGE_KEY, CHALLENGE)).create().startCommand(0, 1);
        assertTrue(notifications().isEmpty());
        // Besides the text and the challenge, the message carries google.message_id and from; the
        // test checks below that from is left out of the tap's intent.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("text", "Join the winter challenge")
                .putExtra(CHALLENGE_KEY, CHALLENGE).putExtra("google.message_id", "1").putExtra("from", "sender");
        // Robolectric's service controller runs create and then one startCommand with flags 0 and
        // start id 1, which hands the intent to PushService.
        Robolectric.buildService(PushService.class, message).create().startCommand(0, 1);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Join the winter challenge", shadowOf(notification).getContentText());
        // getSavedIntent returns the intent the notification's PendingIntent was made from, so the
        // test can deliver it to the activity as a tap would.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The service's reserved keys stay out of the app.
        assertNull(tap.getStringExtra("from"));
        // The shade pauses the app; the tap brings it back with the message.
        app.controller.pause();
        // A new intent while paused, as the system delivers a tap to a running activity; resume
        // and settle then let the app load the challenge.
        app.controller.newIntent(tap);
        app.controller.resume();
        settle();
        // The challenge dialog must be at the head of the dialog queue with the right identifier,
        // and the text from the catalogue shows its content loaded.
        assertTrue(app.activity.dialogManager.queue.peek() instanceof ContainerChallenge2);
        assertEquals(CHALLENGE, ((ContainerChallenge2) app.activity.dialogManager.queue.peek()).identifier);
        assertTrue(app.texts().toString(), app.texts().contains("Winter training"));
        // Once handled, the message opens nothing at a later return to the app.
        app.back();
        // A later foreground cycle after closing the dialog must not put the challenge back at the
        // head of the queue, so the same message is acted on once.
        comeBack();
        assertFalse(app.activity.dialogManager.queue.peek() instanceof ContainerChallenge2);
    }

    @Test
    public void pushSwitchAsksForThePermissionAndSyncsFlagsAndToken() {
        app.start();
        app.register("ann@example.org", "secret");
        // A fresh account has no push entry, so the entry seen after the switch comes from it.
        assertFalse(account().notifications.containsKey("GetPushNews"));
        turnPushOn();
        // Turning the switch on asks for POST_NOTIFICATIONS, and the saved flags are GetPushNews
        // true and GetMailNews false.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(true, account().notifications.get("GetPushNews"));
        assertEquals(false, account().notifications.get("GetMailNews"));
        // Before the grant the server must hold no copy of the FirebaseMessaging token.
        assertFalse(services().tokens.containsValue(FirebaseMessaging.getInstance().token));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The grant is made first and the result then fed to the activity; grant result 0 is
        // PackageManager.PERMISSION_GRANTED.
        app.activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {0});
        // Waiting on the server's tokens map shows the token is sent after the permission result,
        // not when the switch changed.
        Backend.await(() -> services().tokens.containsValue(FirebaseMessaging.getInstance().token));
    }

    @Test
    public void remindersAreArmedInTheBackgroundAndPostedWhenDue() {
        // Granted up front, so the due reminder can be posted without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.start();
        app.register("ann@example.org", "secret");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With pushes still off, going to the background must arm nothing.
        app.controller.pause();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        app.controller.resume();
        turnPushOn();
        // With pushes on, this pause arms the reminders, and each must lie in the future.
        app.controller.pause();
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // The birthday and the "it has been a while" reminder.
        assertEquals(2, scheduled.size());
        Intent due = null;
        for (ScheduledAlarm alarm : scheduled) {
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            // The alarm whose saved intent has R.string.notification_usage as its text is picked;
            // if none matched, due would stay null and onReceive would get null.
            if (context.getString(R.string.notification_usage).equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("text"))) {
                due = shadowOf(alarm.operation).getSavedIntent();
            }
        }
        // Calling the receiver directly takes the place of the alarm going off; the notification
        // it posts carries the text from that intent.
        new NotificationsReceiver().onReceive(context, due);
        assertEquals(context.getString(R.string.notification_usage), shadowOf(notifications().get(0)).getContentText());
        // Back in the app, the next background time arms them anew, the old ones cancelled.
        app.controller.resume();
        // Resume and pause once more: the count stays at two, so the earlier alarms are replaced
        // rather than added to.
        app.controller.pause();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void trainingsOfTheServerGoToFitOnlyOnceAccessIsGranted() {
        playServices();
        app.start();
        app.register("ann@example.org", "secret");
        // A training done with the account (its results, on the server; the profile weighs 90 kg).
        long started = System.currentTimeMillis() / 1000 - 3600;
        // Starts from the server's ResponseCoachResult template and overrides ids and times, the
        // start as a double and the end as start + 1800.0.
        Map<String, Object> result = BackendServer.response("ResponseCoachResult");
        result.put("TrainingId", 7);
        result.put("ExerciseId", 1);
        result.put("TrainingStartedOn", (double) started);
        result.put("TrainingEndedOn", started + 1800.0);
        account().coachResults.add(result);
        // The result reaches the app in the next foreground cycle, but without sign-in nothing may
        // be inserted.
        comeBack();
        assertTrue(L0.g_2.inserted.isEmpty());
        // No watch is paired: the state goes nowhere.
        assertNull(handler(WearStateHandler.class).messageClient);
        assertTrue(U0.X_2.sent.isEmpty());
        settings();
        // The health state text reads undetermined before any sign-in.
        assertNotNull(app.find(context.getString(R.string.settings_health_text_state_undetermined)));
        app.click(context.getString(R.string.settings_health_button));
        // The health button starts Google sign-in for a result; its intent is kept so the test can
        // answer it.
        Intent signIn = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // The user grants the Fit scopes.
        GoogleSignInAccount.signedIn = new GoogleSignInAccount(handler(HealthSync.class).fitnessOptions.a);
        // The result arrives while the activity is stopped, as when the sign-in screen covers it;
        // start and resume then set off the upload.
        app.controller.pause().stop();
        shadowOf(app.activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        app.controller.start().resume();
        // Waits for the first insert, then idles so the settings show the allowed state.
        Backend.await(() -> !L0.g_2.inserted.isEmpty());
        app.idle();
        assertNotNull(app.find(context.getString(R.string.settings_health_text_state_allowed)));
        F0.a_2 session = L0.g_2.inserted.get(0);
        // Session times are in milliseconds: the result's seconds times 1000, for example a start
        // of 1,700,000,000 s becomes 1,700,000,000,000 ms.
        assertEquals(started * 1000, session.item.start);
        assertEquals((started + 1800) * 1000, session.item.end);
        assertEquals("strength_training", L0.s_2.a[session.item.activity]);
        // 5 kcal per kg and hour: 90 kg for half an hour.
        assertEquals(225f, session.dataSets.get(0).points.get(0).d[0].c, 0.01);
        // Each record goes up once.
        comeBack();
        // After another foreground cycle the count stays at one, so an uploaded record is not
        // inserted a second time.
        assertEquals(1, L0.g_2.inserted.size());
    }

    /** The message a watch sends: a command (the path) with a serialised map. */
    private static MessageEvent watchMessage(String path, HashMap<String, Object> data) throws Exception {
        // The map is written with Java serialisation; closing the stream before getData runs means
        // the bytes are complete.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(data);
        }
        // Answers with the given path, the serialised bytes and source node watch-1, the id the
        // watch test gives its paired entry.
        return new MessageEvent() {
            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return bytes.toByteArray();
            }

            public String getSourceNodeId() {
                return "watch-1";
            }
        };
    }

    private static HashMap<String, Object> sentState(U0.X_2 message) throws Exception {
        // Reads the data of a U0.X_2 entry back with Java serialisation and casts it to a map, so
        // tests can compare its keys.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(message.data))) {
            return (HashMap<String, Object>) in.readObject();
        }
    }

    @Test
    public void pairedWatchGetsTheStateAndItsHeartRateIsKept() throws Exception {
        playServices();
        // The entry added to U0.d0.paired gets the id watch-1, the node the app must send to and
        // the source of the messages built below.
        U0.d0 watch = new U0.d0();
        watch.a = "watch-1";
        watch.d = true;
        U0.d0.paired.add(watch);
        app.start();
        app.register("ann@example.org", "secret");
        WearStateHandler wear = handler(WearStateHandler.class);
        // Registration alone must send the state: the last entry has node watch-1, the path from
        // R.string.wear_capability_message, the state's title under a and the accent colour as #
        // plus its hex digits under u.
        assertFalse(U0.X_2.sent.isEmpty());
        U0.X_2 last = U0.X_2.sent.get(U0.X_2.sent.size() - 1);
        assertEquals("watch-1", last.node);
        assertEquals(context.getString(R.string.wear_capability_message), last.path);
        assertEquals(wear.state.title, sentState(last).get("a"));
        assertEquals("#" + Integer.toHexString(ThemeResources.colorAccent), sentState(last).get("u"));
        // The watch asks for the state again: it gets it under a new id.
        int count = U0.X_2.sent.size();
        // The listener is taken from the message client's registrations; with several, the last
        // one in iteration order wins.
        MessageClient.OnMessageReceivedListener listener = null;
        for (Object registration : wear.messageClient.listeners.values()) {
            listener = (MessageClient.OnMessageReceivedListener) ((A.i_2) ((o0.o_2) registration).b).listener;
        }
        // Path a with an empty map must lead to exactly one new send whose title differs from the
        // first.
        listener.onMessageReceived(watchMessage("a", new HashMap<>()));
        app.idle();
        assertEquals(count + 1, U0.X_2.sent.size());
        assertFalse(sentState(last).get("a").equals(sentState(U0.X_2.sent.get(count)).get("a")));
        // Heart-rate samples are kept for the health upload once Fit access is granted.
        HashMap<String, Object> sample = new HashMap<>();
        // One sample with a time in seconds and a value, sent as a list under key e.
        sample.put("t", System.currentTimeMillis() / 1000.0);
        sample.put("v", 72.0);
        HashMap<String, Object> samples = new HashMap<>();
        samples.put("e", new ArrayList<>(List.of(sample)));
        listener.onMessageReceived(watchMessage("f", samples));
        app.idle();
        // Before sign-in the samples are dropped, so sending the same samples again after sign-in
        // gives exactly one HealthValues row.
        assertTrue(app.activity.activityHelper.queryRows("HealthValues", null, null, null).isEmpty());
        GoogleSignInAccount.signedIn = new GoogleSignInAccount(handler(HealthSync.class).fitnessOptions.a);
        comeBack();
        listener.onMessageReceived(watchMessage("f", samples));
        app.idle();
        List<ContentValues> values = app.activity.activityHelper.queryRows("HealthValues", null, null, null);
        assertEquals(1, values.size());
        assertEquals(72.0, values.get(0).getAsDouble("value"), 0);
    }

    /** Registers, lets the first pin arrive as achieved on another device and waits for its dialog. */
    void pinDialog() throws Exception {
        app.start();
        app.register("ann@example.org", "secret");
        ((TestsAnswers) server.answererOf("RequestPins")).pins.computeIfAbsent(account(), key -> new LinkedHashMap<>()).put("1", System.currentTimeMillis() / 1000.0 - 60);
        // Pin 1, put into the server's map for this account a minute in the past, is fetched in
        // this foreground cycle; the wait ends once the dialog manager shows a DialogPin.
        comeBack();
        Backend.await(() -> app.activity.dialogManager.dialog instanceof DialogPin);
        app.idle();
    }

    @Test
    public void sharedPinIsUploadedAsPictureAndItsAddressHandedOn() throws Exception {
        pinDialog();
        // Tapping the share glyph in the pin dialog uploads the picture first; the test waits for
        // the server's share list to fill.
        app.click(AppHarness.glyph(IconName.shareNodes));
        Backend.await(() -> !services().shares.isEmpty());
        app.idle();
        // The source is the pin dialog (ImageDecoder type 2, sent one lower).
        assertEquals(1.0, services().shares.get(0).get("SourceId"));
        // The upload's answer leads to a chooser wrapping an ACTION_SEND whose text is the address
        // the server returned.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String url = send.getStringExtra(Intent.EXTRA_TEXT);
        // The address serves the picture the app rendered: a JPEG.
        byte[] picture;
        // Fetching that address from the running server returns the stored picture; its first two
        // bytes, FF D8, are the JPEG start-of-image marker.
        try (InputStream in = new URL(url).openStream()) {
            picture = in.readAllBytes();
        }
        assertEquals((byte) 0xFF, picture[0]);
        assertEquals((byte) 0xD8, picture[1]);
    }

    @Test
    public void withoutTheServerThePictureItselfIsShared() throws Exception {
        pinDialog();
        // With the server stopped no upload can happen, so the app shares the picture itself: type
        // image/jpeg and a content Uri of the app's provider.
        server.stop();
        app.click(AppHarness.glyph(IconName.shareNodes));
        Backend.await(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.belrilia.android.provider", picture.getAuthority());
        assertTrue(services().shares.isEmpty());
    }

    @Test
    public void referralOfALinkGoesWithTheFirstUserRequestOnly() {
        // The app starts from a belrilia link whose query carries friend-42; registering then
        // sends it to the server.
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belrilia://open?93d7464a=friend-42")));
        app.register("ann@example.org", "secret");
        Backend.await(() -> services().referrals.containsKey(account()));
        assertEquals(List.of("friend-42"), services().referrals.get(account()));
        // The next start's user request (in its first batch) goes without it.
        app.controller.pause().stop().destroy();
        // The number of requests so far, so the wait below only looks at those of the new start.
        int sent = server.received.size();
        app.start();
        // Once a RequestList arrives from the new start, the referral list must still hold just
        // the one entry.
        Backend.await(() -> server.received.subList(sent, server.received.size()).contains("RequestList"));
        app.idle();
        assertEquals(List.of("friend-42"), services().referrals.get(account()));
    }

    @Test
    public void testVideosAreCachedAndTheSettingsDeleteThem() {
        // The app caches video 201 as b1.mp4 in AppConfig.filesDir; the equal lengths show the
        // whole file arrived.
        BackendServer.StoredFile video = serverVideo();
        app.start();
        app.register("ann@example.org", "secret");
        File cached = new File(AppConfig.filesDir, "b1.mp4");
        Backend.await(cached::exists);
        assertEquals(video.bytes.length, cached.length());
        SettingsView settings = settings();
        // The size text takes 3 for the 3,145,728 cached bytes and 0 after deleting.
        assertEquals(String.format(context.getString(R.string.settings_files_size), "3"), settings.videosSizeText.getText().toString());
        // The delete row asks first; only the confirm button deletes the file, and the same view
        // updates its size text.
        settings.videosDeleteRow.performClick();
        app.idle();
        app.click(context.getString(R.string.settings_files_delete_confirm_delete));
        assertFalse(cached.exists());
        assertEquals(String.format(context.getString(R.string.settings_files_size), "0"), settings.videosSizeText.getText().toString());
    }

    /** The server's copy of the first test exercise's video (tests_files.json, id 201). */
    private BackendServer.StoredFile serverVideo() {
        // Stored under id 201 in the server's file map; 3 * 1024 * 1024 = 3,145,728 bytes.
        BackendServer.StoredFile video = new BackendServer.StoredFile();
        video.id = 201;
        video.bytes = new byte[3 * 1024 * 1024];
        server.files.put(video.id, video);
        return video;
    }

    @Test
    public void exerciseVideoPlaysFromTheCacheWithItsControls() {
        serverVideo();
        // The server's picture of the exercise (id 101): wider than the dialog shows it.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 2000 by 1000 bitmap compressed as JPEG at quality 90 becomes exercise picture 101.
        Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        BackendServer.StoredFile picture = new BackendServer.StoredFile();
        picture.id = 101;
        picture.bytes = jpeg.toByteArray();
        server.files.put(picture.id, picture);
        app.start();
        app.register("ann@example.org", "secret");
        File cached = new File(AppConfig.filesDir, "b1.mp4");
        Backend.await(cached::exists);
        // The device's decoder knows the file: a 30 s video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Opens the first exercise of Strength level 1 and waits until its dialog stops loading.
        app.click("Strength test");
        app.click("Strength level 1");
        ((View) ((CoachTestView) app.screen()).exerciseFrames.get(0)).performClick();
        Backend.await(() -> !((DialogExercise) app.activity.dialogManager.dialog).loading);
        app.idle();
        // The picture is kept as downloaded and, in the background, as a copy of the shown width.
        Backend.await(() -> AppConfig.filesDir.list((dir, name) -> name.startsWith("a1.")).length > 0);
        File resized = AppConfig.filesDir.listFiles((dir, name) -> name.startsWith("a1."))[0];
        assertEquals(2000, BitmapFactory.decodeFile(new File(AppConfig.filesDir, "a1").getPath()).getWidth());
        assertEquals(Integer.parseInt(resized.getName().substring(3)), BitmapFactory.decodeFile(resized.getPath()).getWidth());
        app.click(AppHarness.glyph(IconName.play));
        // findView searches the window for the ExerciseDialog, whose fullscreenVideo must play the
        // cached file.
        VideoPlayerView player = ((ExerciseDialog) findView(app.activity.getWindow().getDecorView(), ExerciseDialog.class)).fullscreenVideo;
        assertEquals(cached, player.download.file);
        // The window's compositor hands the player its surface.
        player.videoView.onSurfaceTextureAvailable(new SurfaceTexture(0), 470, 320);
        app.idle();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(VideoPlayerView.formatTime(player.mediaPlayer.getCurrentPosition()), player.currentTimeLabel.getText().toString());
        // The controls fade out after two seconds of playing; a tap shows them again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of main looper time the overlay is at alpha 0, past the two-second
        // fade.
        assertEquals(0f, player.playOverlay.getAlpha(), 0);
        player.playOverlay.performClick();
        assertEquals(1f, player.playOverlay.getAlpha(), 0);
        player.pauseButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        // Rewinding goes back to position 0 and keeps playing.
        player.rewindButton.performClick();
        assertEquals(0, player.mediaPlayer.getCurrentPosition());
        assertTrue(player.mediaPlayer.isPlaying());
        // Dragging the seek bar to the middle.
        player.onProgressChanged(player.seekBar, 15000, true);
        // After 300 ms the label shows 00:15 for the position of 15000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("00:15", player.currentTimeLabel.getText().toString());
        // Muting is kept as the user's option "c".
        player.muteButton.performClick();
        // Muting sets muted and stores 1 under c in the dialog manager's cache overrides.
        assertTrue(player.muted);
        assertEquals("1", app.activity.dialogManager.cache.overrides.get("c"));
    }

    private static View findView(View view, Class<?> type) {
        // Depth-first search: returns the view if it matches, else the first match among its
        // children in order, or null when none matches.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
