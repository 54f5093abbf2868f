package com.minetia.dictionary.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background work on one shared pool. Threads are made as needed and reused when idle, so a
 * long task (a download, a sync) never holds up a short one (a search).
 */
public class ThreadUtil {

    private static final AtomicInteger mCount = new AtomicInteger();

    private static final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadUtil-" + mCount.incrementAndGet());
            // Like any thread of an app process, it does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void run(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
