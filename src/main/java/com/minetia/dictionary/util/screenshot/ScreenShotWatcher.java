package com.minetia.dictionary.util.screenshot;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.MediaStore;

import com.minetia.dictionary.activity.helper.OnScreenshotTakenListener;

/**
 * Watches for screenshots while one of the app's screens that handle them (the
 * OnScreenshotTakenListener activities) is in front. The MediaStore observer is registered once,
 * with the first such screen, and is switched on when a screen resumes and off when it pauses; a
 * new image in a Screenshots folder is then handed to the share flow by the observer.
 */
public class ScreenShotWatcher implements Application.ActivityLifecycleCallbacks {

    private ScreenshotContentObserver mContentObserver;

    @Override
    public void onActivityResumed(Activity activity) {
        if (!(activity instanceof OnScreenshotTakenListener)) {
            return;
        }
        if (mContentObserver == null) {
            mContentObserver = new ScreenshotContentObserver();
            activity.getApplicationContext().getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
        }
        mContentObserver.startWatching();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mContentObserver != null && activity instanceof OnScreenshotTakenListener) {
            mContentObserver.stopWatching();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
