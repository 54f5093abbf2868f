/*
 * Callback for a data request: onSuccess gets the result, otherwise onError.
 */
package com.minetia.dictionary.util.fetchData;

/**
 * 描述：获取页面数据业务的结果回调
 */

public interface APIDataListener<T> {
    void onSuccess(T data);
    void onError(APIError e);
}
