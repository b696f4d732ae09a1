// Stand-in answers of the backend's tests and pins (part of the stand-in server, see
// BackendServer): the test states, pins and blacklisted exercises each account sends are stored
// and sent back; an exercise's details are computed from the account's stored profile and test
// states and the catalogue the app ships (its tests and fitness levels).
package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TestsAnswers {
    public final BackendServer server;
    /** Pins achieved by each account: pin id (as the app sends it, a string) to epoch seconds. */
    public final Map<Account, Map<String, Object>> pins = new HashMap<>();
    /** The pins each device of an account has been told of, by DeviceIdentifier. */
    public final Map<Account, Map<Object, Set<String>>> told = new HashMap<>();
    /** Blacklisted exercise ids of each account. */
    public final Map<Account, Set<Integer>> blacklists = new HashMap<>();

    public TestsAnswers(BackendServer server) {
        this.server = server;
    }

    /**
     * The account's test states (account.tests: TestId, CreatedOn, State) and the index of the
     * test to start with, from the fitness level of the profile (the first level starts at the
     * first test). Pins stored from another device come as PinsAchieved.
     */
    public Object RequestTests(Call call) {
        Account account = server.signedIn(call);
        Map<String, Object> answer = BackendServer.response("ResponseTests");
        List<Map<String, Object>> states = new ArrayList<>();
        for (Map<String, Object> state : account.tests) {
            Map<String, Object> each = BackendServer.response("ResponseTestState");
            each.putAll(state);
            states.add(each);
        }
        answer.put("TestsStates", states);
        Object fitness = account.user.get("SelectedFitnessId");
        if (fitness instanceof Number) {
            answer.put("RecommendedPoints", Math.max(0, ((Number) fitness).intValue() - 1));
        }
        List<Integer> achieved = new ArrayList<>();
        Set<String> known = told.computeIfAbsent(account, key -> new HashMap<>()).computeIfAbsent(call.get("DeviceIdentifier"), key -> new LinkedHashSet<>());
        for (String pin : pins.getOrDefault(account, new HashMap<>()).keySet()) {
            if (known.add(pin)) {
                achieved.add(Integer.valueOf(pin));
            }
        }
        if (!achieved.isEmpty()) {
            answer.put("PinsAchieved", achieved);
        }
        return answer;
    }

    /**
     * Stores the sent States (TestId, CreatedOn, State), one per test, the latest winning. A
     * completed test (State 2) completes the tests before it in its component too, as the app
     * counts them.
     */
    public Object RequestTestsUpdate(Call call) {
        Account account = server.signedIn(call);
        if (!(call.get("States") instanceof List)) {
            return BackendServer.status(1, "States are missing.");
        }
        for (Map<String, Object> state : (List<Map<String, Object>>) call.get("States")) {
            if (!(state.get("TestId") instanceof Number) || !(state.get("State") instanceof Number)) {
                return BackendServer.status(1, "A state needs a TestId and a State.");
            }
            int test = ((Number) state.get("TestId")).intValue();
            int value = ((Number) state.get("State")).intValue();
            store(account, test, state.get("CreatedOn"), value);
            if (value == 2) {
                for (Map<String, Object> component : (List<Map<String, Object>>) ((Map<String, Object>) asset("tests")).get("components")) {
                    List<Integer> ids = new ArrayList<>();
                    for (Map<String, Object> each : (List<Map<String, Object>>) component.get("tests")) {
                        ids.add(((Number) each.get("id")).intValue());
                    }
                    for (int earlier : ids.contains(test) ? ids.subList(0, ids.indexOf(test)) : new ArrayList<Integer>()) {
                        store(account, earlier, state.get("CreatedOn"), 2);
                    }
                }
            }
        }
        return BackendServer.response("ResponseTests");
    }

    public static void store(Account account, int test, Object createdOn, int state) {
        account.tests.removeIf(each -> ((Number) each.get("TestId")).intValue() == test);
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("TestId", test);
        stored.put("CreatedOn", createdOn);
        stored.put("State", state);
        account.tests.add(stored);
    }

    /** The account's pins (Achievements: id to epoch seconds). */
    public Object RequestPins(Call call) {
        Account account = server.signedIn(call);
        Map<String, Object> answer = BackendServer.response("ResponsePins");
        Map<String, Object> achievements = new LinkedHashMap<>(pins.getOrDefault(account, new HashMap<>()));
        answer.put("Achievements", achievements);
        told.computeIfAbsent(account, key -> new HashMap<>()).computeIfAbsent(call.get("DeviceIdentifier"), key -> new LinkedHashSet<>()).addAll(achievements.keySet());
        return answer;
    }

    /** Stores the sent Pins (id to epoch seconds); a pin keeps the date it was first sent with. */
    public Object RequestPinsUpdate(Call call) {
        Account account = server.signedIn(call);
        if (!(call.get("Pins") instanceof Map)) {
            return BackendServer.status(1, "Pins are missing.");
        }
        Map<String, Object> stored = pins.computeIfAbsent(account, key -> new LinkedHashMap<>());
        Set<String> known = told.computeIfAbsent(account, key -> new HashMap<>()).computeIfAbsent(call.get("DeviceIdentifier"), key -> new LinkedHashSet<>());
        for (Map.Entry<String, Object> pin : ((Map<String, Object>) call.get("Pins")).entrySet()) {
            stored.putIfAbsent(pin.getKey(), pin.getValue());
            known.add(pin.getKey());
        }
        return BackendServer.response("ResponseBase");
    }

    /**
     * With ExerciseId, the exercise's details: the user's level (DataLevel, from the profile's
     * fitness level) and the completed tests that have the exercise (DatasTests). Otherwise the
     * sent Blacklisted ids are added to or the Whitelisted ids taken from the account's
     * blacklist, and the answer lists it.
     */
    public Object RequestExercises(Call call) {
        Account account = server.signedIn(call);
        if (call.get("ExerciseId") instanceof Number) {
            int exercise = ((Number) call.get("ExerciseId")).intValue();
            Map<String, Object> answer = BackendServer.response("ResponseExercise");
            Object fitness = account.user.get("SelectedFitnessId");
            for (Map<String, Object> level : (List<Map<String, Object>>) asset("fitnesses")) {
                if (fitness instanceof Number && ((Number) level.get("id")).intValue() == ((Number) fitness).intValue()) {
                    answer.put("DataLevel", data((String) level.get("title"), null));
                }
            }
            List<Map<String, Object>> tests = new ArrayList<>();
            for (Map<String, Object> component : (List<Map<String, Object>>) ((Map<String, Object>) asset("tests")).get("components")) {
                for (Map<String, Object> test : (List<Map<String, Object>>) component.get("tests")) {
                    Map<String, Object> state = null;
                    for (Map<String, Object> each : account.tests) {
                        if (((Number) each.get("TestId")).intValue() == ((Number) test.get("id")).intValue() && ((Number) each.get("State")).intValue() == 2) {
                            state = each;
                        }
                    }
                    for (Map<String, Object> step : (List<Map<String, Object>>) test.get("exercises")) {
                        if (state != null && ((Number) step.get("exerciseId")).intValue() == exercise) {
                            tests.add(data((String) test.get("title"), (String) component.get("title")));
                        }
                    }
                }
            }
            answer.put("DatasTests", tests);
            return answer;
        }
        Set<Integer> blacklist = blacklists.computeIfAbsent(account, key -> new LinkedHashSet<>());
        for (Object id : call.get("Blacklisted") instanceof List ? (List) call.get("Blacklisted") : new ArrayList<>()) {
            blacklist.add(((Number) id).intValue());
        }
        for (Object id : call.get("Whitelisted") instanceof List ? (List) call.get("Whitelisted") : new ArrayList<>()) {
            blacklist.remove(((Number) id).intValue());
        }
        Map<String, Object> answer = BackendServer.response("ResponseExercises");
        answer.put("Blacklisted", new ArrayList<>(blacklist));
        return answer;
    }

    /** The app's data file of that name (src/main/assets/data), as the app reads it. */
    public static Object asset(String name) {
        try {
            return new Gson().fromJson(Files.readString(Paths.get(System.getProperty("user.dir"), "src", "main", "assets", "data", name + ".json")), Object.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<String, Object> data(String title, String subtitle) {
        Map<String, Object> data = BackendServer.response("ResponseExerciseData");
        data.put("Title", title);
        if (subtitle != null) {
            data.put("Subtitle", subtitle);
        }
        return data;
    }
}
