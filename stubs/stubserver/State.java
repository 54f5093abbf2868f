// Stand-in for the app's servers, which can't be had (see StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's servers: the state they keep, in memory and under the data folder, which
 * starts as a copy of stubs/stubserver-data (the rows and files the shipped data asks for).
 * <ul>
 * <li>state.json: accounts, tokens, owned products and coins, synced user rows, notes and likes,
 * favourites, settings, newsletter subscriptions; written after every change;</li>
 * <li>content.json: dictionary records by table name, {"tb_single_characters": [{...}], ...},
 * each record with the fields of the app's model class (the column names) and update_time in ms;
 * read again whenever the file changes, so records can be added while the server runs;</li>
 * <li>app.json: the app version and update notice, the app configuration and translated
 * messages (see ContentHandler);</li>
 * <li>files/: what the download endpoints serve; photos/: the note photos uploaded.</li>
 * </ul>
 * Every access goes through the instance lock.
 */
class State {

    static class Account {
        String userId;
        String email;
        String userName;
        String nickName;
        String passwordSalt;
        String passwordHash;
        long createdTime;
        long coins;
        /**
         * Whether coins were ever credited: the coin balance is listed among the products then.
         */
        boolean coinAccount;
        /**
         * Owned products by SKU (price_android of tb_product), with the product id when known.
         */
        Map<String, JsonObject> products = new LinkedHashMap<>();
        /**
         * Any further fields the membership API keeps for the user.
         */
        JsonObject extra = new JsonObject();
    }

    /**
     * A user row of one of the seven synced tables, as the app sent it.
     */
    static class Row {
        Map<String, String> map;
        boolean deleted;
        /**
         * Server clock of the last change, compared with the client's lastSyncGMTTimeLong.
         */
        long serverTime;
    }

    static class Note {
        String id;
        String userId;
        String userName;
        int tabelType;
        long tabelId;
        String content;
        String photo;
        int contentType;
        long createTime;
        /**
         * Who liked the note, and when.
         */
        Map<String, Long> likes = new LinkedHashMap<>();
    }

    private static class Persisted {
        Map<String, Account> accounts = new LinkedHashMap<>();
        Map<String, String> tokens = new HashMap<>();
        Map<String, Map<String, Map<String, Row>>> rows = new HashMap<>();
        long clock;
        Map<String, Note> notes = new LinkedHashMap<>();
        long noteSeq;
        Map<String, Map<String, Long>> favourites = new HashMap<>();
        Map<String, JsonObject> settings = new HashMap<>();
        List<JsonObject> subscriptions = new ArrayList<>();
        Map<String, String> resets = new HashMap<>();
    }

    final File dataDir;
    final File filesDir;
    final File photosDir;
    private final File mStateFile;
    private final File mContentFile;
    private final File mAppFile;
    private Persisted mData;
    private long mContentStamp = -1;
    private Map<String, List<JsonObject>> mContent = new HashMap<>();
    private long mAppStamp = -1;
    private JsonObject mApp = new JsonObject();
    private final SecureRandom mRandom = new SecureRandom();

    private State(File dataDir) {
        this.dataDir = dataDir;
        filesDir = new File(dataDir, "files");
        photosDir = new File(dataDir, "photos");
        mStateFile = new File(dataDir, "state.json");
        mContentFile = new File(dataDir, "content.json");
        mAppFile = new File(dataDir, "app.json");
    }

    static State load(File dataDir) throws IOException {
        State state = new State(dataDir);
        state.filesDir.mkdirs();
        state.photosDir.mkdirs();
        if (state.mStateFile.isFile()) {
            state.mData = StubServer.GSON.fromJson(Files.readString(state.mStateFile.toPath()), Persisted.class);
        }
        if (state.mData == null) {
            state.mData = new Persisted();
        }
        return state;
    }

    /**
     * Writes state.json; called after each change, under the lock.
     */
    synchronized void save() {
        try {
            File tmp = new File(dataDir, "state.json.tmp");
            Files.writeString(tmp.toPath(), StubServer.GSON.toJson(mData));
            Files.move(tmp.toPath(), mStateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + mStateFile, e);
        }
    }

    // ---- accounts ----

    synchronized Map<String, Account> accounts() {
        return mData.accounts;
    }

