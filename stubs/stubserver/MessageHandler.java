// Stand-in for the app's servers, which can't be had (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's message server (https://lexicon.example/WccMessage and
 * https://dict-service.example/WccMessage) and the share page (http://share.example:17272).
 * Answers are {"data": ..., "errorCode": ..., "errorMessage": ...}; note answers carry
 * data {"status": 1 ok | 0 failed, "message" | "messages"}.
 * <ul>
 * <li>/message/create.do (multipart userId, userName, token, tabelId, tabelType, content,
 * contentType 0 public | 1 anonymous, [id, isDelete 1 = drop the photo], [file part photo]): creates
 * the note of the token's user, or updates that user's note of that id;</li>
 * <li>/message/images.do?key=k: the photo;</li>
 * <li>/ajax/message/get.json {tabelType, tabelId, startIndex (page), count[, token, userId]}: the notes
 * of one word, the reader's own first, then by likes and time; anonymous notes without author;</li>
 * <li>/ajax/message/like.json {id, token}: likes, or takes back the like; delete.json {id, token}: the
 * author deletes a note;</li>
 * <li>/ajax/msg/getLikeMsg.json, getCommentMsg.json {pageNo, count, token}: the notes the user
 * liked (with likeTime) and wrote;</li>
 * <li>/ajax/blog/favorite.json {blogId, token}: marks or unmarks a post, data the post or null;
 * isFavorite.json: data 1 | 0; getFavorite.json {pageNo, count, token}: the marked posts, newest
 * mark first, filled from the tb_blog records of content.json;</li>
 * <li>/ajax/setting/update.json {token, characterSet, toneDisplay, advancedCharacter, toneColor,
 * fontSize, detailsDisplay*}: stores them; get.json {token}: the stored settings;</li>
 * <li>/ajax/group/getCard.json, getGroup.json, getWords.json {token, syncId "owner##id", pageNo,
 * count}: a user's list card, its lessons and a lesson's words, from the rows the owner synced;
 * each card and lesson as {syncId "owner##id", title, count of words};</li>
 * <li>/shareGroupCard.action?userId&amp;syncId (port 17272): the page of a shared card, linking to
 * /openGroupCard.action?userId&amp;name&amp;syncId, the app's link.</li>
 * </ul>
 */
class MessageHandler {

    private final State mState;

    MessageHandler(State state) {
        mState = state;
    }

    boolean handle(StubServer.Call call) throws Exception {
        String path = call.path.startsWith("/WccMessage/") ? call.path.substring("/WccMessage".length()) : call.path;
        switch (path) {
            case "/message/create.do":
                createNote(call);
                return true;
            case "/message/images.do":
                image(call);
                return true;
            case "/ajax/message/get.json":
                getNotes(call);
                return true;
            case "/ajax/message/like.json":
                likeNote(call);
                return true;
            case "/ajax/message/delete.json":
                deleteNote(call);
                return true;
            case "/ajax/msg/getLikeMsg.json":
            case "/ajax/msg/getCommentMsg.json":
                myNotes(call, path.endsWith("getLikeMsg.json"));
                return true;
            case "/ajax/blog/favorite.json":
            case "/ajax/blog/isFavorite.json":
            case "/ajax/blog/getFavorite.json":
                favourites(call, path);
                return true;
            case "/ajax/setting/update.json":
            case "/ajax/setting/get.json":
                settings(call, path.endsWith("update.json"));
                return true;
            case "/ajax/group/getCard.json":
            case "/ajax/group/getGroup.json":
            case "/ajax/group/getWords.json":
                shared(call, path);
                return true;
            case "/shareGroupCard.action":
            case "/openGroupCard.action":
                sharePage(call);
                return true;
            default:
                return false;
        }
    }

    private static JsonObject answer(JsonElement data, String errorCode, String errorMessage) {
        JsonObject root = new JsonObject();
        root.add("data", data == null ? JsonNull.INSTANCE : data);
        if (errorCode != null) {
            root.addProperty("errorCode", errorCode);
            root.addProperty("errorMessage", errorMessage);
        }
        return root;
    }

    private static JsonObject noteAnswer(String key, JsonElement value, String errorCode, String errorMessage) {
        JsonObject data = new JsonObject();
        data.addProperty("status", errorCode == null ? 1 : 0);
        if (value != null) {
            data.add(key, value);
        }
        return answer(data, errorCode, errorMessage);
    }

