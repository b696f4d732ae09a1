// Stand-in for the backend's settings, surveys and statistics service (see BackendServer): the
// settings each account synced, the survey answers it sent and its statistics, summed from the
// coach results that it sent.
package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SettingsAnswers {
    public final BackendServer server;
    /** Surveys the operator has published: RequestSurveys lists them as Visible. */
    public final Set<String> publishedSurveys = new LinkedHashSet<>();
    /** The survey answers each account sent, by account id, in the order they came. */
    public final Map<Integer, List<Map<String, Object>>> surveyResults = new LinkedHashMap<>();

    public SettingsAnswers(BackendServer server) {
        this.server = server;
    }

    /**
     * Stores the sent Settings in the account (a null value deletes the key and is kept as null,
     * so that other devices learn of it) and answers with all the account's settings: values
     * under Settings, deleted keys under SettingsNullified.
     */
    public Object RequestSettings(Call call) {
        Account account = server.signedIn(call);
        Object sent = call.get("Settings");
        if (sent instanceof Map) {
            account.settings.putAll((Map<String, Object>) sent);
        }
        Map<String, Object> values = new LinkedHashMap<>();
        List<Object> nullified = new ArrayList<>();
        for (Map.Entry<String, Object> entry : account.settings.entrySet()) {
            if (entry.getValue() == null) {
                nullified.add(entry.getKey());
            } else {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        Map<String, Object> answer = BackendServer.response("ResponseSettings");
        answer.put("Settings", values);
        answer.put("SettingsNullified", nullified);
        return answer;
    }

    /** The published surveys. */
    public Object RequestSurveys(Call call) {
        server.signedIn(call);
        Map<String, Object> answer = BackendServer.response("ResponseSurveys");
        answer.put("Visible", new ArrayList<>(publishedSurveys));
        return answer;
    }

    /** Keeps one answer (Identifier, SurveyIdentifier, CreatedOn, ActionId, Text); an answer sent again is kept once. */
    public Object RequestSurveysResult(Call call) {
        Account account = server.signedIn(call);
        if (call.get("SurveyIdentifier") == null || call.get("ActionId") == null) {
            return BackendServer.status(1, "The answer needs SurveyIdentifier and ActionId.");
        }
        List<Map<String, Object>> results = new ArrayList<>(surveyResults.getOrDefault(account.id, List.of()));
        results.removeIf(result -> result.get("Identifier") != null && result.get("Identifier").equals(call.get("Identifier")));
        Map<String, Object> result = new LinkedHashMap<>();
        for (String key : new String[] {"Identifier", "SurveyIdentifier", "CreatedOn", "ActionId", "Text"}) {
            result.put(key, call.get(key));
        }
        results.add(result);
        surveyResults.put(account.id, results);
        return BackendServer.response("ResponseBase");
    }

    /**
     * The sums over the coach results the account sent (as CoachAnswers stored them) of the
     * asked period: TypeId 1 all, 2 the coach CoachId (results since the plan began), 3 the
     * week WeekId, 4 its day Day (the plan's current week is the one known). Trainings count by
     * TrainingId; a day when all its trainings have results; weeks the plan's passed weeks and
     * the current one when all its trainings have results; coaches one when its last week is
     * done. Duration sums each training's start-to-end time (s), Energy is 5 MET at the
     * profile's Weight (kg) over that time, Repetitions sums the counted values and, for a
     * repetition exercise finished without a count, its planned repeats, Hold the planned time of
     * exercises held for a time (no repeats) finished without a count (s), and the weightings are
     * the percentages of results per emphasis of the exercise (1 upper body, 2 core, 3 legs).
     */
    public Object RequestStatistics(Call call) {
        Account account = server.signedIn(call);
        Map<String, Object> plan = null;
        for (Object area : server.areas) {
            if (area instanceof CoachAnswers) {
                plan = ((CoachAnswers) area).plans.get(account);
            }
        }
        int type = call.get("TypeId") instanceof Number ? ((Number) call.get("TypeId")).intValue() : 1;
        boolean current = plan != null && type == 2 ? same(plan.get("Id"), call.get("CoachId"))
                : plan != null && type >= 3 && same(plan.get("WeekId"), call.get("WeekId"));
        if (type >= 2 && !current) {
            // A coach or week the server does not know (any more): nothing to sum.
            return BackendServer.response("ResponseStatistics");
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> result : account.coachResults) {
            Map<String, Object> training = plan != null ? CoachAnswers.training(plan, result.get("TrainingId")) : null;
            if (type == 1 || (type == 2 && number(result.get("CreatedOn")) >= number(plan.get("CreatedOn")))
                    || (type == 3 && training != null) || (type == 4 && training != null && same(training.get("Day"), call.get("Day")))) {
                results.add(result);
            }
        }
        Map<Integer, List<Double>> emphases = new HashMap<>();
        for (Map<String, Object> exercise : (List<Map<String, Object>>) CoachAnswers.catalogue("tests").get("exercises")) {
            emphases.put(((Number) exercise.get("id")).intValue(), CoachAnswers.numbers(exercise.get("emphases")));
        }
        Map<Integer, Double> durations = new LinkedHashMap<>();
        double repetitions = 0, hold = 0;
        int[] weighting = new int[4];
        for (Map<String, Object> result : results) {
            int trainingId = ((Number) result.get("TrainingId")).intValue();
            if (result.get("TrainingStartedOn") instanceof Number && result.get("TrainingEndedOn") instanceof Number) {
                durations.put(trainingId, number(result.get("TrainingEndedOn")) - number(result.get("TrainingStartedOn")));
            } else {
                durations.putIfAbsent(trainingId, 0.0);
            }
            if (result.get("Value") instanceof Number) {
                repetitions += number(result.get("Value"));
            } else if (plan != null && CoachAnswers.training(plan, trainingId) != null) {
                for (Map<String, Object> exercise : (List<Map<String, Object>>) CoachAnswers.training(plan, trainingId).get("Exercises")) {
                    if (same(exercise.get("ExerciseId"), result.get("ExerciseId"))) {
                        if (exercise.get("Repeats") != null) {
                            repetitions += number(exercise.get("Repeats"));
                        } else {
                            hold += number(exercise.get("Duration")) / 1000;
                        }
                        break;
                    }
                }
            }
            for (Double emphasis : emphases.getOrDefault(((Number) result.get("ExerciseId")).intValue(), List.of())) {
                if (emphasis >= 1 && emphasis <= 3) {
                    weighting[emphasis.intValue()]++;
                    weighting[0]++;
                }
            }
        }
        double duration = 0;
        for (double each : durations.values()) {
            duration += each;
        }
        Map<Object, Boolean> dayDone = new LinkedHashMap<>();
        boolean weekDone = plan != null;
        if (plan != null) {
            List<Map<String, Object>> planResults = CoachAnswers.results(account, plan);
            for (Map<String, Object> training : (List<Map<String, Object>>) plan.get("Trainings")) {
                boolean done = durations.containsKey(((Number) training.get("Id")).intValue());
                dayDone.merge(number(training.get("Day")), done, Boolean::logicalAnd);
                weekDone &= planResults.stream().anyMatch(result -> same(result.get("TrainingId"), training.get("Id")));
            }
        }
        // The whole account or coach counts the days of all its weeks that have a result; a week
        // or a day the days of the current week whose trainings are all done.
        int days = (int) (type <= 2 ? results.stream().map(result -> result.get("TrainingDay")).filter(day -> day != null).distinct().count()
                : dayDone.values().stream().filter(done -> done).count());
        int weeks = type > 2 || plan == null ? 0 : ((Number) plan.get("WeekNumber")).intValue() - 1 + (weekDone ? 1 : 0);
        Object weight = account.user.get("Weight");
        Map<String, Object> answer = BackendServer.response("ResponseStatistics");
        answer.put("CountCoachesCompleted", type == 1 && weekDone && same(plan.get("WeekNumber"), plan.get("WeekNumberMax")) ? 1 : 0);
        answer.put("CountWeeksCompleted", weeks);
        answer.put("CountDaysCompleted", days);
        answer.put("CountTrainingsCompleted", durations.size());
        answer.put("Duration", Math.round(duration));
        answer.put("Energy", weight instanceof Number ? Math.round(5 * number(weight) * duration / 3600) : null);
        answer.put("Repetitions", Math.round(repetitions));
        answer.put("Hold", Math.round(hold));
        for (int i = 1; i <= 3; i++) {
            answer.put(new String[] {null, "WeightingUpper", "WeightingCore", "WeightingLegs"}[i], weighting[0] == 0 ? 0 : Math.round(100.0 * weighting[i] / weighting[0]));
        }
        return answer;
    }

    public static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number && ((Number) a).doubleValue() == ((Number) b).doubleValue();
    }

    public static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
