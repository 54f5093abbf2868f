/*
 * Runs data requests in the background for subclasses and hands each result to its listener, with
 * all bookkeeping on one shared looper thread. A subclass passes an APIRequestTask to request. A
 * message then records the task in the static task list on that thread and submits it to this
 * instance's single-thread executor. When the callable finishes, done posts a completion message
 * back. The handler dispatches the result only if the task is still listed, so tasks dropped by a
 * later same-type request with the clear flag finish without a callback. checkTaskIfVaild runs a
 * Runnable on the same thread only while a task of the given type is still listed.
 */
package com.minetia.dictionary.util.fetchData;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class BaseAPIImpl {

    protected BaseAPIImpl() {
        // The looper belongs to the static handlerThread, so messages from every instance, and
        // every listener callback, run on that one thread; that is what keeps taskList confined to
        // a single thread.
        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case OP_TASK_NEW:
                        APIRequestTask requestTask = (APIRequestTask) msg.obj;
                        logs("任务新增:" + requestTask.getType());
                        requestImpl(requestTask);
                        break;
                    case OP_TASK_DONE:
                        requestTask = (APIRequestTask) msg.obj;
                        // A task removed by clearSameTypeRequestBefore still runs on the executor,
                        // but when it completes it fails this check and its listener is never
                        // called.
                        if (taskList.contains(requestTask)) {
                            logs("任务完成:" + requestTask.getType());
                            requestDoneImpl(requestTask);
                            requestTask.dispatchResult();
                        } else {
                            logs("任务已被取消:" + requestTask.getType());
                        }
                        break;
                    case OP_TASK_CHECK:
                        Pair<String, Runnable> obj = (Pair<String, Runnable>) msg.obj;
                        String type = obj.first;
                        Runnable runnable = obj.second;
                        // The break makes the Runnable run at most once, even if several tasks of
                        // the same type are listed.
                        for (int i = 0; i < taskList.size(); i++) {
                            if (taskList.get(i).getType().equals(type)) {
                                runnable.run();
                                break;
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // Each instance has its own executor, so its tasks run one at a time in submission order,
        // while taskList is shared by all instances.
        singleExecutorService = Executors.newSingleThreadExecutor();
    }

    private ExecutorService singleExecutorService;
    private final int OP_TASK_NEW = 0x54;
    private final int OP_TASK_DONE = 0x55;
    private final int OP_TASK_CHECK = 0x57;
    private static final HandlerThread handlerThread = new HandlerThread("ForAPI");
    private final Handler mHandler;
    private static final LinkedList<APIRequestTask> taskList = new LinkedList<>();

    static {
        // Runs once when the class loads, before any constructor calls getLooper.
        handlerThread.start();
    }

    /**
     * The task is only posted here; because the looper handles messages in order, a
     * checkTaskIfVaild call made right after this one already sees the task listed.
     */
    protected final void request(APIRequestTask r) {
        mHandler.obtainMessage(OP_TASK_NEW, r).sendToTarget();
    }

    /**
     * r runs later on the handler thread, not on the caller's thread.
     */
    protected final void checkTaskIfVaild(String requestType, Runnable r) {
        mHandler.obtainMessage(OP_TASK_CHECK, new Pair<>(requestType, r)).sendToTarget();
    }

    /**
     * Called from done on whichever thread finished the task, moving completion handling onto the
     * handler thread.
     */
    private void requestDone(APIRequestTask r) {
        mHandler.obtainMessage(OP_TASK_DONE, r).sendToTarget();
    }

    private void requestDoneImpl(APIRequestTask r) {
        taskList.remove(r);
    }

    private void requestImpl(APIRequestTask r) {
        // Clearing happens before offerLast, so the new task is never removed by its own clear.
        if (r.isClearSameTypeBefore()) {
            clearSameTypeRequestBefore(r.getType());
        }
        taskList.offerLast(r);
        singleExecutorService.execute(r);
    }

    private void clearSameTypeRequestBefore(String type) {
        for (int i = 0; i < taskList.size(); i++) {
            APIRequestTask requestTask = taskList.get(i);
            if (requestTask.getType().equals(type)) {
                taskList.remove(requestTask);
                // Steps back because removal shifts later items left; for [A1, A2, B] with type A,
                // i returns to 0 after removing A1 and A2 is then checked; without this A2 would
                // be skipped.
                i--;
            }
        }
    }

    <T> boolean takeResult(T result, APIDataListener<T> listener) {//将结果分发给监听器
        // null is the only failure signal; any non-null result returns true even without a
        // listener.
        if (result != null) {
            if (listener != null) {
                listener.onSuccess(result);
            }
            return true;
        } else {
            if (listener != null) {
                listener.onError(new APIError() {
                    @Override
                    public String getErrorCode() {
                        return "";
                    }

                    @Override
                    public String getErrorMessage() {
                        return "";
                    }
                });
            }
        }
        return false;
    }

    <T> boolean isResultSuccess(T result) {
        // With a null listener, takeResult reduces to a null check.
        return takeResult(result, null);
    }

    /**
     * An inner class, so each task reports through done to the handler of the instance that
     * created it.
     */
    public class APIRequestTask<DataType> extends FutureTask {

        private final APIDataListener<DataType> mListener;
        private final String type;
        private final boolean isClearSameTypeBefore;

        public APIRequestTask(String type, boolean clear, Callable<DataType> callable, APIDataListener<DataType> listener) {
            super(callable);
            this.mListener = listener;
            this.type = type;
            isClearSameTypeBefore = clear;
        }

        public APIDataListener<DataType> getListener() {
            return mListener;
        }

        public String getType() {
            return type;
        }

        public boolean isClearSameTypeBefore() {
            return isClearSameTypeBefore;
        }

        @Override
        public void run() {
            // The priority stays on the executor's thread, so later tasks on that thread also run
            // at the lowest priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);//降低线程优先级
            super.run();
        }

        @Override
        public DataType get() throws InterruptedException, ExecutionException {
            // Called from dispatchResult only after done, so the future has already finished and
            // get returns at once.
            return (DataType) super.get();
        }

        @Override
        protected void done() {
            // FutureTask calls done after normal completion, an exception or cancellation, so each
            // task posts one completion message in every case.
            super.done();
            requestDone(this);
        }

        /**
         * Runs on the handler thread, after requestDoneImpl has removed the task from taskList.
         */
        private void dispatchResult() {
            DataType dataType = null;
            try {
                dataType = get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // A null result or a failed callable reaches the listener's onError through takeResult.
            takeResult(dataType, mListener);
        }

    }

    private void logs(String log) {
    }
}
