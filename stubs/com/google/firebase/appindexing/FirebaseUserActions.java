/*
 * Stand-in for Firebase App Indexing's user actions (com.google.firebase.appindexing
 * .FirebaseUserActions), a replacement written for this build. SplashActivity starts its view
 * action in onStart and ends it in onStop and uses no answer; the indexing service is not
 * rebuilt, so the stand-in only writes each start and end to the Android log.
 */
package com.google.firebase.appindexing;

import android.util.Log;

public final class FirebaseUserActions {

    private static final String TAG = "FirebaseUserActions";

    private static FirebaseUserActions sInstance;

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseUserActions();
        }
        return sInstance;
    }

    public void start(Action action) {
        Log.d(TAG, "start " + action);
    }

    public void end(Action action) {
        Log.d(TAG, "end " + action);
    }
}
