/*
 * Sends one RequestBean over HttpURLConnection and reports the outcome to an HttpListener.
 * request() checks the network, then tries send() or download() up to the bean's try count, and
 * deliver() parses the body into the bean's response class and picks onSuccess or onError. Each
 * open() registers its connection in mConnections under the bean, and request() removes it after
 * every try, so cancel() can flag the bean from another thread and close the live connection.
 * Status and MD5 failures stop retrying at once, while other IOExceptions such as timeouts go on
 * to the next try.
 */
package com.minetia.core.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.minetia.core.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends a RequestBean with HttpURLConnection. A request runs on the calling thread and has
 * reported to its HttpListener, on that same thread, when request() returns; callers therefore
 * run it off the main thread. A cancelled request reports nothing.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    /**
     * Passed to onConnectError when no network is connected; because it is negative, it cannot be
     * taken for an HTTP status.
     */
    private static final int NET_ERROR_NO_NETWORK = -1;
    /**
     * A download follows at most five redirects; if the answer after the fifth is still 3xx, it
     * fails as a StatusException.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Each form part begins with "--" plus this marker, and the body ends with the marker followed
     * by "--", so it must not occur inside any uploaded content.
     */
    private static final String BOUNDARY = "----HttpRequestFormBoundary";
    private static final String LINE_END = "\r\n";

    private static HttpRequest sInstance;
    /**
     * Null until init(), and while null, isNetworkConnected assumes a network.
     */
    private static Context sContext;

    private final Gson mGson = new Gson();
    /**
     * The connection each running request has open, so cancel() can close it from another thread.
     */
    private final Map<RequestBean, HttpURLConnection> mConnections = new ConcurrentHashMap<>();

    /**
     * Download progress in percent, from 0 to 100, reported each time the whole percent changes.
     */
    public interface HttpRequestListener {
        /**
         * Receives a whole-number percent widened to double.
         */
        void onProgress(double progress);
    }

    /**
     * The downloaded file does not have the MD5 the request asked for; the file is deleted.
     */
    public static class FileInvalidException extends Exception {
        public FileInvalidException(String message) {
            super(message);
        }
    }

    /**
     * The server answered with a status other than 2xx.
     */
    private static class StatusException extends IOException {
        private final int status;

        StatusException(int status) {
            super("HTTP status " + status);
            this.status = status;
        }
    }

    /**
     * Keeps the application context, used to see whether a network is connected.
     */
    public static void init(Context context) {
        // Taking the application context keeps this static field from holding on to an Activity.
        sContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance, whose Gson and
     * connection map all requests share.
     */
    public static synchronized HttpRequest getInstance() {
        if (sInstance == null) {
            sInstance = new HttpRequest();
        }
        return sInstance;
    }

    public static <T extends IResponseBean> void httpRequest(RequestBean requestBean, HttpListener<T> listener) {
        getInstance().request(requestBean, listener, null);
    }

    /**
     * Connection failures and timeouts are tried again up to the bean's try times; an answer of
     * the server is not. A download reports every failure through onException.
     */
    public <T extends IResponseBean> void request(RequestBean requestBean, HttpListener<T> listener, HttpRequestListener progressListener) {
        // A destination file path makes this a download, and everything below branches on it.
        boolean download = requestBean.getDesFilePath() != null;
        // Runs even when the network check below fails at once.
        listener.onDoBeforeRequest(requestBean);
        if (!isNetworkConnected()) {
            if (download) {
                listener.onException(requestBean, new ConnectException("No network"));
            } else {
                listener.onConnectError(requestBean, NET_ERROR_NO_NETWORK);
            }
            return;
        }
        String body = null;
        Exception failure = null;
        // A try count of 0 or less still gives one try, and 3 gives up to three.
        int tries = Math.max(1, requestBean.getTryTimes());
        // The cancel flag is checked before each try, so a cancel between tries stops further
        // ones.
        for (int i = 0; i < tries && !requestBean.isCancelled(); i++) {
            try {
                body = download ? download(requestBean, progressListener) : send(requestBean);
                // Clears the failure of an earlier try once this one has succeeded.
                failure = null;
                break;
            } catch (StatusException | FileInvalidException e) {
                failure = e;
                break;
            } catch (IOException e) {
                Log.w(TAG, "try " + (i + 1) + " of " + requestBean.getUrl() + " failed: " + e);
                failure = e;
            } catch (RuntimeException e) {
                failure = e;
                break;
            } finally {
                // Runs after every try, so a later cancel() finds no connection to close and the
                // map does not grow.
                mConnections.remove(requestBean);
            }
        }
        // Checked after the loop as well, so a request cancelled while its last try finished
        // reports nothing, even on success.
        if (requestBean.isCancelled()) {
            return;
        }
        if (failure == null) {
            deliver(requestBean, body, listener);
        } else if (download) {
            listener.onException(requestBean, failure);
        } else if (failure instanceof StatusException) {
            listener.onConnectError(requestBean, ((StatusException) failure).status);
        } else if (failure instanceof SocketTimeoutException) {
            listener.onTimeOut(requestBean, failure);
        } else {
            listener.onException(requestBean, failure);
        }
    }

    /**
     * Stops the request: its connection is closed and it reports nothing more. A null bean, or
     * one that has finished, is ignored.
     */
    public void cancel(RequestBean requestBean) {
        if (requestBean == null) {
            return;
        }
        // The flag is set before the connection is closed, so the request thread sees it after the
        // closed connection ends its try.
        requestBean.setCancelled(true);
        HttpURLConnection con = mConnections.remove(requestBean);
        if (con != null) {
            con.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends IResponseBean> void deliver(RequestBean requestBean, String body, HttpListener<T> listener) {
        // The file path that download() returned is not passed on, and onSuccess gets null.
        if (requestBean.getDesFilePath() != null) {
            listener.onSuccess(requestBean, null);
            return;
        }
        T response;
        boolean success;
        try {
            // Errors from parsing or from isSuccess() go to onException; the cast assumes the
            // bean's response class fits the listener's T.
            response = (T) parse(requestBean.getResponseClass(), body);
            success = response.isSuccess();
        } catch (Exception e) {
            listener.onException(requestBean, e);
            return;
        }
        if (success) {
            listener.onSuccess(requestBean, response);
        } else {
            listener.onError(requestBean, response);
        }
    }

    private IResponseBean parse(Class<? extends IResponseBean> responseClass, String body) throws Exception {
        // String beans get the raw body; the no-argument constructor is made accessible so that a
        // private one works too.
        if (StringResponseBean.class.isAssignableFrom(responseClass)) {
            Constructor<? extends IResponseBean> constructor = responseClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            StringResponseBean response = (StringResponseBean) constructor.newInstance();
            response.setResponseData(body);
            return response;
        }
        IResponseBean response = mGson.fromJson(body, responseClass);
        // Gson gives null for an empty body, and that case is reported as an exception.
        if (response == null) {
            throw new IOException("Empty response");
        }
        return response;
    }

    @SuppressWarnings("deprecation")
    private static boolean isNetworkConnected() {
        if (sContext == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, the device counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private HttpURLConnection open(RequestBean requestBean, String url) throws IOException {
        Log.d(TAG, "open " + url);
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // The bean's timeout is in seconds: 10 gives 10000 ms for connecting and again for each
        // read.
        int timeout = requestBean.getTimeout() * 1000;
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setRequestProperty("Accept-Charset", "UTF-8");
        // Replaces the entry for this bean, so after a redirect cancel() closes the newest
        // connection.
        mConnections.put(requestBean, con);
        return con;
    }

    private String send(RequestBean requestBean) throws IOException {
        HttpURLConnection con = open(requestBean, requestBean.getUrl());
        // Methods other than POST_FORM and POST send no body and keep HttpURLConnection's default
        // GET.
        if (requestBean.getHttpMethod() == RequestBean.HttpMethod.POST_FORM) {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            writeForm(requestBean, con.getOutputStream());
        } else if (requestBean.getHttpMethod() == RequestBean.HttpMethod.POST) {
            String requestData = requestBean.getRequestData();
            // Null request data is sent as an empty body of length 0.
            byte[] data = requestData == null ? new byte[0] : requestData.getBytes(StandardCharsets.UTF_8);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The length is known up front, so the body goes out with a Content-Length header
            // rather than chunked.
            con.setFixedLengthStreamingMode(data.length);
            OutputStream out = con.getOutputStream();
            out.write(data);
            out.close();
        }
        // This call sends the request if it has not gone yet and waits for the status line.
        int status = con.getResponseCode();
        // Any 2xx passes, e.g. 200 or 204, while 404 or 500 ends the tries as a StatusException.
        if (status / 100 != 2) {
            throw new StatusException(status);
        }
        InputStream in = con.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try {
            copy(in, text);
        } finally {
            in.close();
        }
        // The body is decoded as UTF-8 whatever charset the server names.
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private void writeForm(RequestBean requestBean, OutputStream out) throws IOException {
        if (requestBean.getRequestData() != null) {
            // The request data goes first, as a part named data with no Content-Type.
            writePart(out, "name=\"data\"", null, new HttpUploadContentInString(requestBean.getRequestData()));
        }
        for (Map<String, Object> node : requestBean.getUploadNodes()) {
            Map<String, String> description = (Map<String, String>) node.get(RequestBean.KEY_CONTENT_FILE_DESCRIPTION);
            // name="..." first, then the other parameters such as filename="..."
            StringBuilder disposition = new StringBuilder();
            if (description != null) {
                if (description.containsKey("name")) {
                    // For {name=file, filename=a.png} the result is name="file"; filename="a.png",
                    // with the other parameters in the map's own order.
                    disposition.append("name=\"").append(description.get("name")).append('"');
                }
                for (Map.Entry<String, String> entry : description.entrySet()) {
                    if (!"name".equals(entry.getKey())) {
                        disposition.append(disposition.length() > 0 ? "; " : "").append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
                    }
                }
            }
            // A null content type leaves out the part's Content-Type line.
            writePart(out, disposition.toString(), (String) node.get(RequestBean.KEY_CONTENT_TYPE),
                    (HttpUploadContent) node.get(RequestBean.KEY_CONTENT_UPLOAD));
        }
        // The closing marker ends the form, and closing the stream finishes the request body.
        out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private void writePart(OutputStream out, String disposition, String contentType, HttpUploadContent content) throws IOException {
        StringBuilder head = new StringBuilder("--").append(BOUNDARY).append(LINE_END)
                .append("Content-Disposition: form-data; ").append(disposition).append(LINE_END);
        if (contentType != null) {
            head.append("Content-Type: ").append(contentType).append(LINE_END);
        }
        // The empty line separates the part's headers from its content.
        head.append(LINE_END);
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        InputStream in = content.getInputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the answer to the bean's destination file and returns the file's path.
     */
    private String download(RequestBean requestBean, HttpRequestListener progressListener) throws IOException, FileInvalidException {
        String url = requestBean.getUrl();
        HttpURLConnection con = open(requestBean, url);
        int status = con.getResponseCode();
        // HttpURLConnection follows a redirect only within one protocol; http to https is followed here.
        for (int i = 0; status / 100 == 3 && i < MAX_REDIRECTS; i++) {
            // Location is resolved against the current URL, so a relative one such as /file.zip
            // works.
            url = new URL(new URL(url), con.getHeaderField("Location")).toString();
            // The old connection is closed before the next one is opened and registered.
            con.disconnect();
            con = open(requestBean, url);
            status = con.getResponseCode();
        }
        if (status / 100 != 2) {
            throw new StatusException(status);
        }
        // This is -1 when the server sends no length, and progress is then not reported.
        long total = con.getContentLengthLong();
        File file = FileUtil.createFileIfNeed(requestBean.getDesFilePath());
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only handles a checked exception; if
            // it were thrown, it would reach onException through the runtime branch.
            throw new IllegalStateException(e);
        }
        InputStream in = con.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                // The digest is fed while writing, so the file need not be read again.
                md5.update(buffer, 0, read);
                done += read;
                // The percent is compared in whole steps: with a total of 200000, 8192 bytes give
                // 4, and further bytes that still give 4 report nothing.
                if (progressListener != null && total > 0 && (int) (done * 100 / total) != lastPercent) {
                    lastPercent = (int) (done * 100 / total);
                    progressListener.onProgress(lastPercent);
                }
            }
        } finally {
            in.close();
            out.close();
        }
        String md5Code = requestBean.getMD5Code();
        // Checked only when the bean gives an MD5, and compared without regard to case.
        if (md5Code != null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Masking with 0xff keeps a negative byte from sign-extending: -1 becomes ff, not
                // ffffffff.
                hex.append(String.format("%02x", b & 0xff));
            }
            if (!md5Code.equalsIgnoreCase(hex.toString())) {
                file.delete();
                throw new FileInvalidException(url + " has MD5 " + hex + ", expected " + md5Code);
            }
        }
        return file.getPath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
