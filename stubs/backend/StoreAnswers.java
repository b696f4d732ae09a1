// Part of the stand-in backend (see BackendServer): the store's request classes. A purchase that
// the app reports with its store token is recorded on the account (Account.purchases), its expiry
// computed from the product's duration in the catalog the app ships (data/products.json); the
// store itself can't be asked, so the token is taken as the app sends it, and a test purchase made
// without the store (IsTest) is refused. Voucher codes are known only when a test stores them in
// codes; a code names the account that referred the user and grants no purchase, so nothing but a
// store purchase passes the app's subscription check.
package backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreAnswers {
    public final BackendServer server;
    /** The app's product catalog: id, identifier, title, duration (months, none for a one-off) ... */
    public final List<Map<String, Object>> products;
    /** Voucher codes the server knows, with the id of the account that referred (null for none). */
    public final Map<String, Integer> codes = new HashMap<>();

    public StoreAnswers(BackendServer server) throws IOException {
        this.server = server;
        try (Reader reader = Files.newBufferedReader(Paths.get("src/main/assets/data/products.json"))) {
            products = server.gson.fromJson(reader, List.class);
        }
    }

    /** The purchases recorded on the signed-in account. */
    public Object RequestProducts(BackendServer.Call call) {
        return purchases(server.signedIn(call), "ResponseProducts");
    }

    /**
     * Records the store purchases (ProductIdentifier, Timestamp, Identifier = the store's token) of a
     * buy, restore or check; a token recorded before is kept once. Refuses a test purchase and a
     * product the catalog does not know.
     */
    public Object RequestProductsPurchase(BackendServer.Call call) {
        BackendServer.Account account = server.signedIn(call);
        if (Boolean.TRUE.equals(call.get("IsTest"))) {
            return BackendServer.status(1, "A purchase without the store is not accepted.");
        }
        List<Map<String, Object>> reported = (List<Map<String, Object>>) call.get("Purchases");
        if (reported == null || reported.isEmpty()) {
            return BackendServer.status(1, "No purchase was sent.");
        }
        for (Map<String, Object> purchase : reported) {
            Map<String, Object> product = product((String) purchase.get("ProductIdentifier"));
            Object token = purchase.get("Identifier");
            if (product == null || token == null || purchase.get("Timestamp") == null) {
                return BackendServer.status(1, "The purchase of " + purchase.get("ProductIdentifier") + " is not valid.");
            }
            if (account.purchases.stream().anyMatch(each -> token.equals(each.get("Identifier")))) {
                continue;
            }
            long timestamp = ((Number) purchase.get("Timestamp")).longValue();
            Map<String, Object> recorded = BackendServer.response("Purchase");
            recorded.put("ProductId", String.valueOf(((Number) product.get("id")).intValue()));
            recorded.put("Timestamp", timestamp);
            recorded.put("ExpiresOn", product.get("duration") == null ? null : Instant.ofEpochSecond(timestamp).atOffset(ZoneOffset.UTC).plusMonths(((Number) product.get("duration")).longValue()).toEpochSecond());
            recorded.put("IsWithCode", false);
            recorded.put("Identifier", token);
            account.purchases.add(recorded);
        }
        return purchases(account, "ResponseProducts");
    }

    /** Redeems a voucher code that the server knows: its referrer's profile, if any. */
    public Object RequestProductsCode(BackendServer.Call call) {
        BackendServer.Account account = server.signedIn(call);
        Object code = call.get("Code");
        if (!codes.containsKey(code)) {
            return BackendServer.status(1, "The code " + code + " is not valid.");
        }
        Map<String, Object> answer = purchases(account, "ResponseProductsCode");
        for (BackendServer.Account referrer : server.accounts.values()) {
            if (codes.get(code) != null && referrer.id == codes.get(code)) {
                Map<String, Object> profile = BackendServer.response("ResponseProfile");
                profile.put("Id", referrer.id);
                profile.put("Name", referrer.user.get("Name"));
                answer.put("Referrer", profile);
            }
        }
        return answer;
    }

    public Map<String, Object> product(String identifier) {
        for (Map<String, Object> product : products) {
            if (product.get("identifier").equals(identifier)) {
                return product;
            }
        }
        return null;
    }

    /** The answer with the account's purchases, without their store tokens. */
    public Map<String, Object> purchases(BackendServer.Account account, String classIdentifier) {
        Map<String, Object> answer = BackendServer.response(classIdentifier);
        List<Map<String, Object>> purchases = new ArrayList<>();
        for (Map<String, Object> purchase : account.purchases) {
            Map<String, Object> sent = new LinkedHashMap<>(purchase);
            sent.remove("Identifier");
            purchases.add(sent);
        }
        answer.put("Purchases", purchases);
        return answer;
    }
}
