package com.minetia.dictionary.datasync.inf;

/**
 * Description
 * 同步后回调
 */

public interface AfterSyncCallBack {

    /**
     * 密码错误
     */
    void inputNewPwd();

    /**
     * 同步失败,返回错误信息
     */
    void onError(String msg);

    /**
     * 同步成功
     */
    void onSuccess();

    /**
     * 同步异常
     */
    void onException();

    /**
     * 同步超时
     */
    void onTimeOut();

}
