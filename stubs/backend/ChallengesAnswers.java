// Stand-in for the challenge part of the app's backend (see BackendServer): it knows the challenges
// that the app's catalogue names (src/main/assets/data/challenges.json, with the "goal" of each:
// training days in the challenge's period) and counts each user's progress from the results the
// user sent (coach results, completed tests).
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChallengesAnswers {
    public final BackendServer server;
    /** The catalogue's entries, in its order. */
    public final List<Map<String, Object>> challenges;
    /** The progress that RequestChallenges2 last told each account of, by challenge identifier. */
    public final Map<BackendServer.Account, Map<String, Double>> told = new HashMap<>();

    public ChallengesAnswers(BackendServer server) throws IOException {
        this.server = server;
        challenges = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "src", "main", "assets", "data", "challenges.json")), StandardCharsets.UTF_8), List.class);
    }

    /** Each challenge with its participants (users with a training day in it), completions and the user's progress. */
    public Object RequestChallenges2(BackendServer.Call call) {
        BackendServer.Account account = server.signedIn(call);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> challenge : challenges) {
            int goal = ((Number) challenge.get("goal")).intValue();
            int users = 0, completed = 0;
            for (BackendServer.Account each : server.accounts.values()) {
                int days = days(each, challenge);
                users += days > 0 ? 1 : 0;
                completed += days >= goal ? 1 : 0;
            }
            int days = days(account, challenge);
            Map<String, Object> entry = BackendServer.response("ResponseChallenge2");
            entry.put("Identifier", challenge.get("identifier"));
            entry.put("CountUsers", users);
            entry.put("CountCompleted", completed);
            entry.put("ProgressText", days + " of " + goal + " days");
            entry.put("ProgressValue", Math.min(1.0, days / (double) goal));
            list.add(entry);
        }
        told.put(account, progress(account));
        Map<String, Object> answer = BackendServer.response("ResponseChallenges2");
        answer.put("Challenges", list);
        return answer;
    }

    /** Sets IsChallengeChanged on an answer to a user whose progress differs from what RequestChallenges2 last told. */
    public void answered(BackendServer.Call call, Map<String, Object> answer) {
        if (call.account != null && !progress(call.account).equals(told.getOrDefault(call.account, progress(null)))) {
            answer.put("IsChallengeChanged", true);
        }
    }

    /** The user's progress in each challenge, 0 to 1 (all 0 without a user). */
    public Map<String, Double> progress(BackendServer.Account account) {
        Map<String, Double> progress = new HashMap<>();
        for (Map<String, Object> challenge : challenges) {
            progress.put((String) challenge.get("identifier"), account == null ? 0.0 : Math.min(1.0, days(account, challenge) / ((Number) challenge.get("goal")).doubleValue()));
        }
        return progress;
    }

    /** The days (UTC) between startsOn and endsOn on which the user sent a coach result or completed a test (state 2). */
    public static int days(BackendServer.Account account, Map<String, Object> challenge) {
        return days(account, challenge, Double.MAX_VALUE);
    }

    /** Those days, of the results up to until (seconds). */
    public static int days(BackendServer.Account account, Map<String, Object> challenge, double until) {
        double from = ((Number) challenge.get("startsOn")).doubleValue(), to = ((Number) challenge.get("endsOn")).doubleValue();
        Set<LocalDate> days = new HashSet<>();
        for (Map<String, Object> result : results(account)) {
            if (result.get("CreatedOn") instanceof Number) {
                double on = ((Number) result.get("CreatedOn")).doubleValue();
                if (on >= from && on < to && on <= until) {
                    days.add(LocalDate.ofInstant(Instant.ofEpochSecond((long) on), ZoneOffset.UTC));
                }
            }
        }
        return days.size();
    }

    /** When the user's days in the challenge reached its goal (the result's CreatedOn), or null. */
    public static Double completedOn(BackendServer.Account account, Map<String, Object> challenge) {
        Double completed = null;
        for (Map<String, Object> result : results(account)) {
            if (result.get("CreatedOn") instanceof Number) {
                double on = ((Number) result.get("CreatedOn")).doubleValue();
                if ((completed == null || on < completed) && days(account, challenge, on) >= ((Number) challenge.get("goal")).intValue()) {
                    completed = on;
                }
            }
        }
        return completed;
    }

    /** The user's coach results and completed tests (state 2). */
    public static List<Map<String, Object>> results(BackendServer.Account account) {
        List<Map<String, Object>> results = new ArrayList<>(account.coachResults);
        for (Map<String, Object> test : account.tests) {
            if (test.get("State") instanceof Number && ((Number) test.get("State")).intValue() == 2) {
                results.add(test);
            }
        }
        return results;
    }
}
