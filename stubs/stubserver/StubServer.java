// Stand-in for the app's servers, which can't be had.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (membership, sync, content update, notes and favourites, top
 * search, downloads, app update, shared lists), which can't be had. One process on 127.0.0.1
 * answers every *.example host the app calls: port 80 (http), 443 (https) and 17272 (the share
 * link host share.example:17272). Hosts are told apart by path only, since no two servers share
 * one. State lives in memory and in files under the data folder (see {@link State}).
 * <p>
 * HTTPS needs a PKCS12 keystore named by the system properties stubserver.keystore and
 * stubserver.storepass, holding a certificate for every https host.
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final String CONTROL_THREAD = "stubserver-control";
    /**
     * The server's own data: content.json and files/ for the rows the app ships with (the project
     * folder is the working directory).
     */
    private static final File SHIPPED = new File("stubs/stubserver-data");
    private static StubServer sRunning;

    private final File mDataDir;
    private final State mState;
    private final List<HttpServer> mServers = new ArrayList<>();
    private ExecutorService mExecutor;
    /**
     * Lives while the server runs; interrupting it stops the server.
     */
    private final Thread mControl;
    private final MemberHandler mMember;
    private final SyncHandler mSync;
    private final ContentHandler mContent;
    private final MessageHandler mMessage;

    /**
     * @param control the control thread of a server already running in this JVM, or null to make
     *                a new server
     */
    private StubServer(File dataDir, Thread control) throws IOException {
        mDataDir = dataDir;
        if (control != null) {
            mControl = control;
            mState = null;
            mMember = null;
            mSync = null;
            mContent = null;
            mMessage = null;
            return;
        }
        mState = State.load(dataDir);
        mMember = new MemberHandler(mState);
        mSync = new SyncHandler(mState);
        mContent = new ContentHandler(mState);
        mMessage = new MessageHandler(mState);
        mControl = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                shutDown();
            }
        }, CONTROL_THREAD);
        mControl.setDaemon(true);
    }

    /**
     * Starts the server on the data folder, or returns the one already running (whatever folder
     * it was started on). A data folder that is new or empty starts as a copy of the server's own
     * data, stubs/stubserver-data. A server started by a copy of this class in another class loader of the
     * same JVM (e.g. another Robolectric sandbox) counts as running: the instance returned then
     * only stops it.
     */
    public static synchronized StubServer start(File dataDir) throws IOException {
        if (sRunning != null && sRunning.mControl.isAlive()) {
            return sRunning;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (CONTROL_THREAD.equals(thread.getName()) && thread.isAlive()) {
                sRunning = new StubServer(dataDir, thread);
                return sRunning;
            }
        }
        String[] old = dataDir.list();
        if (old == null || old.length == 0) {
            shipped(SHIPPED.toPath(), dataDir.toPath());
        }
        dataDir.mkdirs();
        StubServer server = new StubServer(dataDir, null);
        server.bind();
        sRunning = server;
        return server;
    }

    /**
     * A new data folder starts as a copy of the server's own data (made by data/build.sh).
     */
    private static void shipped(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
    }

    public File getDataDir() {
        return mDataDir;
    }

    /**
     * Stops the server; its ports are free when this returns.
     */
    public void stop() {
        mControl.interrupt();
        try {
            mControl.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (StubServer.class) {
            if (sRunning == this) {
                sRunning = null;
            }
        }
    }

    /**
     * Runs in the control thread once it is interrupted.
     */
    private void shutDown() {
        for (HttpServer server : mServers) {
            server.stop(0);
        }
        mServers.clear();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    private void bind() throws IOException {
        // The address the hosts setting gives the app's hosts (loopback), so that runs can use separate ones.
        InetAddress loopback = InetAddress.getByName("members.example");
        mExecutor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            HttpServer share = HttpServer.create(new InetSocketAddress(loopback, 17272), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{http, https, share}) {
                mServers.add(server);
                server.createContext("/", this::handle);
                server.setExecutor(mExecutor);
                server.start();
            }
        } catch (IOException | RuntimeException e) {
            shutDown();
            throw e;
        }
        mControl.start();
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("stubserver.keystore");
        String pass = System.getProperty("stubserver.storepass");
        if (path == null || pass == null) {
            throw new IOException("system properties stubserver.keystore and stubserver.storepass must name the PKCS12 keystore");
        }
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, pass.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load keystore " + path, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            String path = call.path;
            boolean handled;
            if (path.startsWith("/datasync/")) {
                handled = mSync.handle(call);
            } else if (path.startsWith("/WccMessage/") || path.startsWith("/shareGroupCard") || path.startsWith("/openGroupCard")) {
                handled = mMessage.handle(call);
            } else if (path.startsWith("/dictionaryMobile/") || path.startsWith("/ajaxsearch/") || path.startsWith("/message/ws/")
                    || path.contains("!detailPic.action")) {
                handled = mContent.handle(call);
            } else {
                handled = mMember.handle(call) || mContent.serveStatic(call);
            }
            if (!handled) {
                call.send(404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!call.sent) {
                call.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * One request: method, path, query, body (and its form fields when multipart or urlencoded),
     * plus the ways to answer it.
     */
    static class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        /**
         * Form fields of a multipart or urlencoded body; text fields as UTF-8.
         */
        final Map<String, String> form = new HashMap<>();
        /**
         * File parts of a multipart body by field name.
         */
        final Map<String, byte[]> files = new HashMap<>();
        boolean sent;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parseQuery(text()));
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * The body as a JSON object; an empty body gives an empty object.
         */
        JsonObject json() {
            String text = text().trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        /**
         * A request field from the form, else from the query.
         */
        String param(String name) {
            if (form.containsKey(name)) {
                return form.get(name);
            }
            if (query.containsKey(name)) {
                return query.get(name);
            }
            return null;
        }

        void sendJson(Object json) throws IOException {
            String text = json instanceof JsonElement ? GSON.toJson((JsonElement) json) : GSON.toJson(json);
            send(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String contentType, byte[] data) throws IOException {
            sent = true;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        void sendFile(File file, String contentType) throws IOException {
            sent = true;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
            if (file.length() > 0) {
                try (OutputStream out = exchange.getResponseBody(); InputStream in = new FileInputStream(file)) {
                    in.transferTo(out);
                }
            }
        }

        private void parseMultipart(String type) {
            int at = type.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            String boundary = type.substring(at + 9).replace("\"", "").trim();
            int semi = boundary.indexOf(';');
            if (semi >= 0) {
                boundary = boundary.substring(0, semi);
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int contentStart = headEnd + 4;
                int contentEnd = Math.max(contentStart, next - 2); // CRLF before the delimiter
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                String name = headerParam(head, "name");
                if (name != null) {
                    if (headerParam(head, "filename") != null) {
                        files.put(name, content);
                    } else {
                        form.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerParam(String head, String key) {
            for (String piece : head.split(";|\r\n")) {
                String p = piece.trim();
                if (p.startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
