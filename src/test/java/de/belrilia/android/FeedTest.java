package de.belrilia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.api.FeedPresenter;
import app.coach.ui.SettingsView;
import app.database.AppState;
import app.model.Section;
import app.ui.theme.IconName;

import backend.BackendServer;
import backend.FeedAnswers;

import de.belrilia.android.valueObjects.ContainerChallenge2;
import de.belrilia.android.valueObjects.ContainerComments;
import de.belrilia.android.valueObjects.ContainerFeed;
import de.belrilia.android.valueObjects.ContainerFeeds;
import de.belrilia.android.valueObjects.ContainerFeedsNotifications;
import de.belrilia.android.valueObjects.ContainerFollows;
import de.belrilia.android.valueObjects.ContainerLikes;
import de.belrilia.android.valueObjects.ContainerTest;
import de.belrilia.android.valueObjects.DialogProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The feed, likes, comments, notifications and profiles, from the start against the
 * stand-in server. The app's user is signed up through the app; the other users act from their
 * own devices, whose requests go to the server directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class FeedTest extends AppTest {

    /** A request from another device of the account: the answer, as the server gives it. */
    Map<String, Object> send(BackendServer.Account account, String request, Object... values) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("ClassIdentifier", request);
        call.put("UserIdentifier", account != null ? account.token : null);
        for (int i = 0; i < values.length; i += 2) {
            call.put((String) values[i], values[i + 1]);
        }
        synchronized (server) {
            return (Map<String, Object>) server.answer(call, null);
        }
    }

    /** Another user, signed up on another device with the name and running; public unless told otherwise. */
    BackendServer.Account other(String name, boolean isPublic) {
        send(null, "RequestRegister", "Mail", name.toLowerCase() + "@example.org", "Password", "secret");
        BackendServer.Account account = account(name.toLowerCase() + "@example.org");
        send(account, "RequestUserUpdate", "User", Map.of("Name", name, "Gender", 2.0, "SportsSelected", List.of(Map.of("Id", 2.0))));
        if (isPublic) {
            send(account, "RequestProfileSave", "ProfileUserId", (double) account.id, "IsPrivate", false);
        }
        return account;
    }

    /** The id of the server's first feed entry, once the stored results are posted. */
    Object firstEntry() throws NoSuchMethodException {
        ((FeedAnswers) server.answererOf("RequestFeeds")).collect();
        return server.feed.get(0).get("Id");
    }

    BackendServer.Account account(String mail) {
        return server.accounts.values().stream().filter(each -> each.mail.equals(mail)).findFirst().get();
    }

    /** The other user completes the test on the other device (state 2 of a RequestTestsUpdate). */
    void complete(BackendServer.Account account, int test, double createdOn) {
        send(account, "RequestTestsUpdate", "States", List.of(Map.of("TestId", (double) test, "CreatedOn", createdOn, "State", 2.0)));
    }

    /** Signs up "bob" in the app; he follows the users given (from another device of his). */
    BackendServer.Account signUpFollowing(BackendServer.Account... followed) {
        app.register("bob@example.org", "secret");
        BackendServer.Account bob = account("bob@example.org");
        for (BackendServer.Account each : followed) {
            send(bob, "RequestProfileSave", "ProfileUserId", (double) each.id, "IsFollow", true);
        }
        return bob;
    }

    /** Waits until the app has sent every request and shown the answers. */
    void settle() {
        Backend.await(() -> state.requests.isEmpty());
        app.idle();
    }

    void click(String text) {
        app.click(text);
        settle();
    }

    void openFeedTab() {
        click(AppHarness.glyph(IconName.messageLines));
    }

    /** The entries of the shown feed list, scrolled away too: "author: title" each. */
    List<String> entries() {
        List<String> entries = new ArrayList<>();
        for (Object each : ((ContainerFeeds) state.queue.peek()).containers) {
            if (each instanceof ContainerFeed) {
                entries.add(((ContainerFeed) each).feedState.displayName + ": " + ((ContainerFeed) each).subtitle);
            }
        }
        return entries;
    }

    /** Opens the profile dialog of the user found by the name's first two letters, from the feed's search. */
    void openProfile(String name) {
        click(AppHarness.glyph(IconName.userPlus));
        app.type(app.activity.getString(R.string.settings_feed_search_profiles), name.substring(0, 2).toLowerCase());
        settle();
        click(name);
    }

    /** Types into the input dialog's field (it has no hint). */
    void input(String text) {
        EditText field = shown(app.activity.getWindow().getDecorView(), EditText.class);
        field.requestFocus();
        field.setText(text);
        app.idle();
    }

    /** The topmost shown view of the type in the tree, the last child first. */
    static <T extends View> T shown(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                T found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void feedTabListsTheFollowedUsersEntriesAndOpensTheTestOfOne() {
        BackendServer.Account ann = other("Ann", true);
        complete(ann, 1, System.currentTimeMillis() / 1000.0 - 60);
        signUpFollowing(ann);
        openFeedTab();
        assertTrue(state.queue.peek() instanceof ContainerFeeds);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Ann"));
        assertTrue(texts.toString(), texts.contains(AppHarness.glyph(IconName.listCheck)));
        // A tap on the entry of a completed test opens that test.
        click("Ann");
        assertTrue(String.valueOf(state.queue.peek()), state.queue.peek() instanceof ContainerTest);
        assertEquals(1, ((ContainerTest) state.queue.peek()).id.intValue());
    }

    @Test
    public void likeAndUnlikeAnEntryAndListItsLikes() {
        BackendServer.Account ann = other("Ann", true);
        complete(ann, 1, System.currentTimeMillis() / 1000.0 - 60);
        BackendServer.Account bob = signUpFollowing(ann);
        openFeedTab();
        click(AppHarness.glyph(IconName.thumbsUp));
        List<Map<String, Object>> likes = (List<Map<String, Object>>) server.feed.get(0).get("Likes");
        assertEquals(1, likes.size());
        assertEquals(bob.id, likes.get(0).get("UserId"));
        assertTrue(app.texts().toString(), app.texts().contains("1"));
        click("Likes");
        assertTrue(state.queue.peek() instanceof ContainerLikes);
        assertTrue(app.texts().toString(), app.texts().contains("bob"));
        // The like button of the list takes the like back and shows the list again.
        click(AppHarness.glyph(IconName.thumbsUp));
        assertTrue(likes.isEmpty());
        assertTrue(app.texts().toString(), app.texts().contains(app.activity.getString(R.string.feed_like_empty)));
    }

    @Test
    public void writeEditAndDeleteOwnCommentsOnly() {
        BackendServer.Account ann = other("Ann", true);
        complete(ann, 1, System.currentTimeMillis() / 1000.0 - 60);
        BackendServer.Account bob = signUpFollowing(ann);
        Object entry = server.feed.get(0).get("Id");
        send(ann, "RequestFeedsComment", "FeedId", entry, "CreatedOn", System.currentTimeMillis() / 1000.0 - 30, "Comment", "Thanks for reading");
        openFeedTab();
        List<Map<String, Object>> comments = (List<Map<String, Object>>) server.feed.get(0).get("Comments");
        // An empty comment is not sent.
        click(AppHarness.glyph(IconName.commentLines));
        input("   ");
        click(app.activity.getString(R.string.feed_comment_edit_button_save));
        assertEquals(1, comments.size());
        assertNull(state.dialog);
        click(AppHarness.glyph(IconName.commentLines));
        input("Great run!");
        click(app.activity.getString(R.string.feed_comment_edit_button_save));
        assertEquals(2, comments.size());
        assertEquals("Great run!", comments.get(1).get("Comment"));
        assertEquals(bob.id, comments.get(1).get("UserId"));
        assertTrue(state.queue.peek() instanceof ContainerComments);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Ann", "Thanks for reading", "bob", "Great run!")));
        // Only the own comment can be changed.
        assertEquals(1, texts.stream().filter(AppHarness.glyph(IconName.pencil)::equals).count());
        assertEquals(1, texts.stream().filter(AppHarness.glyph(IconName.trashCan)::equals).count());
        click(AppHarness.glyph(IconName.pencil));
        input("Great run, Ann!");
        click(app.activity.getString(R.string.feed_comment_edit_button_save));
        assertEquals("Great run, Ann!", comments.get(1).get("Comment"));
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Great run, Ann!", app.activity.getString(R.string.feed_comment_modified))));
        click(AppHarness.glyph(IconName.trashCan));
        click(app.activity.getString(R.string.feed_comment_delete_button_save));
        assertTrue(comments.get(1).get("NullifiedOn") != null);
        assertFalse(app.texts().contains("Great run, Ann!"));
        // The list's own button writes to the same entry after the change.
        click(AppHarness.glyph(IconName.commentLines));
        input("Once more");
        click(app.activity.getString(R.string.feed_comment_edit_button_save));
        assertEquals("Once more", comments.get(2).get("Comment"));
    }

    @Test
    public void notificationsOfOthersActionsShowBadgesAndOpenTheEntry() throws Exception {
        app.register("ann@example.org", "secret");
        BackendServer.Account ann = account("ann@example.org");
        // Ann's other device: her profile goes public and she completes a test.
        send(ann, "RequestProfileSave", "ProfileUserId", (double) ann.id, "IsPrivate", false);
        complete(ann, 1, System.currentTimeMillis() / 1000.0 - 60);
        BackendServer.Account bob = other("Bob", false);
        Object entry = firstEntry();
        send(bob, "RequestProfileSave", "ProfileUserId", (double) ann.id, "IsFollow", true);
        send(bob, "RequestFeedsLike", "FeedId", entry, "CreatedOn", System.currentTimeMillis() / 1000.0 - 20, "IsLiked", true);
        send(bob, "RequestFeedsComment", "FeedId", entry, "CreatedOn", System.currentTimeMillis() / 1000.0 - 10, "Comment", "Well done");
        // The app fetches notifications when it comes back to the front.
        FeedAnswers feed = (FeedAnswers) server.answererOf("RequestFeeds");
        assertEquals(2, feed.notifications.get(ann.id).size());
        app.controller.pause().stop().restart().resume();
        settle();
        assertFalse(feed.notifications.containsKey(ann.id));
        assertTrue(app.texts().toString(), app.texts().contains("2"));
        openFeedTab();
        click(app.activity.getString(R.string.feed_tab_notifications));
        assertTrue(state.queue.peek() instanceof ContainerFeedsNotifications);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Bob: Well done", "Bob likes your entry.")));
        // Seen notifications lose their mark; a second fetch brings nothing new.
        assertFalse(app.texts().contains("2"));
        click("Bob likes your entry.");
        assertTrue(state.queue.peek() instanceof ContainerFeed);
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("ann", "Comments", "Bob", "Well done", "Likes")));
        // The entry is opened once: one back returns to the notifications.
        app.back();
        assertTrue(state.queue.peek() instanceof ContainerFeedsNotifications);
    }

    @Test
    public void searchAProfileFollowItAndSeeItsEntries() {
        BackendServer.Account ann = other("Ann", true);
        complete(ann, 1, System.currentTimeMillis() / 1000.0 - 60);
        other("Carl", false);
        BackendServer.Account bob = signUpFollowing();
        openFeedTab();
        assertFalse(app.texts().contains("Ann"));
        click(AppHarness.glyph(IconName.userPlus));
        assertTrue(state.queue.peek() instanceof ContainerFollows);
        assertTrue(app.texts().toString(), app.texts().contains(app.activity.getString(R.string.settings_feed_search_profiles_empty)));
        app.type(app.activity.getString(R.string.settings_feed_search_profiles), "an");
        settle();
        assertTrue(app.texts().toString(), app.texts().contains("Ann"));
        assertFalse(app.texts().contains("Carl"));
        click("Ann");
        assertTrue(state.dialog instanceof DialogProfile);
        click(app.activity.getString(R.string.profile_dialog_follow_add));
        assertTrue(bob.follows.contains(ann.id));
        assertTrue(app.texts().toString(), app.texts().contains(app.activity.getString(R.string.profile_dialog_follow_remove)));
        click(AppHarness.glyph(IconName.xmark));
        app.back();
        settle();
        assertTrue(app.texts().toString(), app.texts().contains("Ann"));
        // A private profile shows only its name, and can't be followed.
        openProfile("Carl");
        assertTrue(app.texts().toString(), app.texts().contains(app.activity.getString(R.string.profile_dialog_private)));
        assertFalse(app.texts().contains(app.activity.getString(R.string.profile_dialog_follow_add)));
        assertEquals(1, bob.follows.size());
    }

    @Test
    public void followersSeeAPrivateProfilesTitledEntriesAndUnfollowingTakesThemOut() {
        double now = System.currentTimeMillis() / 1000.0;
        BackendServer.Account ann = other("Ann", true);
        BackendServer.Account carl = other("Carl", true);
        complete(ann, 1, now - 60);
        signUpFollowing(ann, carl);
        // Carl's profile goes private; his test and pin still reach his follower.
        send(carl, "RequestProfileSave", "ProfileUserId", (double) carl.id, "IsPrivate", true);
        complete(carl, 3, now - 30);
        send(carl, "RequestPinsUpdate", "Pins", Map.of("1", now - 20));
        openFeedTab();
        assertEquals(List.of("Carl: First test", "Carl: Core level 1", "Ann: Strength level 1"), entries());
        // Unfollowing Ann from her profile takes her entry out of the list.
        openProfile("Ann");
        click(app.activity.getString(R.string.profile_dialog_follow_remove));
        app.back();
        settle();
        assertEquals(List.of("Carl: First test", "Carl: Core level 1"), entries());
    }

    @Test
    public void trainingsAndACompletedChallengeBecomeEntriesThatOpenAndCountOnTheProfile() {
        double now = System.currentTimeMillis() / 1000.0;
        BackendServer.Account ann = other("Ann", true);
        complete(ann, 1, now - 600);
        // Strength trainings on three days from Ann's device complete the daily training challenge.
        List<Object> results = new ArrayList<>();
        for (int day = 0; day < 3; day++) {
            results.add(Map.of("TrainingId", day + 1.0, "TrainingModule", 4.0, "CreatedOn", now - day * 86400 - 60));
        }
        send(ann, "RequestCoachResults", "Results", results);
        signUpFollowing(ann);
        openFeedTab();
        assertEquals(List.of("Ann: Strength", "Ann: Daily training", "Ann: Strength level 1", "Ann: Strength", "Ann: Strength"), entries());
        // A training opens the coach, the challenge its page; the profile counts them, with Ann's stage and sport.
        click("Strength");
        assertEquals(Section.coach, state.navigation.section);
        openFeedTab();
        openProfile("Ann");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("1\nStage Beginner", "3\nTrainings", "1\nChallenges")));
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("Ann, Running")));
        click(AppHarness.glyph(IconName.xmark));
        app.back();
        settle();
        click("Daily training");
        assertEquals("challenge-active", ((ContainerChallenge2) state.queue.peek()).identifier);
    }

    @Test
    public void settingsShowTheOwnCountsMakeTheProfilePublicAndUnfollowFromTheFollowingList() {
        BackendServer.Account ann = other("Ann", true);
        BackendServer.Account bob = signUpFollowing(ann);
        // Bob's profile is private: Ann can't follow him.
        assertEquals(1, ((Number) send(ann, "RequestProfileSave", "ProfileUserId", (double) bob.id, "IsFollow", true).get("StatusCode")).intValue());
        // Coming to the front again, the app asks for the own profile's counts.
        app.controller.pause().stop().restart().resume();
        settle();
        click(AppHarness.glyph(IconName.gear));
        SettingsView settings = (SettingsView) app.screen();
        assertFalse(settings.feedModeSwitch.isChecked());
        assertEquals("1", settings.feedFollowingText.getText().toString());
        assertEquals("0", settings.feedFollowersText.getText().toString());
        settings.feedModeSwitch.performClick();
        settle();
        assertTrue(app.texts().toString(), app.texts().contains(app.activity.getString(R.string.feed_mode_change_dialog_title_to_public)));
        click(app.activity.getString(R.string.feed_mode_change_dialog_button_confirm));
        assertTrue(settings.feedModeSwitch.isChecked());
        assertNull(send(ann, "RequestProfileSave", "ProfileUserId", (double) bob.id, "IsFollow", true).get("StatusCode"));
        assertTrue(ann.follows.contains(bob.id));
        click(app.activity.getString(R.string.settings_feed_following));
        assertTrue(state.queue.peek() instanceof ContainerFollows);
        assertEquals(2, ((ContainerFollows) state.queue.peek()).type);
        click("Ann");
        click(app.activity.getString(R.string.profile_dialog_follow_remove));
        assertNull(state.dialog);
        assertFalse(app.texts().contains("Ann"));
        assertTrue(bob.follows.isEmpty());
        // Back in the settings, the counts are the server's: one follower, none followed.
        app.back();
        settle();
        assertEquals("0", settings.feedFollowingText.getText().toString());
        assertEquals("1", settings.feedFollowersText.getText().toString());
    }

    @Test
    public void feedPagesAndRefreshesWhenChangedOrAnHourOld() throws Exception {
        double now = System.currentTimeMillis() / 1000.0;
        List<BackendServer.Account> others = new ArrayList<>();
        for (String name : List.of("Ann", "Carl", "Dora", "Emil")) {
            BackendServer.Account each = other(name, true);
            for (int test = 1; test <= 3; test++) {
                complete(each, test, now - 3600 * test - others.size() * 60);
            }
            others.add(each);
        }
        signUpFollowing(others.toArray(new BackendServer.Account[0]));
        openFeedTab();
        ContainerFeeds feeds = (ContainerFeeds) state.queue.peek();
        assertEquals(FeedAnswers.PAGE_SIZE + 1, feeds.containers.size());
        ListView list = shown(app.activity.getWindow().getDecorView(), ListView.class);
        list.setSelection(list.getCount() - 1);
        app.idle();
        click(app.activity.getString(R.string.feed_page));
        assertEquals(12 + 1, feeds.containers.size());
        // Another test of Ann's: the next answer says the feed changed, and the list shows it first.
        complete(others.get(0), 1, now);
        app.controller.pause().stop().restart().resume();
        settle();
        assertEquals(FeedAnswers.PAGE_SIZE + 1, feeds.containers.size());
        assertEquals(now, ((ContainerFeed) feeds.containers.get(0)).feedDate.getTime() / 1000.0, 1);
        // Shown again within the hour, the list stays; an hour later it is fetched again.
        FeedAnswers feed = (FeedAnswers) server.answererOf("RequestFeeds");
        feed.seen.clear();
        click(AppHarness.glyph(IconName.listCheck));
        openFeedTab();
        assertTrue(feed.seen.isEmpty());
        FeedPresenter presenter = (FeedPresenter) ((List<?>) app.activity.lifecycleController.children).stream().filter(FeedPresenter.class::isInstance).findFirst().get();
        presenter.lastUpdate = new java.util.Date(System.currentTimeMillis() - 3601 * 1000L);
        click(AppHarness.glyph(IconName.listCheck));
        openFeedTab();
        assertFalse(feed.seen.isEmpty());
    }
}
