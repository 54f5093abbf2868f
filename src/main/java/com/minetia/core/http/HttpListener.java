package com.minetia.core.http;

/**
 * Results of HttpRequest.request. Every method runs on the thread that called request, which
 * blocks until one of the result methods has run.
 */
public interface HttpListener<T extends IResponseBean> {

    /**
     * Runs first, before anything is sent.
     */
    void onDoBeforeRequest(RequestBean requestBean);

    /**
     * A 2xx answer whose parsed response says isSuccess(); null for a finished download.
     */
    void onSuccess(RequestBean requestBean, T response);

    /**
     * The last try ran out of time (not for downloads, which report it through onException).
     */
    void onTimeOut(RequestBean requestBean, Exception e);

    /**
     * A 2xx answer whose parsed response says it failed.
     */
    void onError(RequestBean requestBean, T response);

    /**
     * Anything else that went wrong, e.g. an unreadable answer or a failed download.
     */
    void onException(RequestBean requestBean, Exception e);

    /**
     * No network (code -1), or the server answered with this non-2xx HTTP status.
     */
    void onConnectError(RequestBean requestBean, int netErrorCode);
}