    /**
     * The account a login name names: its email, user name or user id, compared without case.
     */
    synchronized Account findAccount(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account account : mData.accounts.values()) {
            if (name.equalsIgnoreCase(account.email) || name.equalsIgnoreCase(account.userName) || name.equals(account.userId)) {
                return account;
            }
        }
        return null;
    }

    synchronized Account addAccount(String email, String userName, String nickName, String password) {
        Account account = new Account();
        account.userId = String.valueOf(100000 + mData.accounts.size() + 1);
        account.email = email;
        account.userName = userName;
        account.nickName = nickName;
        account.createdTime = System.currentTimeMillis();
        setPassword(account, password);
        mData.accounts.put(account.userId, account);
        return account;
    }

    synchronized void setPassword(Account account, String password) {
        account.passwordSalt = randomHex(8);
        account.passwordHash = hash(account.passwordSalt, password);
        // a new password ends every session of the old one
        mData.tokens.values().removeIf(userId -> userId.equals(account.userId));
    }

    synchronized boolean checkPassword(Account account, String password) {
        return account.passwordHash != null && account.passwordHash.equals(hash(account.passwordSalt, password));
    }

    /**
     * A password-reset key for the account, as sent in the reset mail.
     */
    synchronized String newResetKey(Account account) {
        String key = randomHex(16);
        mData.resets.put(key, account.userId);
        return key;
    }

    /**
     * The account of a reset key, null for an unknown key; use takes the key up.
     */
    synchronized Account resetKeyAccount(String key, boolean use) {
        String userId = key == null ? null : use ? mData.resets.remove(key) : mData.resets.get(key);
        return userId == null ? null : mData.accounts.get(userId);
    }

    synchronized String newToken(Account account) {
        String token = randomHex(16);
        mData.tokens.put(token, account.userId);
        return token;
    }

    synchronized void dropToken(String token) {
        if (token != null) {
            mData.tokens.remove(token);
        }
    }

    /**
     * The account a token was issued to, or null when the token is unknown or was ended.
     */
    synchronized Account byToken(String token) {
        if (token == null) {
            return null;
        }
        String userId = mData.tokens.get(token);
        return userId == null ? null : mData.accounts.get(userId);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] out = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : out) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- synced user rows ----

    /**
     * The rows of one user's table by sync_id, created on first use.
     */
    synchronized Map<String, Row> rows(String userId, String table) {
        return mData.rows.computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(table, k -> new LinkedHashMap<>());
    }

    /**
     * A server time later than every one given before, so a row changed in the same millisecond
     * as the last answer is still newer than it.
     */
    synchronized long tick() {
        mData.clock = Math.max(System.currentTimeMillis(), mData.clock + 1);
        return mData.clock;
    }

    // ---- notes, favourites, settings, subscriptions ----

    synchronized Map<String, Note> notes() {
        return mData.notes;
    }

    synchronized String nextNoteId() {
        return String.valueOf(++mData.noteSeq);
    }

    /**
     * blogId → time marked, of one user.
     */
    synchronized Map<String, Long> favourites(String userId) {
        return mData.favourites.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    synchronized Map<String, JsonObject> settings() {
        return mData.settings;
    }

    synchronized List<JsonObject> subscriptions() {
        return mData.subscriptions;
    }

    // ---- content records and app configuration (files the lead may edit) ----

    /**
     * The records of one dictionary table, from content.json as it is now.
     */
    synchronized List<JsonObject> content(String table) {
        long stamp = mContentFile.isFile() ? mContentFile.lastModified() ^ mContentFile.length() : 0;
        if (stamp != mContentStamp) {
            Map<String, List<JsonObject>> content = new HashMap<>();
            if (mContentFile.isFile()) {
                JsonObject root = readJson(mContentFile);
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    List<JsonObject> records = new ArrayList<>();
                    if (entry.getValue().isJsonArray()) {
                        for (JsonElement e : (JsonArray) entry.getValue()) {
                            if (e.isJsonObject()) {
                                records.add(e.getAsJsonObject());
                            }
                        }
                    }
                    content.put(entry.getKey(), records);
                }
            }
            mContent = content;
            mContentStamp = stamp;
        }
        List<JsonObject> records = mContent.get(table);
        return records == null ? new ArrayList<>() : records;
    }

    /**
     * app.json as it is now; an empty object when there is none.
     */
    synchronized JsonObject app() {
        long stamp = mAppFile.isFile() ? mAppFile.lastModified() ^ mAppFile.length() : 0;
        if (stamp != mAppStamp) {
            mApp = mAppFile.isFile() ? readJson(mAppFile) : new JsonObject();
            mAppStamp = stamp;
        }
        return mApp;
    }

    synchronized long appFileTime() {
        return mAppFile.isFile() ? mAppFile.lastModified() : 0;
    }

    private static JsonObject readJson(File file) {
        try {
            JsonElement element = JsonParser.parseString(Files.readString(file.toPath()));
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
