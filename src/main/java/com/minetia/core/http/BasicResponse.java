package com.minetia.core.http;

/**
 * JSON response {"data": ..., "errorCode": ..., "errorMessage": ...}. It counts as a success
 * while errorCode is null or empty.
 */
public class BasicResponse<T> implements IResponseBean {

    private T data;
    private String errorCode;
    private String errorMessage;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public boolean isSuccess() {
        return errorCode == null || errorCode.length() == 0;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
