/*
 * Keeps a lazily created shared TaskManager that maps search ids to running flags in a
 * SparseBooleanArray. addTask and stopTask set those flags. isTaskRunning reads one flag,
 * isHaveOnlyTaskRun checks whether any flag is set, and reset clears them all.
 */
package com.minetia.dictionary.search;

import android.util.SparseBooleanArray;

/**
 * 搜索任务管理
 */
public class TaskManager {

    public static TaskManager taskManager;

    public static TaskManager getInstance() {
        if (taskManager == null) {
            taskManager = new TaskManager();
        }
        return taskManager;
    }

    private SparseBooleanArray searchTaskStatus = new SparseBooleanArray();

    public boolean isTaskRunning(int searchId) {
        // An id that was never added reads as false.
        return searchTaskStatus.get(searchId);
    }

    /**
     * Returns true if at least one task is still flagged as running.
     */
    public boolean isHaveOnlyTaskRun() {
        for (int i = searchTaskStatus.size() -1; i >= 0; i--) {
            if (searchTaskStatus.valueAt(i)) return true;
        }
        return false;
    }
    public void stopTask(int searchId) {
        searchTaskStatus.put(searchId, false);
    }

    public void addTask(int searchId) {
        searchTaskStatus.put(searchId, true);
    }

    /**
     * Keys are set to false rather than removed, so size and keyAt stay stable while the loop
     * runs.
     */
    public void reset() {
        int taskSize = searchTaskStatus.size();
        for (int i=0; i< taskSize; i++) {
            stopTask(searchTaskStatus.keyAt(i));
        }
    }
}
