/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), a replacement
 * written for this build. DicApplication only fetches the instance in onCreate; the analytics
 * service itself is not rebuilt, so the instance records nothing and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    /**
     * One instance per process. The stand-in keeps no state, so it needs nothing from the context.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }
}
