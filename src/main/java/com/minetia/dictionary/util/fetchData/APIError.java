/*
 * Describes a failed data request by an error code and message.
 */
package com.minetia.dictionary.util.fetchData;

/**
 * 描述：得到页面数据异常时的返回数据
 */

public interface APIError {

    String getErrorCode();
    String getErrorMessage();
}
