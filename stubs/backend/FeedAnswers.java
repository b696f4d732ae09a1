// Stand-in for the backend's feed and profile service (a part of the server, which can't be had):
// answers the request classes of FeedPresenter and ProfilePresenter from the server's store.
// Feed entries are what users did: each test that a user's RequestTestsUpdate stored as completed
// (state 2) becomes an entry of type 1 with the test as its reference, each pin that a
// RequestPinsUpdate stored one of type 2, each training run that RequestCoachResults stored one of
// type 5 (the training), each challenge completed one of type 9 (its identifier), titled as the
// app's data files name them; other areas may post entries through post(...). A user sees the
// own entries and those of the profiles the user follows (private ones too). Likes, comments
// and follows are kept on the entries and accounts; a like or comment by another user leaves a
// notification for the entry's author, fetched once.
package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Answer;
import backend.BackendServer.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FeedAnswers {
    /** Entries on one page of RequestFeeds. */
    public static final int PAGE_SIZE = 10;

    public final BackendServer server;
    /** Notifications not yet fetched, by the id of the account they are for. */
    public final Map<Integer, List<Map<String, Object>>> notifications = new HashMap<>();
    /** When a follow began (seconds), by "follower>followed". */
    public final Map<String, Object> followedOn = new HashMap<>();
    /** Whether a profile is private, by account id; a profile never switched is private. */
    public final Map<Integer, Boolean> privacy = new HashMap<>();
    /** When the feed service first saw an account (seconds), by account id. */
    public final Map<Integer, Double> since = new HashMap<>();
    /** The ids of the entries each account saw when it last fetched its first feed page. */
    public final Map<Integer, Set<Object>> seen = new HashMap<>();
    /** The stored results already posted as entries ("<account> test <id> <date>", "<account> pin <id>", ...). */
    public final Set<String> posted = new HashSet<>();

    public FeedAnswers(BackendServer server) {
        this.server = server;
    }

    // --- feed ---

    /** One page (PageIndex) of the entries the user sees, newest first, with their authors. */
    public Object RequestFeeds(Call call) {
        Account account = known(call);
        int page = call.get("PageIndex") != null ? ((Number) call.get("PageIndex")).intValue() : 0;
        List<Map<String, Object>> entries = visible(account);
        if (page == 0) {
            seen.put(account.id, ids(entries));
        }
        List<Object> feeds = new ArrayList<>();
        List<Object> users = new ArrayList<>();
        List<Integer> authors = new ArrayList<>();
        for (int i = page * PAGE_SIZE; i < Math.min(entries.size(), (page + 1) * PAGE_SIZE); i++) {
            feeds.add(feed(entries.get(i), account));
            int author = ((Number) entries.get(i).get("UserId")).intValue();
            if (!authors.contains(author)) {
                authors.add(author);
                users.add(user(accountOf(author)));
            }
        }
        Map<String, Object> answer = BackendServer.response("ResponseFeeds");
        answer.put("Feeds", feeds);
        answer.put("Users", users);
        answer.put("HasNextPage", entries.size() > (page + 1) * PAGE_SIZE);
        return answer;
    }

    /** One entry (FeedId) with its comments, likes and the users of all three. */
    public Object RequestFeed(Call call) {
        Account account = known(call);
        Map<String, Object> entry = entry(call, account);
        Map<String, Object> answer = BackendServer.response("ResponseFeedFull");
        answer.put("Feed", feed(entry, account));
        answer.put("Comments", comments(entry));
        answer.put("Likes", likes(entry));
        answer.put("Users", users(entry));
        return answer;
    }

    /** Likes (IsLiked true, at CreatedOn) or unlikes the entry FeedId; answers as RequestFeedsLikes. */
    public Object RequestFeedsLike(Call call) {
        Account account = known(call);
        Map<String, Object> entry = entry(call, account);
        List<Map<String, Object>> likes = list(entry, "Likes");
        likes.removeIf(like -> ((Number) like.get("UserId")).intValue() == account.id);
        if (Boolean.TRUE.equals(call.get("IsLiked"))) {
            Map<String, Object> like = new LinkedHashMap<>();
            like.put("UserId", account.id);
            like.put("CreatedOn", call.get("CreatedOn"));
            likes.add(like);
            notify(entry, account, "like-" + entry.get("Id") + "-" + account.id, call.get("CreatedOn"), name(account) + " likes your entry.");
        }
        return RequestFeedsLikes(call);
    }

    /** The likes of the entry FeedId, newest first. */
    public Object RequestFeedsLikes(Call call) {
        Account account = known(call);
        Map<String, Object> entry = entry(call, account);
        Map<String, Object> answer = BackendServer.response("ResponseFeedsLikes");
        answer.put("Feed", feed(entry, account));
        answer.put("Likes", likes(entry));
        return answer;
    }

    /**
     * A new comment (FeedId, CreatedOn, Comment), a change of one's own comment (Id, CreatedOn,
     * Comment) or its deletion (Id, NullifiedOn); answers with the entry's comments.
     */
    public Object RequestFeedsComment(Call call) {
        Account account = known(call);
        Map<String, Object> entry;
        Map<String, Object> comment = null;
        if (call.get("Id") != null) {
            int id = ((Number) call.get("Id")).intValue();
            entry = null;
            for (Map<String, Object> each : server.feed) {
                for (Map<String, Object> other : list(each, "Comments")) {
                    if (((Number) other.get("Id")).intValue() == id && other.get("NullifiedOn") == null) {
                        entry = each;
                        comment = other;
                    }
                }
            }
            if (comment == null || !visible(entry, account)) {
                return BackendServer.status(1, "There is no comment " + id + ".");
            }
            if (((Number) comment.get("UserId")).intValue() != account.id) {
                return BackendServer.status(1, "Only its author changes a comment.");
            }
        } else {
            entry = entry(call, account);
        }
        if (call.get("NullifiedOn") != null) {
            comment.put("NullifiedOn", call.get("NullifiedOn"));
        } else {
            String text = call.get("Comment") != null ? ((String) call.get("Comment")).trim() : "";
            if (text.isEmpty()) {
                return BackendServer.status(1, "The comment is empty.");
            }
            if (comment != null) {
                comment.put("Comment", text);
                comment.put("ModifiedOn", call.get("CreatedOn"));
            } else {
                comment = new LinkedHashMap<>();
                comment.put("Id", ++server.lastId);
                comment.put("UserId", account.id);
                comment.put("CreatedOn", call.get("CreatedOn"));
                comment.put("Comment", text);
                list(entry, "Comments").add(comment);
                notify(entry, account, "comment-" + comment.get("Id"), call.get("CreatedOn"), name(account) + ": " + text);
            }
        }
        Map<String, Object> answer = BackendServer.response("ResponseFeedsComments");
        answer.put("Feed", feed(entry, account));
        answer.put("Comments", comments(entry));
        answer.put("Users", users(entry));
        return answer;
    }

    /** The comments of the entry FeedId, oldest first; a deleted one keeps only its place. */
    public Object RequestFeedsComments(Call call) {
        Account account = known(call);
        Map<String, Object> entry = entry(call, account);
        Map<String, Object> answer = BackendServer.response("ResponseFeedsComments");
        answer.put("Feed", feed(entry, account));
        answer.put("Comments", comments(entry));
        answer.put("Users", users(entry));
        return answer;
    }

    /**
     * The notifications not fetched before (each is sent once); IsFeedChanged when the visible
     * entries differ from those of the user's last first page.
     */
    public Object RequestFeedsNotifications(Call call) {
        Account account = known(call);
        Map<String, Object> answer = BackendServer.response("ResponseFeedsNotifications");
        List<Map<String, Object>> pending = notifications.remove(account.id);
        answer.put("Notifications", pending != null ? pending : new ArrayList<>());
        if (changed(account)) {
            answer.put("IsFeedChanged", true);
        }
        return answer;
    }

    // --- profiles ---

    /**
     * The profile of ProfileUserId: name and privacy, and for a public one (or one's own) photo,
     * gender, birthday, the date one follows it since, its counts, stage and sport; always the
     * caller's own follower and following counts.
     */
    public Object RequestProfile(Call call) {
        Account account = known(call);
        Account profile = profileOf(call);
        Map<String, Object> answer = profile(account, profile, "ResponseProfile");
        if (!isPrivate(profile) || profile == account) {
            answer.put("PhotoId", profile.user.get("PhotoId"));
            answer.put("Gender", profile.user.get("Gender"));
            answer.put("Birthday", profile.user.get("Birthday"));
            answer.put("CreatedOn", since(profile));
            answer.put("CountTests", count(profile, 1, 1));
            answer.put("CountPins", count(profile, 2, 2));
            answer.put("CountTrainings", count(profile, 5, 7));
            answer.put("CountChallenges", count(profile, 8, 9));
            answer.put("CountProfileFollowers", followers(profile).size());
            answer.put("StageTitle", stage(profile));
            answer.put("SportsTitle", sport(profile));
        }
        return answer;
    }

    /**
     * Follows (IsFollow true) or unfollows ProfileUserId, or sets one's own profile private
     * (IsPrivate); a private profile and one's own can't be followed.
     */
    public Object RequestProfileSave(Call call) {
        Account account = known(call);
        Account profile = profileOf(call);
        if (call.get("IsPrivate") != null) {
            if (profile != account) {
                return BackendServer.status(1, "Only the own profile is made private or public.");
            }
            privacy.put(account.id, (Boolean) call.get("IsPrivate"));
        } else if (Boolean.TRUE.equals(call.get("IsFollow"))) {
            if (profile == account || isPrivate(profile)) {
                return BackendServer.status(1, name(profile) + "'s profile is private.");
            }
            if (account.follows.add(profile.id)) {
                followedOn.put(account.id + ">" + profile.id, System.currentTimeMillis() / 1000.0);
            }
        } else {
            account.follows.remove(profile.id);
            followedOn.remove(account.id + ">" + profile.id);
        }
        Map<String, Object> answer = profile(account, profile, "ResponseProfile");
        if (changed(account)) {
            answer.put("IsFeedChanged", true);
        }
        return answer;
    }

    /** The followers (Type 1) or followed profiles (Type 2) of the caller, or the profiles whose name holds SearchTerm (Type 3). */
    public Object RequestProfiles(Call call) {
        Account account = known(call);
        int type = call.get("Type") != null ? ((Number) call.get("Type")).intValue() : 0;
        List<Account> found = new ArrayList<>();
        if (type == 1) {
            found.addAll(followers(account));
        } else if (type == 2) {
            for (Integer id : account.follows) {
                found.add(accountOf(id));
            }
        } else if (type == 3) {
            String term = call.get("SearchTerm") != null ? ((String) call.get("SearchTerm")).trim().toLowerCase() : "";
            if (term.length() < 2) {
                return BackendServer.status(1, "Search for two letters at least.");
            }
            for (Account each : server.accounts.values()) {
                if (each != account && name(each) != null && name(each).toLowerCase().contains(term)) {
                    found.add(each);
                }
            }
        } else {
            return BackendServer.status(1, "There is no list of type " + type + ".");
        }
        List<Object> users = new ArrayList<>();
        for (Account each : found) {
            users.add(profile(account, each, "ResponseProfile"));
        }
        Map<String, Object> answer = profile(account, account, "ResponseProfiles");
        answer.put("Users", users);
        return answer;
    }

    // --- entries ---

    /**
     * Adds an entry by the author: its type (1 test, 2 pin, 5-7 coach, 8/9 challenge, 10/11 news),
     * the referenced object's id or identifier, when it shows (seconds) and its texts.
     */
    public Map<String, Object> post(Account author, int type, Object referenceId, Object referenceIdentifier, Object visibleFrom, String title, String text) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("Id", ++server.lastId);
        entry.put("TypeId", type);
        entry.put("UserId", author.id);
        entry.put("ReferenceId", referenceId);
        entry.put("ReferenceIdentifier", referenceIdentifier);
        entry.put("VisibleFrom", visibleFrom);
        entry.put("Title", title);
        entry.put("Text", text);
        entry.put("Likes", new ArrayList<>());
        entry.put("Comments", new ArrayList<>());
        server.feed.add(entry);
        return entry;
    }

    /**
     * Posts each completed test (state 2 in the States of a RequestTestsUpdate), each pin of a
     * RequestPinsUpdate, each training run of a RequestCoachResults (its results share the run's
     * start) and each challenge completed that no entry holds yet.
     */
    public void collect() {
        Map<Account, Map<String, Object>> pins = new HashMap<>();
        List<Map<String, Object>> challenges = new ArrayList<>();
        for (Object area : server.areas) {
            if (area instanceof TestsAnswers) {
                pins = ((TestsAnswers) area).pins;
            } else if (area instanceof ChallengesAnswers) {
                challenges = ((ChallengesAnswers) area).challenges;
            }
        }
        for (Account account : server.accounts.values()) {
            for (Map<String, Object> state : account.tests) {
                if (state.get("State") instanceof Number && ((Number) state.get("State")).intValue() == 2 && posted.add(account.id + " test " + state.get("TestId") + " " + state.get("CreatedOn"))) {
                    List<Map<String, Object>> tests = new ArrayList<>();
                    for (Map<String, Object> component : (List<Map<String, Object>>) CoachAnswers.catalogue("tests").get("components")) {
                        tests.addAll((List<Map<String, Object>>) component.get("tests"));
                    }
                    post(account, 1, state.get("TestId"), null, state.get("CreatedOn") != null ? state.get("CreatedOn") : System.currentTimeMillis() / 1000.0, title(tests, state.get("TestId")), null);
                }
            }
            for (Map.Entry<String, Object> pin : pins.getOrDefault(account, new HashMap<>()).entrySet()) {
                if (posted.add(account.id + " pin " + pin.getKey())) {
                    String title = title((List<Map<String, Object>>) CoachAnswers.catalogue("pins").get("pins"), Integer.valueOf(pin.getKey()));
                    post(account, 2, Integer.valueOf(pin.getKey()), null, pin.getValue(), title, null);
                }
            }
            for (Map<String, Object> result : account.coachResults) {
                Object run = result.get("TrainingStartedOn") != null ? result.get("TrainingStartedOn") : result.get("CreatedOn");
                if (posted.add(account.id + " training " + result.get("TrainingId") + " " + run)) {
                    String module = title((List<Map<String, Object>>) CoachAnswers.catalogue("coach").get("modules"), result.get("TrainingModule"));
                    post(account, 5, result.get("TrainingId"), null, result.get("CreatedOn") != null ? result.get("CreatedOn") : System.currentTimeMillis() / 1000.0, module, null);
                }
            }
            for (Map<String, Object> challenge : challenges) {
                Double completed = ChallengesAnswers.completedOn(account, challenge);
                if (completed != null && posted.add(account.id + " challenge " + challenge.get("identifier"))) {
                    post(account, 9, null, challenge.get("identifier"), completed, (String) challenge.get("title"), null);
                }
            }
        }
    }

    /** The title of the entry with the id among the entries of an app's data file (a test, pin or coach module), or null. */
    public static String title(List<Map<String, Object>> entries, Object id) {
        for (Map<String, Object> entry : entries) {
            if (SettingsAnswers.same(entry.get("id"), id)) {
                return (String) entry.get("title");
            }
        }
        return null;
    }

    /** The entries the account sees, newest first: its own and those of the profiles it follows. */
    public List<Map<String, Object>> visible(Account account) {
        collect();
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Map<String, Object> entry : server.feed) {
            if (visible(entry, account)) {
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> Double.compare(((Number) b.get("VisibleFrom")).doubleValue(), ((Number) a.get("VisibleFrom")).doubleValue()));
        return entries;
    }

    /** Whether the entries the account sees differ from those of its last first page (one came or went). */
    public boolean changed(Account account) {
        return !ids(visible(account)).equals(seen.getOrDefault(account.id, Set.of()));
    }

    public static Set<Object> ids(List<Map<String, Object>> entries) {
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> entry : entries) {
            ids.add(entry.get("Id"));
        }
        return ids;
    }

    public boolean visible(Map<String, Object> entry, Account account) {
        int author = ((Number) entry.get("UserId")).intValue();
        return author == account.id || account.follows.contains(author);
    }

    /** The entry FeedId when the caller sees it, else the request ends with status 1. */
    public Map<String, Object> entry(Call call, Account account) {
        collect();
        Object id = call.get("FeedId");
        for (Map<String, Object> entry : server.feed) {
            if (id instanceof Number && ((Number) entry.get("Id")).intValue() == ((Number) id).intValue() && visible(entry, account)) {
                return entry;
            }
        }
        throw new Answer(BackendServer.status(1, "There is no entry " + id + "."));
    }

    /** ResponseFeed: the entry with its counts and whether the account liked or commented it. */
    public Map<String, Object> feed(Map<String, Object> entry, Account account) {
        Map<String, Object> feed = BackendServer.response("ResponseFeed");
        for (String key : new String[] {"Id", "TypeId", "ReferenceId", "ReferenceIdentifier", "UserId", "VisibleFrom", "VisibleTo", "Title", "Text", "ImageId"}) {
            feed.put(key, entry.get(key));
        }
        int likes = 0, comments = 0;
        boolean liked = false, commented = false;
        for (Map<String, Object> like : list(entry, "Likes")) {
            likes++;
            liked |= ((Number) like.get("UserId")).intValue() == account.id;
        }
        for (Map<String, Object> comment : list(entry, "Comments")) {
            if (comment.get("NullifiedOn") == null) {
                comments++;
                commented |= ((Number) comment.get("UserId")).intValue() == account.id;
            }
        }
        feed.put("LikesCount", likes);
        feed.put("LikesIsLiked", liked);
        feed.put("CommentsCount", comments);
        feed.put("CommentsIsCommented", commented);
        return feed;
    }

    /** ResponseFeedComment each, oldest first; a deleted one without author and text. */
    public List<Object> comments(Map<String, Object> entry) {
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> each : list(entry, "Comments")) {
            Map<String, Object> comment = BackendServer.response("ResponseFeedComment");
            comment.put("Id", each.get("Id"));
            comment.put("CreatedOn", each.get("CreatedOn"));
            if (each.get("NullifiedOn") != null) {
                comment.put("NullifiedOn", each.get("NullifiedOn"));
            } else {
                comment.put("UserId", each.get("UserId"));
                comment.put("ModifiedOn", each.get("ModifiedOn"));
                comment.put("Comment", each.get("Comment"));
            }
            comments.add(comment);
        }
        return comments;
    }

    /** ResponseFeedLike each, newest first, with the liking user's name, photo and gender. */
    public List<Object> likes(Map<String, Object> entry) {
        List<Object> likes = new ArrayList<>();
        for (Map<String, Object> each : list(entry, "Likes")) {
            Account user = accountOf(((Number) each.get("UserId")).intValue());
            Map<String, Object> like = BackendServer.response("ResponseFeedLike");
            like.put("CreatedOn", each.get("CreatedOn"));
            like.put("UserId", user.id);
            like.put("UserName", name(user));
            like.put("UserPhotoId", user.user.get("PhotoId"));
            like.put("UserGender", user.user.get("Gender"));
            likes.add(0, like);
        }
        return likes;
    }

    /** ResponseUser of the entry's author and of each one who commented or liked it. */
    public List<Object> users(Map<String, Object> entry) {
        List<Integer> ids = new ArrayList<>();
        ids.add(((Number) entry.get("UserId")).intValue());
        for (String key : new String[] {"Comments", "Likes"}) {
            for (Map<String, Object> each : list(entry, key)) {
                if (each.get("UserId") != null && !ids.contains(((Number) each.get("UserId")).intValue())) {
                    ids.add(((Number) each.get("UserId")).intValue());
                }
            }
        }
        List<Object> users = new ArrayList<>();
        for (Integer id : ids) {
            users.add(user(accountOf(id)));
        }
        return users;
    }

    // --- notifications ---

    /**
     * Leaves a ResponseFeedsNotification for the entry's author when someone else acted on it,
     * with the actor's photo and head icon.
     */
    public void notify(Map<String, Object> entry, Account actor, String identifier, Object timestamp, String text) {
        Account account = accountOf(((Number) entry.get("UserId")).intValue());
        if (account == actor) {
            return;
        }
        Map<String, Object> notification = BackendServer.response("ResponseFeedsNotification");
        notification.put("Identifier", identifier);
        notification.put("FeedId", entry.get("Id"));
        notification.put("UserId", actor.id);
        notification.put("Timestamp", timestamp != null ? timestamp : System.currentTimeMillis() / 1000.0);
        notification.put("Text", text);
        notification.put("Icon", actor.user.get("Gender") instanceof Number && ((Number) actor.user.get("Gender")).intValue() == 2 ? "head_female" : "head_male");
        notification.put("ImageId", actor.user.get("PhotoId"));
        notifications.computeIfAbsent(account.id, id -> new ArrayList<>()).add(notification);
    }

    // --- helpers ---

    public Account known(Call call) {
        Account account = server.signedIn(call);
        since(account);
        return account;
    }

    /** The account of ProfileUserId, else the request ends with status 1. */
    public Account profileOf(Call call) {
        Object id = call.get("ProfileUserId");
        Account profile = id instanceof Number ? accountOf(((Number) id).intValue()) : null;
        if (profile == null) {
            throw new Answer(BackendServer.status(1, "There is no profile " + id + "."));
        }
        return profile;
    }

    /** A ResponseProfile(s) of the profile as the account sees it, with the account's own counts. */
    public Map<String, Object> profile(Account account, Account profile, String classIdentifier) {
        Map<String, Object> answer = BackendServer.response(classIdentifier);
        answer.put("Id", profile.id);
        answer.put("Name", name(profile));
        answer.put("IsPrivate", isPrivate(profile));
        if (profile != account) {
            answer.put("PhotoId", isPrivate(profile) ? null : profile.user.get("PhotoId"));
            answer.put("Gender", isPrivate(profile) ? null : profile.user.get("Gender"));
            answer.put("ConnectedOn", followedOn.get(account.id + ">" + profile.id));
        }
        answer.put("CountFollowers", followers(account).size());
        answer.put("CountFollowing", account.follows.size());
        return answer;
    }

    /** ResponseUser: id, name, photo and gender. */
    public Map<String, Object> user(Account account) {
        Map<String, Object> user = BackendServer.response("ResponseUser");
        user.put("Id", account.id);
        user.put("Name", name(account));
        user.put("PhotoId", account.user.get("PhotoId"));
        user.put("Gender", account.user.get("Gender"));
        return user;
    }

    public List<Account> followers(Account account) {
        List<Account> followers = new ArrayList<>();
        for (Account each : server.accounts.values()) {
            if (each.follows.contains(account.id)) {
                followers.add(each);
            }
        }
        return followers;
    }

    /** Entries of the account with a type from first to last. */
    public int count(Account account, int first, int last) {
        collect();
        int count = 0;
        for (Map<String, Object> entry : server.feed) {
            int type = ((Number) entry.get("TypeId")).intValue();
            count += ((Number) entry.get("UserId")).intValue() == account.id && type >= first && type <= last ? 1 : 0;
        }
        return count;
    }

    /** The title of the stage that the account's points (its completed tests, as the app counts them) reach. */
    public static String stage(Account account) {
        long points = account.tests.stream().filter(test -> SettingsAnswers.same(test.get("State"), 2)).count();
        String title = null;
        int reached = -1;
        for (Map<String, Object> stage : (List<Map<String, Object>>) TestsAnswers.asset("stages")) {
            for (Map<String, Object> level : (List<Map<String, Object>>) stage.get("levels")) {
                int at = ((Number) level.get("points")).intValue();
                if (at <= points && at > reached) {
                    reached = at;
                    title = (String) stage.get("title");
                }
            }
        }
        return title;
    }

    /** The title of the account's first sport (SportsSelected of its profile: a catalogue id or an own title). */
    public static String sport(Account account) {
        Object sports = account.user.get("SportsSelected");
        if (!(sports instanceof List) || ((List<?>) sports).isEmpty()) {
            return null;
        }
        Map<String, Object> first = (Map<String, Object>) ((List<?>) sports).get(0);
        return first.get("Title") != null ? (String) first.get("Title") : title((List<Map<String, Object>>) TestsAnswers.asset("sports"), first.get("Id"));
    }

    public boolean isPrivate(Account account) {
        return privacy.getOrDefault(account.id, true);
    }

    public double since(Account account) {
        return since.computeIfAbsent(account.id, id -> System.currentTimeMillis() / 1000.0);
    }

    public static String name(Account account) {
        return (String) account.user.get("Name");
    }

    public Account accountOf(int id) {
        for (Account account : server.accounts.values()) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    public static List<Map<String, Object>> list(Map<String, Object> entry, String key) {
        return (List<Map<String, Object>>) entry.computeIfAbsent(key, any -> new ArrayList<>());
    }
}
