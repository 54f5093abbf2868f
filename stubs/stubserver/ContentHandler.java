// Stand-in for the app's servers, which can't be had (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's dictionary content, download, top-search and app-update servers.
 * <ul>
 * <li>POST /dictionaryMobile/services/rest/getRecodeByTime.json {"RequestParam": {"tbInfos": [{name,
 * updateTime}], version, client}}: the content.json records of each named table whose update_time is
 * later, as {"ResponseParam": {result, lastGetDataTime, serverTasksTime, tb_x: [...]}};
 * getRecodeByIds.json: the same for {"tbInfos": [{name, ids}]} by id.</li>
 * <li>GET /dictionaryMobile/file/download!rediects3.action?fileName=f and
 * /giffile!detailPic.action?fileName=f: files/f; download!authDownload.action?fileName=story-N.zip&amp;token=t:
 * the same, for the user of the token when story N is free (product_id -1 or a product priced 0)
 * or a product the user owns (tb_story and tb_product records of content.json tell which), else 403.</li>
 * <li>POST /ajaxsearch/topSearch.action: {"detailList": [5 words]}, the words most often in the
 * search histories users have synced, described by their content.json record; 404 while fewer
 * than 5 such words are known.</li>
 * <li>POST /message/ws/rest/messages/inform.json, url.json, /message/ws/tools/messages/i18nErrcode
 * with {appId, platform, packageName, versionName, versionCode, lang[, lastTime]}: answers from
 * app.json {"versionName": current version (2.5.1 when absent), "type": 0 forced | 1 optional |
 * other a notice for every version, "message", "newPackageName", "config": {preference: value},
 * "messages": {key: text}}. inform gives {type, message, newPackageName} to a client older than
 * the current version (or for a notice), else {}; url gives config; i18nErrcode gives the messages
 * when app.json is newer than lastTime.</li>
 * <li>GET of any other path: the file of that path under files/, e.g. /wcc-ui/x.png.</li>
 * </ul>
 */
class ContentHandler {

    private static final String CURRENT_VERSION = "2.5.1";
    private static final String[] WORD_TABLES = {"tb_single_characters", "tb_double_characters", "tb_mdbg"};

    private final State mState;

    ContentHandler(State state) {
        mState = state;
    }

    boolean handle(StubServer.Call call) throws Exception {
        switch (call.path) {
            case "/dictionaryMobile/services/rest/getRecodeByTime.json":
                records(call, false);
                return true;
            case "/dictionaryMobile/services/rest/getRecodeByIds.json":
                records(call, true);
                return true;
            case "/dictionaryMobile/file/download!rediects3.action":
            case "/giffile!detailPic.action":
                sendFile(call, call.query.get("fileName"));
                return true;
            case "/dictionaryMobile/file/download!authDownload.action":
                authDownload(call);
                return true;
            case "/ajaxsearch/topSearch.action":
                topSearch(call);
                return true;
            case "/message/ws/rest/messages/inform.json":
                inform(call);
                return true;
            case "/message/ws/rest/messages/url.json":
                JsonObject config = mState.app().getAsJsonObject("config");
                call.sendJson(config == null ? new JsonObject() : config);
                return true;
            case "/message/ws/tools/messages/i18nErrcode":
                messages(call);
                return true;
            default:
                return serveStatic(call);
        }
    }

    // ---- content updates ----

    private void records(StubServer.Call call, boolean byIds) throws Exception {
        long start = System.currentTimeMillis();
        JsonObject body = call.json();
        JsonObject request = body.has("RequestParam") ? body.getAsJsonObject("RequestParam") : body;
        JsonObject param = new JsonObject();
        param.addProperty("result", true);
        JsonArray infos = request.has("tbInfos") && request.get("tbInfos").isJsonArray() ? request.getAsJsonArray("tbInfos") : new JsonArray();
        for (JsonElement e : infos) {
            JsonObject info = e.getAsJsonObject();
            String name = SyncHandler.str(info.get("name"));
            if (name == null) {
                continue;
            }
            Set<String> ids = new HashSet<>();
            long since = 0;
            if (byIds) {
                if (info.has("ids") && info.get("ids").isJsonArray()) {
                    for (JsonElement id : info.getAsJsonArray("ids")) {
                        ids.add(id.getAsString());
                    }
                }
            } else if (info.has("updateTime") && !info.get("updateTime").isJsonNull()) {
                since = info.get("updateTime").getAsLong();
            }
            JsonArray out = new JsonArray();
            for (JsonObject record : mState.content(name)) {
                boolean match = byIds
                        ? ids.contains(SyncHandler.str(record.get("id"))) || ids.contains(SyncHandler.str(record.get("product_id")))
                        : record.has("update_time") && !record.get("update_time").isJsonNull() && record.get("update_time").getAsLong() > since;
                if (match) {
                    out.add(record);
                }
            }
            if (out.size() > 0) {
                param.add(name, out);
            }
        }
        param.addProperty("lastGetDataTime", System.currentTimeMillis());
        param.addProperty("serverTasksTime", (int) (System.currentTimeMillis() - start));
        JsonObject root = new JsonObject();
        root.add("ResponseParam", param);
        call.sendJson(root);
    }

    // ---- downloads ----

