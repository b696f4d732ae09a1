// Stand-in answers of the backend's coach (part of the stand-in server, see BackendServer): the
// plan of each account, built by a plain rule of this server from the wizard answers the app sent
// and the exercise catalogue the app ships (its tests and coach data), the training states,
// results and ratings the app sends, and the subscription's end from the purchases stored for
// the account.
package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CoachAnswers {
    /** Weeks of a plan, a setting of this server. */
    public int weeks = 4;
    /** Exercises of one training, and the rest after each (ms). */
    public static final int EXERCISES = 3;
    public static final int REST = 15000;

    public final BackendServer server;
    /** Each account's plan: the Coach values of the app's answers and the week built from them. */
    public final Map<Account, Map<String, Object>> plans = new HashMap<>();
    /** Training states (TrainingId, CreatedOn, State) and ratings sent by each account. */
    public final Map<Account, Map<Integer, Map<String, Object>>> states = new HashMap<>();
    public final Map<Account, List<Map<String, Object>>> ratings = new HashMap<>();
    public int lastId;

    public CoachAnswers(BackendServer server) {
        this.server = server;
    }

    /** The plan, its training states, results and bests, and the subscription's end. */
    public Object RequestCoach(Call call) {
        Account account = server.signedIn(call);
        Map<String, Object> answer = BackendServer.response("ResponseCoach");
        answer.put("ExpiresOn", expiresOn(account));
        Map<String, Object> plan = plans.get(account);
        if (plan != null) {
            answer.putAll(plan);
            answer.put("TrainingsStates", trainingsStates(account, plan));
            answer.put("Results", results(account, plan));
            answer.put("ResultsBests", bests(account));
        }
        return answer;
    }

    /**
     * A new plan (CreateCoach), a new current week (CreateWeekNew) or the next week
     * (CreateWeekNext) from the sent Coach; needs a running subscription. The plan leaves out
     * exercises that need an item (equipment) not chosen or have a restriction. A Probe whose
     * focus no exercise is left for gets the conflicts instead.
     */
    public Object RequestCoachCreate(Call call) {
        Account account = server.signedIn(call);
        Double expires = expiresOn(account);
        if (expires == null || expires * 1000 < System.currentTimeMillis()) {
            return BackendServer.status(1, "The coach needs a running subscription.");
        }
        Map<String, Object> coach = (Map<String, Object>) call.get("Coach");
        Map<String, Object> plan = plans.get(account);
        boolean create = Boolean.TRUE.equals(call.get("CreateCoach")) || plan == null;
        Map<String, Object> next = create ? new LinkedHashMap<>() : new LinkedHashMap<>(plan);
        for (String key : new String[] {"Goal", "Focus", "Frequency", "Items", "Restrictions"}) {
            if (coach != null && coach.get(key) != null) {
                next.put(key, coach.get(key));
            }
        }
        if (next.get("Goal") == null || next.get("Frequency") == null) {
            return BackendServer.status(1, "The plan needs a goal and a frequency.");
        }
        Map<String, Object> catalogue = catalogue("tests");
        List<Double> items = numbers(next.get("Items"));
        List<Double> restrictions = numbers(next.get("Restrictions"));
        List<Map<String, Object>> exercises = (List<Map<String, Object>>) catalogue.get("exercises");
        // The exercises the account excluded stay out, but for those the wizard takes back.
        Set<Integer> excluded = new LinkedHashSet<>();
        for (Object area : server.areas) {
            if (area instanceof TestsAnswers) {
                excluded.addAll(((TestsAnswers) area).blacklists.getOrDefault(account, Set.of()));
            }
        }
        for (Double taken : numbers(call.get("ExercisesWhitelisted"))) {
            excluded.remove(taken.intValue());
        }
        List<Map<String, Object>> allowed = new ArrayList<>();
        for (Map<String, Object> exercise : exercises) {
            if (restricting(exercise, restrictions).isEmpty() && lacking(exercise, items, catalogue).isEmpty() && !excluded.contains(((Number) exercise.get("id")).intValue())) {
                allowed.add(exercise);
            }
        }
        if (Boolean.TRUE.equals(call.get("Probe"))) {
            // A conflict: no allowed exercise trains the chosen focus (any exercise without one).
            // The items not chosen and the restrictions that leave its exercises out resolve it.
            String focus = focus(next);
            Set<Double> conflictedItems = new LinkedHashSet<>(), conflictedRestrictions = new LinkedHashSet<>();
            boolean trained = false;
            for (Map<String, Object> exercise : exercises) {
                if ((focus == null || focus.equals(exercise.get("group"))) && !excluded.contains(((Number) exercise.get("id")).intValue())) {
                    trained |= allowed.contains(exercise);
                    conflictedItems.addAll(lacking(exercise, items, catalogue));
                    conflictedRestrictions.addAll(restricting(exercise, restrictions));
                }
            }
            if (!trained && !(conflictedItems.isEmpty() && conflictedRestrictions.isEmpty())) {
                Map<String, Object> answer = BackendServer.response("ResponseCoachCreate");
                answer.put("ConflictedItems", new ArrayList<>(conflictedItems));
                answer.put("ConflictedRestrictions", new ArrayList<>(conflictedRestrictions));
                return answer;
            }
        }
        if (allowed.isEmpty()) {
            return BackendServer.status(1, "No exercise fits the restrictions.");
        }
        if (create) {
            next.put("Id", ++lastId);
            next.put("CreatedOn", System.currentTimeMillis() / 1000.0);
            next.put("WeekNumber", 1);
            next.put("WeekNumberMax", weeks);
            states.remove(account);
        } else if (Boolean.TRUE.equals(call.get("CreateWeekNext"))) {
            next.put("WeekNumber", Math.min(((Number) plan.get("WeekNumberMax")).intValue(), ((Number) plan.get("WeekNumber")).intValue() + 1));
            states.remove(account);
        }
        next.put("WeekId", ++lastId);
        next.put("Trainings", week(next, allowed, catalogue));
        plans.put(account, next);
        return RequestCoach(call);
    }

    /** Stores the sent training states and results; the answer confirms them. */
    public Object RequestCoachResults(Call call) {
        Account account = server.signedIn(call);
        Map<String, Object> plan = plans.get(account);
        if (call.get("States") != null) {
            for (Map<String, Object> state : (List<Map<String, Object>>) call.get("States")) {
                Map<String, Object> stored = new LinkedHashMap<>(state);
                stored.remove("ClassIdentifier");
                stored.put("ClassIdentifier", "ResponseCoachTrainingState");
                states.computeIfAbsent(account, key -> new LinkedHashMap<>()).put(((Number) state.get("TrainingId")).intValue(), stored);
            }
        }
        if (call.get("Results") != null) {
            for (Map<String, Object> result : (List<Map<String, Object>>) call.get("Results")) {
                Map<String, Object> stored = new LinkedHashMap<>(result);
                stored.put("ClassIdentifier", "ResponseCoachResult");
                Map<String, Object> training = plan != null ? training(plan, result.get("TrainingId")) : null;
                stored.put("TrainingModule", training != null ? training.get("Module") : result.get("TrainingModule"));
                // The week and day the training belongs to, which the statistics count days by.
                stored.put("TrainingDay", training != null ? plan.get("WeekId") + "/" + training.get("Day") : null);
                account.coachResults.add(stored);
            }
        }
        return BackendServer.response("ResponseBase");
    }

    /** Stores the sent ratings of trainings (Overall, Exhausting, Text). */
    public Object RequestCoachRatings(Call call) {
        Account account = server.signedIn(call);
        if (call.get("Ratings") != null) {
            for (Map<String, Object> rating : (List<Map<String, Object>>) call.get("Ratings")) {
                ratings.computeIfAbsent(account, key -> new ArrayList<>()).add(new LinkedHashMap<>(rating));
            }
        }
        return BackendServer.response("ResponseBase");
    }

    // --- the plan ---

    /**
     * One training a day for Frequency days (the frequency id counts the days, at least one); day d
     * trains module d of the coach modules in turn with the allowed exercises, those of the chosen
     * focus first, rotated by the day; the week number adds two repeats a week.
     */
    public List<Map<String, Object>> week(Map<String, Object> plan, List<Map<String, Object>> allowed, Map<String, Object> tests) {
        List<Map<String, Object>> modules = (List<Map<String, Object>>) catalogue("coach").get("modules");
        String focus = focus(plan);
        List<Map<String, Object>> ordered = new ArrayList<>();
        for (Map<String, Object> exercise : allowed) {
            if (exercise.get("group") != null && exercise.get("group").equals(focus)) {
                ordered.add(exercise);
            }
        }
        for (Map<String, Object> exercise : allowed) {
            if (!ordered.contains(exercise)) {
                ordered.add(exercise);
            }
        }
        int days = Math.max(1, ((Number) plan.get("Frequency")).intValue());
        int week = ((Number) plan.get("WeekNumber")).intValue();
        List<Map<String, Object>> trainings = new ArrayList<>();
        for (int day = 1; day <= days; day++) {
            Map<String, Object> training = BackendServer.response("ResponseCoachTraining");
            training.put("Id", ++lastId);
            training.put("Day", day);
            training.put("Module", ((Number) modules.get((day - 1) % modules.size()).get("id")).intValue());
            List<Map<String, Object>> exercises = new ArrayList<>();
            Set<Integer> emphases = new LinkedHashSet<>();
            int duration = 0;
            for (int i = 0; i < Math.min(EXERCISES, ordered.size()); i++) {
                Map<String, Object> source = ordered.get((day - 1 + i) % ordered.size());
                Map<String, Object> test = testExercise(tests, ((Number) source.get("id")).intValue());
                Map<String, Object> exercise = BackendServer.response("ResponseCoachExercise");
                exercise.put("Id", ++lastId);
                exercise.put("ExerciseId", ((Number) source.get("id")).intValue());
                List<Double> sourceEmphases = numbers(source.get("emphases"));
                if (!sourceEmphases.isEmpty()) {
                    exercise.put("Emphasis", sourceEmphases.get(0).intValue());
                    emphases.add(sourceEmphases.get(0).intValue());
                }
                exercise.put("Repeats", (test != null ? ((Number) test.get("repetition")).intValue() : 10) + 2 * (week - 1));
                int time = test != null && test.get("duration") != null ? ((Number) test.get("duration")).intValue() : 30000;
                exercise.put("Duration", time);
                exercise.put("Rest", REST);
                duration += time + REST;
                exercises.add(exercise);
            }
            training.put("Duration", duration);
            training.put("Emphases", new ArrayList<>(emphases));
            training.put("Exercises", exercises);
            trainings.add(training);
        }
        return trainings;
    }

    /** The sent restrictions (the ones the user left out) among the exercise's properties. */
    public static List<Double> restricting(Map<String, Object> exercise, List<Double> restrictions) {
        List<Double> hit = new ArrayList<>(numbers(exercise.get("properties")));
        hit.retainAll(restrictions);
        return hit;
    }

    /** The items (equipment: the catalogue's properties of type 2) that the exercise needs and that were not chosen. */
    public static List<Double> lacking(Map<String, Object> exercise, List<Double> items, Map<String, Object> tests) {
        List<Double> lacking = new ArrayList<>();
        for (Map<String, Object> property : (List<Map<String, Object>>) tests.get("properties")) {
            double id = ((Number) property.get("id")).doubleValue();
            if (Double.valueOf(2).equals(property.get("typeId")) && numbers(exercise.get("properties")).contains(id) && !items.contains(id)) {
                lacking.add(id);
            }
        }
        return lacking;
    }

    /** The title of the plan's focus (the exercises' group), or null for a focus the catalogue doesn't name. */
    public static String focus(Map<String, Object> plan) {
        String focus = null;
        for (Map<String, Object> each : (List<Map<String, Object>>) catalogue("coach").get("foci")) {
            if (((Number) each.get("id")).intValue() == ((Number) plan.getOrDefault("Focus", 0)).intValue()) {
                focus = (String) each.get("title");
            }
        }
        return focus;
    }

    /** The catalogue's test exercise that first names the exercise, or null. */
    public static Map<String, Object> testExercise(Map<String, Object> tests, int exerciseId) {
        for (Map<String, Object> component : (List<Map<String, Object>>) tests.get("components")) {
            for (Map<String, Object> test : (List<Map<String, Object>>) component.get("tests")) {
                for (Map<String, Object> exercise : (List<Map<String, Object>>) test.get("exercises")) {
                    if (((Number) exercise.get("exerciseId")).intValue() == exerciseId) {
                        return exercise;
                    }
                }
            }
        }
        return null;
    }

    public static Map<String, Object> training(Map<String, Object> plan, Object trainingId) {
        for (Map<String, Object> training : (List<Map<String, Object>>) plan.get("Trainings")) {
            if (trainingId != null && ((Number) training.get("Id")).intValue() == ((Number) trainingId).intValue()) {
                return training;
            }
        }
        return null;
    }

    /**
     * The states the app sent for the plan's trainings; a training with results and no sent state
     * counts as done (2) since its last result.
     */
    public List<Map<String, Object>> trainingsStates(Account account, Map<String, Object> plan) {
        Map<Integer, Map<String, Object>> sent = states.getOrDefault(account, new HashMap<>());
        Map<Integer, Map<String, Object>> all = new LinkedHashMap<>(sent);
        for (Map<String, Object> result : results(account, plan)) {
            int trainingId = ((Number) result.get("TrainingId")).intValue();
            if (!sent.containsKey(trainingId)) {
                Map<String, Object> done = BackendServer.response("ResponseCoachTrainingState");
                done.put("TrainingId", trainingId);
                done.put("CreatedOn", result.get("CreatedOn"));
                done.put("State", 2);
                all.put(trainingId, done);
            }
        }
        return new ArrayList<>(all.values());
    }

    /** The account's results of the plan's current trainings. */
    public static List<Map<String, Object>> results(Account account, Map<String, Object> plan) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> result : account.coachResults) {
            if (training(plan, result.get("TrainingId")) != null) {
                results.add(result);
            }
        }
        return results;
    }

    /** The highest value of each module and exercise among all the account's results. */
    public static List<Map<String, Object>> bests(Account account) {
        Map<String, Map<String, Object>> bests = new LinkedHashMap<>();
        for (Map<String, Object> result : account.coachResults) {
            if (result.get("Value") == null) {
                continue;
            }
            String key = result.get("TrainingModule") + "/" + result.get("ExerciseId");
            Map<String, Object> best = bests.get(key);
            if (best == null || ((Number) best.get("Value")).doubleValue() < ((Number) result.get("Value")).doubleValue()) {
                bests.put(key, result);
            }
        }
        return new ArrayList<>(bests.values());
    }

    /**
     * The end (epoch seconds) of the account's latest purchase as the store answers stored it
     * (its ExpiresOn), or null without one.
     */
    public static Double expiresOn(Account account) {
        Double end = null;
        for (Map<String, Object> purchase : account.purchases) {
            Object expires = purchase.get("ExpiresOn");
            if (expires instanceof Number && (end == null || ((Number) expires).doubleValue() > end)) {
                end = ((Number) expires).doubleValue();
            }
        }
        return end;
    }

    /** The app's data file of that name (src/main/assets/data), as the app reads it. */
    public static Map<String, Object> catalogue(String name) {
        Path path = Paths.get(System.getProperty("user.dir"), "src", "main", "assets", "data", name + ".json");
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(path), StandardCharsets.UTF_8), Map.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static List<Double> numbers(Object list) {
        List<Double> numbers = new ArrayList<>();
        if (list instanceof List) {
            for (Object each : (List) list) {
                numbers.add(((Number) each).doubleValue());
            }
        }
        return numbers;
    }
}