    private static String field(JsonObject body, String name) {
        return SyncHandler.str(body.get(name));
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---- notes ----

    /**
     * The note as a reader sees it; viewer may be null.
     */
    private JsonObject noteJson(State.Note note, State.Account viewer) {
        boolean self = viewer != null && viewer.userId.equals(note.userId);
        JsonObject json = new JsonObject();
        json.addProperty("id", note.id);
        if (self || note.contentType == 0) {
            json.addProperty("userId", note.userId);
            json.addProperty("userName", note.userName);
        }
        json.addProperty("tabelType", note.tabelType);
        json.addProperty("tabelId", note.tabelId);
        json.addProperty("content", note.content);
        json.addProperty("photo", note.photo);
        json.addProperty("contentType", note.contentType);
        json.addProperty("likeCount", note.likes.size());
        json.addProperty("isLike", viewer != null && note.likes.containsKey(viewer.userId) ? 1 : 0);
        json.addProperty("isSelf", self ? 1 : 0);
        json.addProperty("createTime", note.createTime);
        if (viewer != null && note.likes.containsKey(viewer.userId)) {
            json.addProperty("likeTime", note.likes.get(viewer.userId));
        }
        return json;
    }

    private void createNote(StubServer.Call call) throws Exception {
        State.Account account = mState.byToken(call.param("token"));
        if (account == null) {
            call.sendJson(noteAnswer("message", null, SyncHandler.ERROR_TOKEN, "token not valid"));
            return;
        }
        synchronized (mState) {
            String id = call.param("id");
            State.Note note;
            if (id != null && !id.isEmpty()) {
                note = mState.notes().get(id);
                if (note == null || !note.userId.equals(account.userId)) {
                    call.sendJson(noteAnswer("message", null, "NOTE_NOT_FOUND", "no note " + id + " of this user"));
                    return;
                }
                if ("1".equals(call.param("isDelete")) || call.files.containsKey("photo")) {
                    dropPhoto(note);
                }
            } else {
                note = new State.Note();
                note.id = mState.nextNoteId();
                note.userId = account.userId;
                note.createTime = System.currentTimeMillis();
                mState.notes().put(note.id, note);
            }
            String userName = call.param("userName");
            note.userName = userName != null && !userName.isEmpty() ? userName : account.nickName != null ? account.nickName : account.userName;
            note.tabelId = Long.parseLong(call.param("tabelId").trim());
            note.tabelType = intOf(call.param("tabelType"), 1);
            note.content = call.param("content");
            note.contentType = intOf(call.param("contentType"), 0);
            byte[] photo = call.files.get("photo");
            if (photo != null && photo.length > 0) {
                note.photo = mState.randomHex(12);
                Files.write(new File(mState.photosDir, note.photo).toPath(), photo);
            }
            mState.save();
            call.sendJson(noteAnswer("message", noteJson(note, account), null, null));
        }
    }

    private void dropPhoto(State.Note note) {
        if (note.photo != null) {
            new File(mState.photosDir, note.photo).delete();
            note.photo = null;
        }
    }

    private void image(StubServer.Call call) throws Exception {
        String key = call.query.get("key");
        File file = key == null || !key.matches("[0-9a-f]+") ? null : new File(mState.photosDir, key);
        if (file == null || !file.isFile()) {
            call.send(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            call.sendFile(file, "image/jpeg");
        }
    }

    private void getNotes(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        State.Account viewer = mState.byToken(field(body, "token"));
        long tabelId = body.get("tabelId").getAsLong();
        int tabelType = body.has("tabelType") ? body.get("tabelType").getAsInt() : 1;
        int page = body.has("startIndex") ? body.get("startIndex").getAsInt() : 0;
        int count = body.has("count") && body.get("count").getAsInt() > 0 ? body.get("count").getAsInt() : 20;
        JsonArray list = new JsonArray();
        synchronized (mState) {
            List<State.Note> notes = new ArrayList<>();
            for (State.Note note : mState.notes().values()) {
                if (note.tabelId == tabelId && note.tabelType == tabelType) {
                    notes.add(note);
                }
            }
            final String me = viewer == null ? null : viewer.userId;
            notes.sort(Comparator.<State.Note>comparingInt(n -> n.userId.equals(me) ? 0 : 1)
                    .thenComparing(n -> -n.likes.size())
                    .thenComparing(n -> -n.createTime));
            for (int i = page * count; i < Math.min(notes.size(), (page + 1) * count); i++) {
                list.add(noteJson(notes.get(i), viewer));
            }
        }
        call.sendJson(noteAnswer("messages", list, null, null));
    }

    private void likeNote(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        State.Account account = mState.byToken(field(body, "token"));
        if (account == null) {
            call.sendJson(noteAnswer("message", null, SyncHandler.ERROR_TOKEN, "token not valid"));
            return;
        }
        synchronized (mState) {
            State.Note note = mState.notes().get(field(body, "id"));
            if (note == null) {
                call.sendJson(noteAnswer("message", null, "NOTE_NOT_FOUND", "no such note"));
                return;
            }
            if (note.likes.remove(account.userId) == null) {
                note.likes.put(account.userId, System.currentTimeMillis());
            }
            mState.save();
            call.sendJson(noteAnswer("message", noteJson(note, account), null, null));
        }
    }

    private void deleteNote(StubServer.Call call) throws Exception {
        JsonObject body = call.json();
        State.Account account = mState.byToken(field(body, "token"));
        if (account == null) {
            call.sendJson(noteAnswer("message", null, SyncHandler.ERROR_TOKEN, "token not valid"));
            return;
        }
        synchronized (mState) {
            State.Note note = mState.notes().get(field(body, "id"));
            if (note == null || !note.userId.equals(account.userId)) {
                call.sendJson(noteAnswer("message", null, "NOTE_NOT_FOUND", "no such note of this user"));
                return;
            }
            JsonObject json = noteJson(note, account);
            dropPhoto(note);
            mState.notes().remove(note.id);
            mState.save();
            call.sendJson(noteAnswer("message", json, null, null));
        }
    }

    private void myNotes(StubServer.Call call, boolean liked) throws Exception {
        JsonObject body = call.json();
        State.Account account = mState.byToken(field(body, "token"));
        if (account == null) {
            call.sendJson(answer(null, SyncHandler.ERROR_TOKEN, "token not valid"));
            return;
        }
        JsonArray list = new JsonArray();
        synchronized (mState) {
            List<State.Note> notes = new ArrayList<>();
            for (State.Note note : mState.notes().values()) {
                if (liked ? note.likes.containsKey(account.userId) : note.userId.equals(account.userId)) {
                    notes.add(note);
                }
            }
            notes.sort(Comparator.comparing(n -> -(liked ? n.likes.get(account.userId) : n.createTime)));
            page(body, notes.size(), i -> list.add(noteJson(notes.get(i), account)));
        }
        call.sendJson(answer(list, null, null));
    }

    private interface Index {
        void at(int i);
    }

    /**
     * Runs over the indexes of page pageNo (from 0) of count items.
     */
    private static void page(JsonObject body, int size, Index index) {
        int page = body.has("pageNo") ? body.get("pageNo").getAsInt() : 0;
        int count = body.has("count") && body.get("count").getAsInt() > 0 ? body.get("count").getAsInt() : 10;
        for (int i = page * count; i < Math.min(size, (page + 1) * count); i++) {
            index.at(i);
        }
    }

    // ---- favourite posts ----

    private JsonObject blogJson(String blogId, long likeTime) {
        JsonObject json = null;
        for (JsonObject record : mState.content("tb_blog")) {
            if (blogId.equals(SyncHandler.str(record.get("id")))) {
                json = record.deepCopy();
            }
        }
        if (json == null) {
            json = new JsonObject();
            json.addProperty("id", Long.parseLong(blogId));
        }
        json.addProperty("likeTime", likeTime);
        return json;
    }

    private void favourites(StubServer.Call call, String path) throws Exception {
        JsonObject body = call.json();
        State.Account account = mState.byToken(field(body, "token"));
        if (account == null) {
            call.sendJson(answer(null, SyncHandler.ERROR_TOKEN, "token not valid"));
            return;
        }
        synchronized (mState) {
            Map<String, Long> marked = mState.favourites(account.userId);
            String blogId = field(body, "blogId");
            if (path.endsWith("/getFavorite.json")) {
                List<Map.Entry<String, Long>> entries = new ArrayList<>(marked.entrySet());
                entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
                JsonArray list = new JsonArray();
                page(body, entries.size(), i -> list.add(blogJson(entries.get(i).getKey(), entries.get(i).getValue())));
                call.sendJson(answer(list, null, null));
            } else if (blogId == null) {
                call.sendJson(answer(null, "NO_BLOG", "blogId missing"));
            } else if (path.endsWith("/isFavorite.json")) {
                call.sendJson(answer(new com.google.gson.JsonPrimitive(marked.containsKey(blogId) ? 1 : 0), null, null));
            } else if (marked.remove(blogId) != null) {
                mState.save();
                call.sendJson(answer(null, null, null));
            } else {
                long now = System.currentTimeMillis();
                marked.put(blogId, now);
                mState.save();
                call.sendJson(answer(blogJson(blogId, now), null, null));
            }
        }
    }

    // ---- settings ----

    private static final String[] SETTING_FIELDS = {"characterSet", "toneDisplay", "advancedCharacter", "toneColor", "fontSize",
            "detailsDisplayDefinition", "detailsDisplayWriting", "detailsDisplayMore"};

    private void settings(StubServer.Call call, boolean update) throws Exception {
        JsonObject body = call.json();
        State.Account account = mState.byToken(field(body, "token"));
        if (account == null) {
            call.sendJson(answer(null, SyncHandler.ERROR_TOKEN, "token not valid"));
            return;
        }
        synchronized (mState) {
            JsonObject stored = mState.settings().get(account.userId);
            if (update) {
                stored = new JsonObject();
                stored.addProperty("userId", account.userId);
                for (String name : SETTING_FIELDS) {
                    if (body.has(name)) {
                        stored.add(name, body.get(name));
                    }
                }
                mState.settings().put(account.userId, stored);
                mState.save();
            }
            if (stored == null) {
                call.sendJson(answer(null, "NO_SETTING", "no settings stored for this user"));
            } else {
                call.sendJson(answer(stored, null, null));
            }
        }
    }

    // ---- shared lists ----

    /**
     * The owner and own sync id that a shared sync id "owner##id" names; a sync id without an
     * owner is looked for among every user's rows of the table.
     */
    private String[] resolve(String syncId, String table) {
        if (syncId == null) {
            return null;
        }
        int at = syncId.indexOf("##");
        if (at > 0) {
            State.Account owner = mState.findAccount(syncId.substring(0, at));
            if (owner != null) {
                return new String[]{owner.userId, syncId.substring(at + 2)};
            }
        }
        for (String userId : mState.accounts().keySet()) {
            for (Map<String, String> row : SyncHandler.live(mState, userId, table)) {
                if (syncId.equals(row.get("sync_id"))) {
                    return new String[]{userId, syncId};
                }
            }
        }
        return null;
    }

    private int wordCount(String ownerId, Set<String> groupIds) {
        int count = 0;
        for (Map<String, String> mapping : SyncHandler.live(mState, ownerId, "tb_mygroup_word_mapping")) {
            if (groupIds.contains(mapping.get("group_id"))) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject listJson(String ownerId, Map<String, String> row, int count) {
        JsonObject json = new JsonObject();
        json.addProperty("syncId", ownerId + "##" + row.get("sync_id"));
        json.addProperty("title", row.get("title"));
        json.addProperty("count", count);
        return json;
    }

    private void shared(StubServer.Call call, String path) throws Exception {
        JsonObject body = call.json();
        if (mState.byToken(field(body, "token")) == null) {
            call.sendJson(answer(null, SyncHandler.ERROR_TOKEN, "token not valid"));
            return;
        }
        String syncId = field(body, "syncId");
        JsonArray list = new JsonArray();
        synchronized (mState) {
            if (path.endsWith("/getCard.json")) {
                String[] card = resolve(syncId, "tb_mygroup_card");
                if (card != null) {
                    for (Map<String, String> row : SyncHandler.live(mState, card[0], "tb_mygroup_card")) {
                        if (card[1].equals(row.get("sync_id"))) {
                            list.add(listJson(card[0], row, wordCount(card[0], cardGroups(card[0], card[1]))));
                        }
                    }
                }
            } else if (path.endsWith("/getGroup.json")) {
                String[] card = resolve(syncId, "tb_mygroup_card");
                if (card != null) {
                    List<Map<String, String>> lessons = lessons(card[0], card[1]);
                    lessons.sort(Comparator.comparing(r -> String.valueOf(r.get("title"))));
                    for (Map<String, String> row : lessons) {
                        Set<String> ids = new HashSet<>();
                        ids.add(row.get("sync_id"));
                        list.add(listJson(card[0], row, wordCount(card[0], ids)));
                    }
                }
            } else {
                String[] lesson = resolve(syncId, "tb_mygroup");
                if (lesson != null) {
                    List<Map<String, String>> words = new ArrayList<>();
                    for (Map<String, String> mapping : SyncHandler.live(mState, lesson[0], "tb_mygroup_word_mapping")) {
                        if (lesson[1].equals(mapping.get("group_id"))) {
                            words.add(mapping);
                        }
                    }
                    words.sort(Comparator.comparingDouble(r -> number(r.get("order_num"))));
                    page(body, words.size(), i -> list.add(mappingJson(words.get(i))));
                }
            }
        }
        call.sendJson(answer(list, null, null));
    }

    private List<Map<String, String>> lessons(String ownerId, String cardId) {
        List<Map<String, String>> lessons = new ArrayList<>();
        for (Map<String, String> row : SyncHandler.live(mState, ownerId, "tb_mygroup")) {
            if (cardId.equals(row.get("parent_id"))) {
                lessons.add(row);
            }
        }
        return lessons;
    }

    private Set<String> cardGroups(String ownerId, String cardId) {
        Set<String> ids = new HashSet<>();
        ids.add(cardId);
        for (Map<String, String> row : lessons(ownerId, cardId)) {
            ids.add(row.get("sync_id"));
        }
        return ids;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A word mapping row with the field names and types of the app's MyGroupMapping.
     */
    private static JsonObject mappingJson(Map<String, String> row) {
        JsonObject json = new JsonObject();
        json.addProperty("sync_id", row.get("sync_id"));
        json.addProperty("group_id", row.get("group_id"));
        String[][] numbers = {{"table_type", "table_type"}, {"table_word_id", "table_word_id"}, {"order_num", "order_num"},
                {"study_status", "study_status"}, {"studymodified_time", "studymodified_time"},
                {"update_time", "updated_time"}, {"create_time", "created_time"}};
        for (String[] n : numbers) {
            String value = row.get(n[1]);
            if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
                json.addProperty(n[0], value.contains(".") ? (Number) Double.parseDouble(value) : (Number) Long.parseLong(value));
            }
        }
        return json;
    }

    private void sharePage(StubServer.Call call) throws Exception {
        String userId = call.query.get("userId");
        String syncId = call.query.get("syncId");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        synchronized (mState) {
            State.Account owner = mState.findAccount(userId);
            Map<String, String> card = null;
            if (owner != null && syncId != null) {
                for (Map<String, String> row : SyncHandler.live(mState, owner.userId, "tb_mygroup_card")) {
                    if (syncId.equals(row.get("sync_id"))) {
                        card = row;
                    }
                }
            }
            if (card == null) {
                html.append("Shared list</title></head><body><p>This list is not shared (any more).</p></body></html>");
                call.send(404, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String title = String.valueOf(card.get("title"));
            html.append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1><p>By ")
                    .append(escape(owner.nickName != null ? owner.nickName : owner.userName)).append("</p><ul>");
            for (Map<String, String> lesson : lessons(owner.userId, syncId)) {
                Set<String> ids = new HashSet<>();
                ids.add(lesson.get("sync_id"));
                html.append("<li>").append(escape(String.valueOf(lesson.get("title")))).append(" (")
                        .append(wordCount(owner.userId, ids)).append(" words)</li>");
            }
            html.append("</ul><p><a href=\"http://share.example:17272/openGroupCard.action?userId=")
                    .append(URLEncoder.encode(owner.userId, StandardCharsets.UTF_8)).append("&amp;name=")
                    .append(URLEncoder.encode(title, StandardCharsets.UTF_8)).append("&amp;syncId=")
                    .append(URLEncoder.encode(syncId, StandardCharsets.UTF_8)).append("\">Open in the app</a></p></body></html>");
        }
        call.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