    private void authDownload(StubServer.Call call) throws Exception {
        String fileName = call.query.get("fileName");
        State.Account account = mState.byToken(call.query.get("token"));
        if (account == null) {
            call.send(403, "text/plain", "token not valid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject story = null;
        if (fileName != null && fileName.matches("story-\\d+\\.zip")) {
            String id = fileName.substring(6, fileName.length() - 4);
            for (JsonObject record : mState.content("tb_story")) {
                if (id.equals(SyncHandler.str(record.get("id")))) {
                    story = record;
                }
            }
        }
        if (story == null || !story.has("product_id")) {
            call.send(403, "text/plain", ("no product known for " + fileName).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String productId = SyncHandler.str(story.get("product_id"));
        if (!"-1".equals(productId) && !free(productId) && !owns(account, productId)) {
            call.send(403, "text/plain", ("product " + productId + " not owned").getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendFile(call, fileName);
    }

    /** A product priced 0 in tb_product is free, as the app's Story.isFree has it. */
    private boolean free(String productId) {
        for (JsonObject record : mState.content("tb_product")) {
            if (productId.equals(SyncHandler.str(record.get("product_id"))) && record.has("price")
                    && (int) (record.get("price").getAsDouble() * 100) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the account owns the product of that id: by the id kept with the owned product, or
     * by its SKU (price_android) in the tb_product record of content.json.
     */
    private boolean owns(State.Account account, String productId) {
        synchronized (mState) {
            Set<String> skus = new HashSet<>();
            for (JsonObject record : mState.content("tb_product")) {
                if (productId.equals(SyncHandler.str(record.get("product_id")))) {
                    skus.add(SyncHandler.str(record.get("price_android")));
                }
            }
            for (Map.Entry<String, JsonObject> owned : account.products.entrySet()) {
                if (skus.contains(owned.getKey()) || productId.equals(SyncHandler.str(owned.getValue().get("product_id")))) {
                    return true;
                }
            }
            return false;
        }
    }

    boolean serveStatic(StubServer.Call call) throws Exception {
        if (!"GET".equals(call.method)) {
            return false;
        }
        String name = java.net.URLDecoder.decode(call.path.substring(1), StandardCharsets.UTF_8);
        File file = file(name);
        if (file == null) {
            return false;
        }
        call.sendFile(file, contentType(name));
        return true;
    }

    private void sendFile(StubServer.Call call, String name) throws Exception {
        File file = file(name);
        if (file == null) {
            call.send(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            call.sendFile(file, contentType(name));
        }
    }

    private File file(String name) {
        if (name == null || name.isEmpty() || name.contains("..") || name.startsWith("/")) {
            return null;
        }
        File file = new File(mState.filesDir, name);
        return file.isFile() ? file : null;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- top searches ----

    private void topSearch(StubServer.Call call) throws Exception {
        Map<String, Integer> counts = new HashMap<>();
        synchronized (mState) {
            for (String userId : mState.accounts().keySet()) {
                for (Map<String, String> row : SyncHandler.live(mState, userId, "tb_history")) {
                    String text = row.get("search_content");
                    if (text != null && !"1".equals(row.get("is_long_setence"))) {
                        counts.merge(text.trim(), 1, Integer::sum);
                    }
                }
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> entry : ranked) {
            JsonObject word = describe(entry.getKey());
            if (word != null) {
                list.add(word);
            }
            if (list.size() == 5) {
                break;
            }
        }
        if (list.size() < 5) {
            call.send(404, "text/plain", "fewer than 5 searched words are known".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject root = new JsonObject();
        root.add("detailList", list);
        call.sendJson(root);
    }

    /**
     * The word as the top-search list gives it, from its record in the first of the three word
     * tables that has it, or null when none does.
     */
    private JsonObject describe(String text) {
        for (int i = 0; i < WORD_TABLES.length; i++) {
            for (JsonObject record : mState.content(WORD_TABLES[i])) {
                if (text.equals(SyncHandler.str(record.get("sc"))) || text.equals(SyncHandler.str(record.get("tc")))) {
                    JsonObject word = new JsonObject();
                    word.addProperty("tabId", i + 1);
                    word.add("id", record.get("id"));
                    word.add("sc", record.get("sc"));
                    word.add("tc", record.get("tc"));
                    // the app shows "tone" as the pinyin and takes the tone colour from the last
                    // digit of "pinyin"
                    word.add("tone", record.get("pinyin_tone"));
                    word.add("pinyin", record.get("pinyin_num"));
                    word.add("yale", record.get("yale_sc"));
                    word.add("jyutping", record.get("jyutping_sc"));
                    word.add("definition", record.get("definition"));
                    return word;
                }
            }
        }
        return null;
    }

    // ---- app update ----

    private void inform(StubServer.Call call) throws Exception {
        JsonObject request = call.json();
        JsonObject app = mState.app();
        String current = app.has("versionName") ? app.get("versionName").getAsString() : CURRENT_VERSION;
        int type = app.has("type") ? app.get("type").getAsInt() : 1;
        String client = SyncHandler.str(request.get("versionName"));
        JsonObject answer = new JsonObject();
        boolean older = client != null && compareVersions(client, current) < 0;
        if (older || (type != 0 && type != 1 && app.has("message"))) {
            answer.addProperty("type", type);
            answer.addProperty("message", app.has("message") ? app.get("message").getAsString()
                    : "Version " + current + " is available.");
            answer.addProperty("newPackageName", app.has("newPackageName") ? app.get("newPackageName").getAsString()
                    : SyncHandler.str(request.get("packageName")));
        }
        call.sendJson(answer);
    }

    private void messages(StubServer.Call call) throws Exception {
        JsonObject request = call.json();
        long lastTime = request.has("lastTime") ? request.get("lastTime").getAsLong() : 0;
        JsonObject messages = mState.app().getAsJsonObject("messages");
        long time = mState.appFileTime();
        JsonObject answer = new JsonObject();
        if (messages != null && time > lastTime) {
            answer.addProperty("lastTime", time);
            answer.add("messages", messages);
        } else {
            answer.addProperty("lastTime", lastTime);
            answer.add("messages", new JsonObject());
        }
        call.sendJson(answer);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
