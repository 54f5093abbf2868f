/*
 * Declares the callback-driven sync entry point and the step values, which a status query can
 * report under the syncing_status preference key.
 */
package com.minetia.dictionary.datasync.inf;

/**
 * Describle:同步管理回调
 */
public interface DoSyncManager {

    int SYNC_STATU_SYNCSTEPONE = 1;
    int SYNC_STATU_SYNCSTEPTWO = 2;
    int SYNC_STATU_SYNCSFINISH = 0;
    String PREFERENCE_SYNC_STATUS = "syncing_status";

    /**
     * 同步
     */
    void doSyncByTime(AfterSyncCallBack callBack);

    /**
     * 当前同步状态
     */
    int syncStatus();
}
