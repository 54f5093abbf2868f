/*
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent), a replacement written
 * for this build from the app's calls: DicApplication configures it through the Builder, and the
 * screens log named events, some with a parameter map. The analytics service is not rebuilt:
 * nothing is sent anywhere; when logging was enabled through the Builder, each event is written to
 * the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean sLogEnabled;

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (sLogEnabled) {
            Log.i(TAG, "event " + eventId + (parameters == null ? "" : " " + parameters));
        }
    }

    /**
     * Collects the settings that build(Context, String) starts the agent with.
     */
    public static class Builder {

        private boolean mLogEnabled;
        private boolean mCaptureUncaughtExceptions;
        private long mContinueSessionMillis;
        private FlurryAgentListener mListener;

        public Builder withLogEnabled(boolean logEnabled) {
            mLogEnabled = logEnabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
            mCaptureUncaughtExceptions = captureUncaughtExceptions;
            return this;
        }

        public Builder withContinueSessionMillis(long continueSessionMillis) {
            mContinueSessionMillis = continueSessionMillis;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Starts the stand-in. With no service behind it, the whole run of the app is its one
         * session, so the listener hears of the session start right here. Crash capture and the
         * session timeout are only reported in the log.
         */
        public void build(Context context, String apiKey) {
            sLogEnabled = mLogEnabled;
            if (sLogEnabled) {
                Log.i(TAG, "started for " + context.getPackageName() + " with key " + apiKey
                        + ", captureUncaughtExceptions " + mCaptureUncaughtExceptions
                        + ", continueSessionMillis " + mContinueSessionMillis);
            }
            if (mListener != null) {
                mListener.onSessionStarted();
            }
        }
    }
}
