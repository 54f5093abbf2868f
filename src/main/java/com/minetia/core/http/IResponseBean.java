package com.minetia.core.http;

/**
 * A parsed response: HttpRequest calls HttpListener.onSuccess when isSuccess() is true, else
 * onError.
 */
public interface IResponseBean {

    boolean isSuccess();

    String getErrorCode();

    void setErrorCode(String errorCode);

    String getErrorMessage();
}
