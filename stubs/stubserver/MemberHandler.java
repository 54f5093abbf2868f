// Stand-in for the app's servers, which can't be had (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the app's membership and billing server (https://members.example), as
 * MemberShipManager calls it: JSON POSTs answered with {"code": "0" | error code, ...}.
 * <ul>
 * <li>/member/register.json {userName, nickName, email, password}, /member/login.json {email (or
 * user name), password}: {code, token, user: {userId, userName, nickName, email}};</li>
 * <li>/member/forgetPsw.json {email}: writes the reset mail, with its link
 * /member/resetPsw.action?key=k, to outbox/ under the data folder; that page sets a new password,
 * which ends the sessions of the old one;</li>
 * <li>/member/logout.json {token}: ends the session; /member/info.json {token}: {code, user};</li>
 * <li>/member/product/sync.json {token}: {code, products: [{productId, amount}]}, the coins as
 * productId com.minetia.wccdictionary.coins with the balance once any were credited;
 * product/backup.json {token, products}, product/post.json {token, productId, price, currency,
 * orderId, sku, purchaseToken}: the member owns those products;</li>
 * <li>/member/coins/add.json {token, amount, note}, /member/coins/consume.json {token, productId,
 * amount}: {code, balance}; consume refuses a balance below amount, and the member then owns
 * productId.</li>
 * </ul>
 * Error codes are the ones the app's screens know: GB0105101 wrong email or password, GB0105104
 * unknown email, GB0105121 email taken, GB0105109 user name taken, GB0103201 bad email, GB0103203
 * bad user name or password, GB0105113 token no longer valid.
 * <p>
 * Also the newsletter list the app subscribes new members to (POST /2.0/lists/subscribe on
 * us9.api.mailchimp.com, {apikey, id, email: {email}, merge_vars}): kept in state.json.
 */
class MemberHandler {

    private static final String COINS = "com.minetia.wccdictionary.coins";
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final State mState;

    MemberHandler(State state) {
        mState = state;
    }

    boolean handle(StubServer.Call call) throws Exception {
        if (call.path.equals("/2.0/lists/subscribe")) {
            subscribe(call);
            return true;
        }
        if (call.path.equals("/member/resetPsw.action")) {
            resetPage(call);
            return true;
        }
        if (!call.path.startsWith("/member/") || !"POST".equals(call.method)) {
            return false;
        }
        JsonObject body = call.json();
        JsonObject answer;
        synchronized (mState) {
            switch (call.path) {
                case "/member/register.json":
                    answer = register(body);
                    break;
                case "/member/login.json":
                    answer = login(body);
                    break;
                case "/member/forgetPsw.json":
                    answer = forgetPsw(body);
                    break;
                case "/member/logout.json":
                    mState.dropToken(str(body, "token"));
                    answer = code("0");
                    break;
                default:
                    State.Account account = mState.byToken(str(body, "token"));
                    if (account == null) {
                        answer = code("GB0105113");
                    } else {
                        answer = member(call.path, account, body);
                    }
            }
            if (answer == null) {
                return false;
            }
            if ("0".equals(answer.get("code").getAsString())) {
                mState.save();
            }
        }
        call.sendJson(answer);
        return true;
    }

    private static String str(JsonObject body, String name) {
        String s = SyncHandler.str(body.get(name));
        return s == null ? null : s.trim();
    }

