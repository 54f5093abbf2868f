package com.minetia.core.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request for HttpRequest. POST sends requestData as a JSON body; POST_FORM sends a
 * multipart form of the upload nodes (and requestData, if any, as the field "data"); GET with a
 * destination file, as built by DownloadBuilder, downloads into that file.
 */
public class RequestBean {

    public enum HttpMethod {
        GET, POST, POST_FORM
    }

    /**
     * Keys of one upload node, the same that core.http.HttpUtil reads.
     */
    static final String KEY_CONTENT_UPLOAD = "KEY_CONTENT_UPLOAD";
    static final String KEY_CONTENT_FILE_DESCRIPTION = "KEY_CONTENT_FILE_DESCRIPTION";
    static final String KEY_CONTENT_TYPE = "KEY_CONTENT_TYPE";

    private final String url;
    private final String requestData;
    private final int tryTimes;
    private final int timeout;
    private final Class<? extends IResponseBean> responseClass;
    private final HttpMethod httpMethod;
    private String desFilePath;
    private String md5Code;
    private final List<Map<String, Object>> uploadNodes = new ArrayList<>();
    private volatile boolean cancelled;

    /**
     * @param tryTimes      how often the request is sent when the connection fails or times out
     * @param timeout       connect and read timeout in seconds
     * @param responseClass the class the answer is parsed into: a StringResponseBean gets the
     *                      raw text, any other class is filled from the JSON
     */
    public RequestBean(String url, String requestData, int tryTimes, int timeout, Class<? extends IResponseBean> responseClass, HttpMethod httpMethod) {
        this.url = url;
        this.requestData = requestData;
        this.tryTimes = tryTimes;
        this.timeout = timeout;
        this.responseClass = responseClass;
        this.httpMethod = httpMethod;
    }

    /**
     * Adds a form part. description gives the Content-Disposition parameters, e.g. name and
     * filename; contentType may be null.
     */
    public void addUploadNode(HttpUploadContent content, Map<String, String> description, String contentType) {
        Map<String, Object> node = new HashMap<>();
        node.put(KEY_CONTENT_UPLOAD, content);
        node.put(KEY_CONTENT_FILE_DESCRIPTION, description);
        node.put(KEY_CONTENT_TYPE, contentType);
        uploadNodes.add(node);
    }

    public int getTimeout() {
        return timeout;
    }

    String getUrl() {
        return url;
    }

    String getRequestData() {
        return requestData;
    }

    int getTryTimes() {
        return tryTimes;
    }

    Class<? extends IResponseBean> getResponseClass() {
        return responseClass;
    }

    HttpMethod getHttpMethod() {
        return httpMethod;
    }

    String getDesFilePath() {
        return desFilePath;
    }

    String getMD5Code() {
        return md5Code;
    }

    List<Map<String, Object>> getUploadNodes() {
        return uploadNodes;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Builds a download: GET of url into desFilePath, checked against md5Code when one is set.
     */
    public static class DownloadBuilder {
        private static final int DOWNLOAD_TIME_OUT = 30;

        private String url;
        private String desFilePath;
        private String md5Code;

        public DownloadBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public DownloadBuilder setDesFilePath(String desFilePath) {
            this.desFilePath = desFilePath;
            return this;
        }

        public DownloadBuilder setMD5Code(String md5Code) {
            this.md5Code = md5Code;
            return this;
        }

        public RequestBean build() {
            RequestBean requestBean = new RequestBean(url, null, 1, DOWNLOAD_TIME_OUT, null, HttpMethod.GET);
            requestBean.desFilePath = desFilePath;
            requestBean.md5Code = md5Code;
            return requestBean;
        }
    }
}
