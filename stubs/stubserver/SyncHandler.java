// Stand-in for the app's servers, which can't be had (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's user-data sync server (DoSyncManagerImpl):
 * POST /datasync/services/rest_v2/syncWebService/sendData.json with the body
 * {"ClientDatapackageBean": {uuid (the token), userName, lastSyncGMTTimeLong, database: [{databaseName:
 * "wccdictionary", table: [{tableName, operate: [{operateName: insert|delete, codeList: [{map: {column:
 * value}}]}]}]}]}}@md5-of-the-json.
 * <p>
 * The rows are kept per user and table by sync_id. An insert replaces the stored row unless the
 * stored one has a later updated_time (then the stored row goes back to the client); a delete
 * marks the row deleted. The answer {"ServerDataPackageBean": {result, errorCode,
 * lastSyncGMTTimeLong, database}} carries every row changed on the server since the client's
 * lastSyncGMTTimeLong that this request did not itself send, as insert or delete operations, and
 * the server time the client keeps for its next sync.
 */
class SyncHandler {

    static final List<String> TABLES = Arrays.asList("tb_history", "tb_mygroup_card", "tb_mygroup",
            "tb_mygroup_word_mapping", "tb_learntarget", "tb_subcategory_word_studystatus_mapping", "tb_calendar_record");
    private static final String DB_NAME = "wccdictionary";
    /**
     * The code the app takes as "password changed, sign in again": the token is no longer valid.
     */
    static final String ERROR_TOKEN = "GB0105113";

    private final State mState;

    SyncHandler(State state) {
        mState = state;
    }

