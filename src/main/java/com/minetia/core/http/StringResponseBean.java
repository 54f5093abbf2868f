package com.minetia.core.http;

/**
 * A response kept as its raw text. HttpRequest creates the subclass with its no-argument
 * constructor and hands it the whole body through setResponseData.
 */
public abstract class StringResponseBean implements IResponseBean {

    private String responseData;

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
}
