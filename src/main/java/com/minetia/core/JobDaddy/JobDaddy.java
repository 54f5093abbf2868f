package com.minetia.core.JobDaddy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.minetia.core.util.UIBlockChecker;

/**
 * Watches the jobs the main thread runs: in a debuggable build each main-thread message that
 * runs longer than BLOCK_THRESHOLD ms is logged with the stack it was blocked in.
 */
public class JobDaddy {
    private static final String TAG = "JobDaddy";
    private static final long BLOCK_THRESHOLD = 500;
    private static JobDaddy sInstance;
    private boolean mWatching;

    public static synchronized JobDaddy getInstance() {
        if (sInstance == null) {
            sInstance = new JobDaddy();
        }
        return sInstance;
    }

    /**
     * Starts watching once per process; later calls and release builds do nothing.
     */
    public synchronized void initDaddy(Context context) {
        if (mWatching || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }
        mWatching = true;
        UIBlockChecker.check(BLOCK_THRESHOLD, new UIBlockChecker.CallBack() {
            @Override
            public void onBlock(String msg) {
                Log.w(TAG, msg);
            }
        });
    }
}
