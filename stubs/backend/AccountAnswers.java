// Stand-in for the backend's account service (see BackendServer): sign-in by password, by a code
// sent by mail (workflow 5) and by the Google sign-in stand-in (workflow 4), registration and its
// confirmation, the profile, the photo, mail and password changes, account deletion and the
// progress reset. Mail is not sent: each code goes to the mailbox below, where a test reads it as
// the user reads the mail.
package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Call;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AccountAnswers {
    public final BackendServer server;
    /** The last code sent to each mail address (lower case). */
    public final Map<String, String> mailbox = new LinkedHashMap<>();
    /** The Google account id that each token's last workflow 4 authentication brought. */
    public final Map<String, String> google = new LinkedHashMap<>();
    /** Reasons given by deleted accounts, with their mail. */
    public final List<Map<String, Object>> deleted = new ArrayList<>();

    public AccountAnswers(BackendServer server) {
        this.server = server;
    }

    /** A new six-digit code, put in the mailbox of the address. */
    public String send(String mail) {
        String code = String.format("%06d", server.random.nextInt(1000000));
        mailbox.put(mail.toLowerCase(), code);
        return code;
    }

    public Account byMail(String mail) {
        for (Account account : server.accounts.values()) {
            if (account.mail.equalsIgnoreCase(mail)) {
                return account;
            }
        }
        return null;
    }

    /** Whether code is the one last sent to the address; a used code is gone. */
    public boolean take(String mail, Object code) {
        if (code == null || !code.equals(mailbox.get(mail.toLowerCase()))) {
            return false;
        }
        mailbox.remove(mail.toLowerCase());
        return true;
    }

    public static boolean isMail(Object mail) {
        return mail instanceof String && ((String) mail).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * The account of the sent mail: its token as Identifier, none for an unknown mail; status 7
     * for no mail address. Workflow 5 mails a sign-in code; workflow 4 keeps the Google id.
     */
    public Object RequestAuthenticate(Call call) {
        Object mail = call.get("Mail");
        if (!isMail(mail)) {
            return BackendServer.status(7, "\"" + mail + "\" is no e-mail address.");
        }
        Account account = byMail((String) mail);
        int workflow = ((Number) call.values.getOrDefault("Workflow", 1)).intValue();
        if (workflow == 5) {
            String code = send((String) mail);
            if (account != null) {
                account.code = code;
            }
        }
        if (workflow == 4 && account != null) {
            google.put(account.token, String.valueOf(call.get("AppleUserIdentifier")));
        }
        Map<String, Object> answer = BackendServer.response("ResponseAuthenticate");
        if (account != null) {
            answer.put("Identifier", account.token);
        }
        return answer;
    }

    /**
     * A new account for Mail: with a Password (workflow 1; unconfirmed, a code is mailed to
     * confirm it), with the code mailed for workflow 5, or with the Google id (workflow 4); the
     * last two are confirmed at once.
     */
    public Object RequestRegister(Call call) {
        String mail = (String) call.get("Mail");
        String password = (String) call.get("Password");
        int workflow = ((Number) call.values.getOrDefault("Workflow", 1)).intValue();
        if (!isMail(mail)) {
            return BackendServer.status(5, "\"" + mail + "\" is no e-mail address.");
        }
        if (byMail(mail) != null) {
            return BackendServer.status(5, mail + " has an account already.");
        }
        if (workflow == 5 && !take(mail, call.get("Code"))) {
            return BackendServer.status(3, "The code " + call.get("Code") + " is wrong.");
        }
        if (workflow == 4 && call.get("AppleUserIdentifier") == null) {
            return BackendServer.status(3, "The sign-in sent no account.");
        }
        if (workflow == 1 && (password == null || password.isEmpty())) {
            return BackendServer.status(5, "The password is empty.");
        }
        Account account = new Account();
        account.id = ++server.lastId;
        account.token = UUID.randomUUID().toString();
        account.mail = mail;
        account.password = password;
        if (workflow == 1) {
            account.code = send(mail);
        } else {
            account.confirmed = true;
        }
        if (workflow == 4) {
            google.put(account.token, (String) call.get("AppleUserIdentifier"));
        }
        server.accounts.put(account.token, account);
        return server.user(account);
    }

    /**
     * Signs in the account of UserIdentifier: with its Password (workflow 1), the code mailed
     * (workflow 5, which also confirms the mail) or after a Google authentication (workflow 4).
     */
    public Object RequestLogin(Call call) {
        Account account = call.account;
        int workflow = ((Number) call.values.getOrDefault("Workflow", 1)).intValue();
        if (account == null) {
            return BackendServer.status(3, "Mail or password is wrong.");
        }
        if (workflow == 5) {
            if (!take(account.mail, call.get("Code"))) {
                return BackendServer.status(3, "The code " + call.get("Code") + " is wrong.");
            }
            account.code = null;
            account.confirmed = true;
        } else if (workflow == 4) {
            if (!google.containsKey(account.token)) {
                return BackendServer.status(3, "The Google sign-in did not name this account.");
            }
        } else if (account.password == null || !account.password.equals(call.get("Password"))) {
            return BackendServer.status(3, "Mail or password is wrong.");
        }
        return server.user(account);
    }

    /** Confirms the account with the code sent to its mail; Again sends a new code. */
    public Object RequestConfirm(Call call) {
        Account account = server.signedIn(call);
        if (Boolean.TRUE.equals(call.get("Again"))) {
            account.code = send(account.mail);
        } else if (account.code == null || !take(account.mail, call.get("Code"))) {
            return BackendServer.status(8, "The code " + call.get("Code") + " is wrong.");
        } else {
            account.confirmed = true;
            account.code = null;
        }
        return BackendServer.response("ResponseBase");
    }

    public Object RequestUser(Call call) {
        return server.user(server.signedIn(call));
    }

    /**
     * Stores the sent User (name, gender, units, body, birthday, sports, fitness, photo) as the
     * profile; status 4 for a name that another account has.
     */
    public Object RequestUserUpdate(Call call) {
        Account account = server.signedIn(call);
        Map<String, Object> user = new LinkedHashMap<>((Map<String, Object>) call.get("User"));
        user.remove("ClassIdentifier");
        Object name = user.get("Name");
        for (Account other : server.accounts.values()) {
            if (other != account && name != null && String.valueOf(name).trim().equalsIgnoreCase(String.valueOf(other.user.get("Name")).trim())) {
                return BackendServer.status(4, "The name " + name + " is taken.");
            }
        }
        account.user.putAll(user);
        return server.user(account);
    }

    /** The uploaded photo becomes the profile's PhotoId; the answer lists the stored file. */
    public Object RequestUserPhotoSave(Call call) {
        Account account = server.signedIn(call);
        if (call.upload == null) {
            return BackendServer.status(1, "The photo is missing.");
        }
        BackendServer.StoredFile file = server.store(call.upload);
        account.user.put("PhotoId", file.id);
        Map<String, Object> answer = BackendServer.response("ResponseFiles");
        answer.put("Files", new ArrayList<>(List.of(server.describe(file))));
        return answer;
    }

    public Object RequestUserPhotoDelete(Call call) {
        Account account = server.signedIn(call);
        Object photo = account.user.remove("PhotoId");
        if (photo != null) {
            server.files.remove(((Number) photo).intValue());
        }
        return BackendServer.response("ResponseBase");
    }

    /** Mails a code to reset the password of the account. */
    public Object RequestPasswordLost(Call call) {
        Account account = server.signedIn(call);
        account.code = send(account.mail);
        return BackendServer.response("ResponseBase");
    }

    /** The new Password for the mailed Code; status 3 for a wrong code. */
    public Object RequestPasswordReset(Call call) {
        Account account = server.signedIn(call);
        if (!take(account.mail, call.get("Code"))) {
            return BackendServer.status(3, "The code " + call.get("Code") + " is wrong.");
        }
        account.code = null;
        account.password = (String) call.get("Password");
        return BackendServer.response("ResponseBase");
    }

    /**
     * Changes the mail to Mail after the account's Password: without a Code it mails one to the
     * new address, with the code it takes the address. Status 5 for a wrong password or an
     * address in use, 8 for a wrong code.
     */
    public Object RequestMail(Call call) {
        Account account = server.signedIn(call);
        String mail = (String) call.get("Mail");
        if (account.password == null || !account.password.equals(call.get("Password"))) {
            return BackendServer.status(5, "The password is wrong.");
        }
        if (!isMail(mail)) {
            return BackendServer.status(5, "\"" + mail + "\" is no e-mail address.");
        }
        if (byMail(mail) != null) {
            return BackendServer.status(5, mail + " has an account already.");
        }
        if (call.get("Code") == null) {
            send(mail);
        } else if (!take(mail, call.get("Code"))) {
            return BackendServer.status(8, "The code " + call.get("Code") + " is wrong.");
        } else {
            account.mail = mail;
        }
        return BackendServer.response("ResponseBase");
    }

    /** PasswordNew after the current Password; status 6 for a wrong one, 3 for the same again. */
    public Object RequestPassword(Call call) {
        Account account = server.signedIn(call);
        if (account.password == null || !account.password.equals(call.get("Password"))) {
            return BackendServer.status(6, "The password is wrong.");
        }
        if (account.password.equals(call.get("PasswordNew"))) {
            return BackendServer.status(3, "The new password is the current one.");
        }
        account.password = (String) call.get("PasswordNew");
        return BackendServer.response("ResponseBase");
    }

    /** Deletes the account with all it stored; the Reason is kept. */
    public Object RequestAccountDelete(Call call) {
        Account account = server.signedIn(call);
        server.accounts.remove(account.token);
        google.remove(account.token);
        Map<String, Object> reason = new LinkedHashMap<>();
        reason.put("Mail", account.mail);
        reason.put("Reason", call.get("Reason"));
        deleted.add(reason);
        return BackendServer.response("ResponseBase");
    }

    /**
     * TypeId 2 resets all progress: the tests, coach and challenge results and the fitness
     * level of the profile. TypeId 1 drops the results of the test TestId.
     */
    public Object RequestReset(Call call) {
        Account account = server.signedIn(call);
        int type = call.get("TypeId") instanceof Number ? ((Number) call.get("TypeId")).intValue() : 0;
        if (type == 2) {
            account.tests.clear();
            account.coachResults.clear();
            account.challengeResults.clear();
            account.user.remove("SelectedFitnessId");
        } else if (type == 1 && call.get("TestId") instanceof Number) {
            int test = ((Number) call.get("TestId")).intValue();
            account.tests.removeIf(each -> each.get("TestId") instanceof Number && ((Number) each.get("TestId")).intValue() == test);
        } else {
            return BackendServer.status(1, "No reset of type " + call.get("TypeId") + ".");
        }
        return BackendServer.response("ResponseBase");
    }
}
