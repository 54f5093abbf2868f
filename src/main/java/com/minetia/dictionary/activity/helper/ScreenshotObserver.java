/*
 * Watches the shared Pictures/Screenshots folder for files closed after writing and reports each
 * new one to an OnScreenshotTakenListener. The constructor registers only CLOSE_WRITE. onEvent
 * logs whatever event arrives, then, for a CLOSE_WRITE with a file name, builds the absolute path
 * and calls the listener unless that same name was just reported. start and stop wrap the
 * FileObserver watch, and stop also drops the listener.
 */
package com.minetia.dictionary.activity.helper;

import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import java.io.File;

public class ScreenshotObserver extends FileObserver {
    private static final String TAG = "ScreenshotObserver";
    /**
     * Computed once at class load. Events give names relative to this folder, so the trailing
     * slash lets the name be appended directly.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots/";
    private OnScreenshotTakenListener mListener;
    /**
     * Only the last reported name is remembered, compared ignoring case. A then A reports once,
     * but A, B, A reports three times.
     */
    private String mLastTakenPath;

    public ScreenshotObserver(OnScreenshotTakenListener listener) {
        super(PATH, FileObserver.CLOSE_WRITE);
        mListener = listener;
    }

    /**
     * FileObserver calls this on its own background thread, so the listener also runs there.
     */
    @Override
    public void onEvent(int event, String path) {
        Log.i(TAG, "Event:" + event + "\t" + path);
        switch (event) {
            case FileObserver.ACCESS:
                Log.i("FileObserver", "ACCESS: " + path);
                break;
            case FileObserver.MODIFY:
                Log.i("FileObserver", "MODIFY: " + path);
                break;
            case FileObserver.ATTRIB:
                Log.i("FileObserver", "ATTRIB: " + path);
                break;
            case CLOSE_WRITE:
                Log.i("FileObserver", "CLOSE_WRITE: " + path);
                break;
            case CLOSE_NOWRITE:
                Log.i("FileObserver", "CLOSE_NOWRITE: " + path);
                break;
            case OPEN:
                Log.i("FileObserver", "OPEN: " + path);
                break;
            case MOVED_FROM:
                Log.i("FileObserver", "MOVED_FROM: " + path);
                break;
            case MOVED_TO:
                Log.i("FileObserver", "MOVED_TO: " + path);
                break;
            case CREATE:
                Log.i("FileObserver", "CREATE: " + path);
                break;
            case DELETE:
                Log.i("FileObserver", "DELETE: " + path);
                break;
            case DELETE_SELF:
                Log.i("FileObserver", "DELETE_SELF: " + path);
                break;
            case MOVE_SELF:
                Log.i("FileObserver", "MOVE_SELF: " + path);
                break;
            default:
                Log.i("FileObserver", "DEFAULT(" + event + "): " + path);
        }

        if (null != path && event == CLOSE_WRITE) {
            if (null != mLastTakenPath && path.equalsIgnoreCase(mLastTakenPath)) {
                Log.i(TAG, "This event has been observed before.");
            } else {
                mLastTakenPath = path;
                File file = new File(PATH + path);
                if (null != mListener) {
                    mListener.onScreenshotTaken(file.getAbsolutePath());
                }
                Log.i(TAG, "Send event to listener.");
            }
        } else {
            Log.i(TAG, "Don't care.");
        }
    }

    public void start() {
        super.startWatching();
    }

    public void stop() {
        super.stopWatching();
        // With the listener cleared, a later start() still watches but notifies nobody.
        mListener = null;
    }
}