    private static JsonObject code(String code) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        return json;
    }

    private static JsonObject user(State.Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", account.userId);
        user.addProperty("userName", account.userName);
        user.addProperty("nickName", account.nickName);
        user.addProperty("email", account.email);
        return user;
    }

    private JsonObject session(State.Account account) {
        JsonObject json = code("0");
        json.addProperty("token", mState.newToken(account));
        json.add("user", user(account));
        return json;
    }

    private JsonObject register(JsonObject body) {
        String email = str(body, "email");
        String userName = str(body, "userName");
        String nickName = str(body, "nickName");
        String password = SyncHandler.str(body.get("password"));
        if (email == null || !email.matches(EMAIL)) {
            return code("GB0103201");
        }
        if (userName == null || userName.isEmpty()) {
            userName = email;
        }
        if (password == null || password.isEmpty()) {
            return code("GB0103203");
        }
        if (mState.findAccount(email) != null) {
            return code("GB0105121");
        }
        if (mState.findAccount(userName) != null) {
            return code("GB0105109");
        }
        State.Account account = mState.addAccount(email, userName, nickName == null || nickName.isEmpty() ? userName : nickName, password);
        return session(account);
    }

    private JsonObject login(JsonObject body) {
        State.Account account = mState.findAccount(str(body, "email"));
        String password = SyncHandler.str(body.get("password"));
        if (account == null || password == null || !mState.checkPassword(account, password)) {
            return code("GB0105101");
        }
        return session(account);
    }

    private JsonObject forgetPsw(JsonObject body) throws Exception {
        String email = str(body, "email");
        if (email == null || !email.matches(EMAIL)) {
            return code("GB0103201");
        }
        State.Account account = mState.findAccount(email);
        if (account == null) {
            return code("GB0105104");
        }
        File outbox = new File(mState.dataDir, "outbox");
        outbox.mkdirs();
        String link = "https://members.example/member/resetPsw.action?key=" + mState.newResetKey(account);
        String mail = "To: " + account.email + "\nSubject: Reset your password\n\nOpen this link to choose a new password:\n" + link + "\n";
        Files.writeString(new File(outbox, System.currentTimeMillis() + "-" + account.userId + ".txt").toPath(), mail);
        return code("0");
    }

    private JsonObject member(String path, State.Account account, JsonObject body) {
        switch (path) {
            case "/member/info.json": {
                JsonObject json = code("0");
                json.add("user", user(account));
                return json;
            }
            case "/member/product/sync.json": {
                JsonArray products = new JsonArray();
                for (Map.Entry<String, JsonObject> owned : account.products.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("productId", owned.getKey());
                    item.add("amount", owned.getValue().has("amount") ? owned.getValue().get("amount") : new com.google.gson.JsonPrimitive(1));
                    products.add(item);
                }
                if (account.coinAccount) {
                    JsonObject coins = new JsonObject();
                    coins.addProperty("productId", COINS);
                    coins.addProperty("amount", account.coins);
                    products.add(coins);
                }
                JsonObject json = code("0");
                json.add("products", products);
                return json;
            }
            case "/member/product/backup.json": {
                if (body.has("products") && body.get("products").isJsonArray()) {
                    for (JsonElement e : body.getAsJsonArray("products")) {
                        JsonObject item = e.getAsJsonObject();
                        String productId = str(item, "productId");
                        if (productId != null && !productId.startsWith(COINS) && !account.products.containsKey(productId)) {
                            JsonObject owned = new JsonObject();
                            owned.add("amount", item.get("amount"));
                            owned.addProperty("source", "backup");
                            owned.addProperty("time", System.currentTimeMillis());
                            account.products.put(productId, owned);
                        }
                    }
                }
                return code("0");
            }
            case "/member/product/post.json": {
                String productId = str(body, "productId");
                if (productId == null || productId.isEmpty()) {
                    return code("GB2411055");
                }
                JsonObject owned = body.deepCopy();
                owned.remove("token");
                owned.remove("appId");
                owned.addProperty("amount", 1);
                owned.addProperty("source", "store");
                owned.addProperty("time", System.currentTimeMillis());
                account.products.put(productId, owned);
                return code("0");
            }
            case "/member/coins/add.json": {
                long amount = body.has("amount") ? body.get("amount").getAsLong() : 0;
                account.coins += amount;
                account.coinAccount = true;
                log(account, "add", amount, str(body, "note"));
                JsonObject json = code("0");
                json.addProperty("balance", account.coins);
                return json;
            }
            case "/member/coins/consume.json": {
                long amount = body.has("amount") ? body.get("amount").getAsLong() : 0;
                String productId = str(body, "productId");
                if (productId == null || amount < 0 || account.coins < amount) {
                    return code("GB0107001");
                }
                account.coins -= amount;
                account.coinAccount = true;
                JsonObject owned = new JsonObject();
                owned.addProperty("amount", 1);
                owned.addProperty("source", "coins");
                owned.addProperty("coins", amount);
                owned.addProperty("time", System.currentTimeMillis());
                account.products.put(productId, owned);
                log(account, "consume", amount, productId);
                JsonObject json = code("0");
                json.addProperty("balance", account.coins);
                return json;
            }
            default:
                return null;
        }
    }

    /**
     * Keeps the coin movements of the account with it.
     */
    private static void log(State.Account account, String kind, long amount, String note) {
        if (!account.extra.has("coinLog")) {
            account.extra.add("coinLog", new JsonArray());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("kind", kind);
        entry.addProperty("amount", amount);
        entry.addProperty("note", note);
        entry.addProperty("balance", account.coins);
        entry.addProperty("time", System.currentTimeMillis());
        account.extra.getAsJsonArray("coinLog").add(entry);
    }

    private void resetPage(StubServer.Call call) throws Exception {
        String key = call.param("key");
        String password = call.form.get("password");
        String text;
        int status = 200;
        synchronized (mState) {
            State.Account account = mState.resetKeyAccount(key, "POST".equals(call.method) && password != null && !password.isEmpty());
            if (account == null) {
                status = 404;
                text = "<p>This link is not valid (any more).</p>";
            } else if ("POST".equals(call.method) && password != null && !password.isEmpty()) {
                mState.setPassword(account, password);
                mState.save();
                text = "<p>Your password has been changed.</p>";
            } else {
                text = "<form method=\"post\" action=\"/member/resetPsw.action\"><input type=\"hidden\" name=\"key\" value=\"" + key
                        + "\"><p>New password for " + account.email + ": <input type=\"password\" name=\"password\"></p>"
                        + "<p><input type=\"submit\" value=\"Change\"></p></form>";
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Password</title></head><body>" + text + "</body></html>";
        call.send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void subscribe(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        String list = str(body, "id");
        String email = body.has("email") && body.get("email").isJsonObject() ? str(body.getAsJsonObject("email"), "email") : null;
        if (list == null || email == null || !email.matches(EMAIL)) {
            call.send(500, "application/json", "{\"status\":\"error\",\"code\":-100,\"name\":\"ValidationError\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (mState) {
            JsonObject entry = null;
            for (JsonObject s : mState.subscriptions()) {
                if (list.equals(str(s, "list")) && email.equalsIgnoreCase(str(s, "email"))) {
                    entry = s;
                }
            }
            if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("list", list);
                entry.addProperty("email", email);
                entry.addProperty("euid", mState.randomHex(5));
                entry.addProperty("leid", mState.subscriptions().size() + 1);
                mState.subscriptions().add(entry);
            }
            entry.add("merge_vars", body.get("merge_vars"));
            entry.addProperty("time", System.currentTimeMillis());
            mState.save();
            answer.addProperty("email", email);
            answer.add("euid", entry.get("euid"));
            answer.add("leid", entry.get("leid"));
        }
        call.sendJson(answer);
    }
}