    boolean handle(StubServer.Call call) throws Exception {
        if (!call.path.equals("/datasync/services/rest_v2/syncWebService/sendData.json")) {
            return false;
        }
        String text = call.text();
        int at = text.lastIndexOf('@');
        if (at < 0 || !md5(text.substring(0, at)).equalsIgnoreCase(text.substring(at + 1).trim())) {
            call.sendJson(answer("fail", "CHECKSUM_MISMATCH", null, null));
            return true;
        }
        JsonObject root = JsonParser.parseString(text.substring(0, at)).getAsJsonObject();
        JsonObject pack = root.has("ClientDatapackageBean") ? root.getAsJsonObject("ClientDatapackageBean") : root;
        State.Account account = mState.byToken(str(pack.get("uuid")));
        if (account == null) {
            call.sendJson(answer("fail", ERROR_TOKEN, null, null));
            return true;
        }
        long lastSync = pack.has("lastSyncGMTTimeLong") && !pack.get("lastSyncGMTTimeLong").isJsonNull()
                ? pack.get("lastSyncGMTTimeLong").getAsLong() : 0;
        JsonArray reply;
        long now;
        synchronized (mState) {
            Map<String, Set<String>> sent = new HashMap<>();
            Map<String, Set<String>> stale = new HashMap<>();
            for (String table : TABLES) {
                sent.put(table, new HashSet<>());
                stale.put(table, new HashSet<>());
            }
            JsonArray databases = pack.has("database") && pack.get("database").isJsonArray() ? pack.getAsJsonArray("database") : new JsonArray();
            for (JsonElement db : databases) {
                JsonObject database = db.getAsJsonObject();
                if (!DB_NAME.equals(str(database.get("databaseName"))) || !database.has("table") || !database.get("table").isJsonArray()) {
                    continue;
                }
                for (JsonElement t : database.getAsJsonArray("table")) {
                    JsonObject table = t.getAsJsonObject();
                    String tableName = str(table.get("tableName"));
                    if (!TABLES.contains(tableName) || !table.has("operate") || !table.get("operate").isJsonArray()) {
                        continue;
                    }
                    Map<String, State.Row> rows = mState.rows(account.userId, tableName);
                    for (JsonElement o : table.getAsJsonArray("operate")) {
                        JsonObject operate = o.getAsJsonObject();
                        boolean delete = "delete".equalsIgnoreCase(str(operate.get("operateName")));
                        if (!operate.has("codeList") || !operate.get("codeList").isJsonArray()) {
                            continue;
                        }
                        for (JsonElement c : operate.getAsJsonArray("codeList")) {
                            JsonObject code = c.getAsJsonObject();
                            JsonObject map = code.has("map") ? code.getAsJsonObject("map") : code.getAsJsonObject("Map");
                            if (map == null) {
                                continue;
                            }
                            Map<String, String> values = new HashMap<>();
                            for (Map.Entry<String, JsonElement> e : map.entrySet()) {
                                values.put(e.getKey(), str(e.getValue()));
                            }
                            String syncId = values.get("sync_id");
                            if (syncId == null) {
                                continue;
                            }
                            State.Row old = rows.get(syncId);
                            if (old != null && time(old.map) > time(values)) {
                                // the server holds a later change: it goes back to the client
                                stale.get(tableName).add(syncId);
                                continue;
                            }
                            State.Row row = new State.Row();
                            row.map = values;
                            row.deleted = delete;
                            row.serverTime = mState.tick();
                            rows.put(syncId, row);
                            sent.get(tableName).add(syncId);
                        }
                    }
                }
            }
            now = mState.tick();
            reply = new JsonArray();
            JsonArray tables = new JsonArray();
            for (String tableName : TABLES) {
                JsonArray inserts = new JsonArray();
                JsonArray deletes = new JsonArray();
                for (Map.Entry<String, State.Row> e : mState.rows(account.userId, tableName).entrySet()) {
                    State.Row row = e.getValue();
                    boolean changed = row.serverTime > lastSync && !sent.get(tableName).contains(e.getKey());
                    if (!changed && !stale.get(tableName).contains(e.getKey())) {
                        continue;
                    }
                    JsonObject code = new JsonObject();
                    JsonObject map = new JsonObject();
                    for (Map.Entry<String, String> v : row.map.entrySet()) {
                        map.addProperty(v.getKey(), v.getValue());
                    }
                    code.add("map", map);
                    (row.deleted ? deletes : inserts).add(code);
                }
                JsonObject table = new JsonObject();
                table.addProperty("tableName", tableName);
                JsonArray operates = new JsonArray();
                if (inserts.size() > 0) {
                    operates.add(operate("insert", inserts));
                }
                if (deletes.size() > 0) {
                    operates.add(operate("delete", deletes));
                }
                table.add("operate", operates);
                tables.add(table);
            }
            JsonObject database = new JsonObject();
            database.addProperty("databaseName", DB_NAME);
            database.add("table", tables);
            reply.add(database);
            mState.save();
        }
        call.sendJson(answer("success", null, now, reply));
        return true;
    }

    private static JsonObject operate(String name, JsonArray codes) {
        JsonObject operate = new JsonObject();
        operate.addProperty("operateName", name);
        operate.add("codeList", codes);
        return operate;
    }

    private static JsonObject answer(String result, String errorCode, Long lastSync, JsonArray database) {
        JsonObject pack = new JsonObject();
        pack.addProperty("result", result);
        if (errorCode != null) {
            pack.addProperty("errorCode", errorCode);
        }
        if (lastSync != null) {
            pack.addProperty("lastSyncGMTTimeLong", lastSync);
        }
        if (database != null) {
            pack.add("database", database);
        }
        JsonObject root = new JsonObject();
        root.add("ServerDataPackageBean", pack);
        return root;
    }

    private static long time(Map<String, String> row) {
        try {
            return Long.parseLong(row.get("updated_time"));
        } catch (Exception e) {
            return 0;
        }
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The live (not deleted) rows of one user's table.
     */
    static List<Map<String, String>> live(State state, String userId, String table) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (state) {
            for (State.Row row : state.rows(userId, table).values()) {
                if (!row.deleted) {
                    list.add(row.map);
                }
            }
        }
        return list;
    }
}
