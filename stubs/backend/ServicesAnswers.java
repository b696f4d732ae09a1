// Stand-in answers of the backend's services (part of the stand-in server, see BackendServer): the
// push and mail flags and the push token of each device, the pictures the app shares (stored and
// served back at their URL), the share links that new users came with, and the health records
// (HealthDatas) of the trainings that an account sent, handed once to a device that asks for them.
package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;
import backend.BackendServer.StoredFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ServicesAnswers {
    public final BackendServer server;
    /** The push token of each device (DeviceIdentifier to DeviceToken) as the app last sent it. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** The shared pictures: SourceId and the stored file, in the order they came. */
    public final List<Map<String, Object>> shares = new ArrayList<>();
    /** The share links (ShareIdentifier) that each account's user requests carried, in order. */
    public final Map<Account, List<String>> referrals = new HashMap<>();
    /** The identifiers of the health records already handed to each account. */
    public final Map<Account, Set<String>> healthSent = new HashMap<>();

    public ServicesAnswers(BackendServer server) {
        this.server = server;
    }

    /** The account's push and mail flags (off until the app sends them). */
    public Object RequestNotifications(Call call) {
        Account account = server.signedIn(call);
        Map<String, Object> answer = BackendServer.response("ResponseNotifications");
        for (String key : new String[] {"GetPushNews", "GetPushChallenges", "GetMailNews"}) {
            answer.put(key, Boolean.TRUE.equals(account.notifications.get(key)));
        }
        return answer;
    }

    /** Stores the sent Notifications: the flags in the account, the token under the device. */
    public Object RequestNotificationsUpdate(Call call) {
        Account account = server.signedIn(call);
        if (!(call.get("Notifications") instanceof Map)) {
            return BackendServer.status(1, "The notification settings are missing.");
        }
        Map<String, Object> sent = (Map<String, Object>) call.get("Notifications");
        for (String key : new String[] {"GetPushNews", "GetPushChallenges", "GetMailNews"}) {
            account.notifications.put(key, Boolean.TRUE.equals(sent.get(key)));
        }
        if (sent.get("DeviceIdentifier") != null) {
            tokens.put((String) sent.get("DeviceIdentifier"), (String) sent.get("DeviceToken"));
        }
        return BackendServer.response("ResponseBase");
    }

    /**
     * Keeps the share link that a user request carries (ShareIdentifier), and adds the account's
     * health records that no answer carried yet to the answer of a request that
     * asks for them (GetHealthData), when the app reads that answer as a ResponseBase (not the
     * answers to sign-in, sharing and statistics, nor a refusal).
     */
    public void answered(Call call, Map<String, Object> answer) {
        // A registration is a user request too: its account is the one it made.
        Account user = call.account != null ? call.account : server.accounts.get(answer.get("Identifier"));
        if (user != null && call.get("ShareIdentifier") != null) {
            referrals.computeIfAbsent(user, key -> new ArrayList<>()).add((String) call.get("ShareIdentifier"));
        }
        Object type = answer.get("ClassIdentifier");
        if (call.account == null || !Boolean.TRUE.equals(call.get("GetHealthData")) || type == null
                || List.of("ResponseAuthenticate", "ResponseShare", "ResponseStatistics").contains(type)) {
            return;
        }
        Set<String> sent = healthSent.computeIfAbsent(call.account, key -> new LinkedHashSet<>());
        List<Object> records = new ArrayList<>();
        for (Map<String, Object> record : healthDatas(call.account)) {
            if (sent.add((String) record.get("Identifier"))) {
                records.add(record);
            }
        }
        if (!records.isEmpty()) {
            answer.put("HealthDatas", records);
        }
    }

    /**
     * One record a training the account sent results of (TrainingId with its start and end, in
     * seconds): its duration and, with the profile's weight, the energy (5 kcal per kg and hour,
     * as the statistics count it).
     */
    public List<Map<String, Object>> healthDatas(Account account) {
        Map<String, Map<String, Object>> records = new LinkedHashMap<>();
        Object weight = account.user.get("Weight");
        for (Map<String, Object> result : account.coachResults) {
            if (!(result.get("TrainingStartedOn") instanceof Number) || !(result.get("TrainingEndedOn") instanceof Number)) {
                continue;
            }
            double started = ((Number) result.get("TrainingStartedOn")).doubleValue();
            double duration = ((Number) result.get("TrainingEndedOn")).doubleValue() - started;
            String identifier = account.id + "-" + result.get("TrainingId") + "-" + Math.round(started);
            Map<String, Object> record = BackendServer.response("HealthData");
            record.put("Identifier", identifier);
            record.put("CreatedOn", Math.round(started));
            record.put("Duration", Math.round(duration));
            if (weight instanceof Number) {
                record.put("Energy", Math.round(5 * ((Number) weight).doubleValue() * duration / 3600));
            }
            records.put(identifier, record);
        }
        return new ArrayList<>(records.values());
    }

    /** Stores the uploaded picture; the answer is the address it is served at. */
    public Object RequestShare(Call call) {
        server.signedIn(call);
        if (call.upload == null || call.upload.bytes.length == 0) {
            return BackendServer.status(1, "The picture is missing.");
        }
        StoredFile file = server.store(call.upload);
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("SourceId", call.get("SourceId"));
        share.put("File", file.id);
        shares.add(share);
        Map<String, Object> answer = BackendServer.response("ResponseShare");
        answer.put("Url", server.url + "/files/" + file.id);
        return answer;
    }
}
