/*
 * Callback that receives the absolute path of a newly written screenshot.
 */
package com.minetia.dictionary.activity.helper;

public interface OnScreenshotTakenListener {
    public void onScreenshotTaken(String path);
}
