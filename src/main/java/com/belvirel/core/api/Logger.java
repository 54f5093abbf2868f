package com.belvirel.core.api;

import android.util.Log;

/**
 * Finer-level logging of the API, written to the debug log only while enabled.
 */
public class Logger {

    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
