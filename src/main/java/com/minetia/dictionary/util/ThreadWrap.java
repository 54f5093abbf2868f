package com.minetia.dictionary.util;

/**
 * A runnable that is started like a thread, on ThreadUtil's pool. Unlike a Thread it can be
 * started again: each start runs the runnable once more, which the search classes rely on when
 * they start the same field for every search.
 */
public class ThreadWrap {

    private final Runnable mRunnable;

    public ThreadWrap(Runnable runnable) {
        mRunnable = runnable;
    }

    public void start() {
        ThreadUtil.run(mRunnable);
    }
}
