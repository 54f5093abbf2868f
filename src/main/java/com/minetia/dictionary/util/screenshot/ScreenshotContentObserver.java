/*
 * Reacts to content-change notifications by treating the newest image in external storage as a
 * possible screenshot to share. startWatching and stopWatching set a flag, and onChange checks it
 * first. On each change onChange asks for storage permission. If permission is granted, it queries
 * all external images sorted by date added, takes the last row, and passes its file path to the
 * share helper when the path lies in a Screenshots folder. If permission is denied, it opens the
 * gallery screen with an extra marking access as invalid.
 */
package com.minetia.dictionary.util.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.activity.activity.GalleryActivity;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.permission.PermissionHelper;

import java.io.File;

public class ScreenshotContentObserver extends ContentObserver {

    /**
     * Matched as a substring of the image path. For example,
     * /storage/emulated/0/Pictures/Screenshots/a.png contains /Screenshots/.
     */
    private final String SNAP_SHOT_FOLDER_PATH = File.separator+ "Screenshots" + File.separator;
    private boolean isWork = false;

    public ScreenshotContentObserver() {
        // With a null handler, onChange runs on whatever thread delivers the notification rather
        // than on a looper.
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Notifications that arrive while stopped are dropped before any permission request is
        // made.
        if (!isWork)
            return;
        PermissionHelper.requestStorage((Activity) DicApplication.getContext(), new PermissionHelper.PermissionHelperResult() {
            @Override
            public void onResult(boolean isPermissionGranted) {
                if (isPermissionGranted) {
                    String filePath = "";
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver cr = DicApplication.getContext().getContentResolver();
                    // The sort is ascending by DATE_ADDED, so moveToLast lands on the most
                    // recently added image.
                    Cursor cursor = cr.query(uri, null, null, null, MediaStore.Images.ImageColumns.DATE_ADDED);
                    if (cursor != null) {
                        try {
                        if (cursor.moveToLast()) {
                            int dataIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            filePath = cursor.getString(dataIdx);
                            cursor.close();

                            // Only images saved under a Screenshots folder are offered for
                            // sharing. Other new images are ignored.
                            if (filePath.contains(SNAP_SHOT_FOLDER_PATH)) {
                                if (DicApplication.getContext()instanceof Activity) {
                                    DMPUtil.goToShare(filePath, "");
                                }
                            }
                        }
                        } finally {
                            cursor.close();
                        }
                    }
                }else {
                    // Without storage access the image path can't be read, so the gallery screen
                    // is opened instead.
                    Intent intent = new Intent(DicApplication.getContext(), GalleryActivity.class);
                    intent.putExtra("GalleryAty_SHOW_ACCESS_INVAILD", "GalleryAty_SHOW_ACCESS_INVAILD");
                    DicApplication.getContext().startActivity(intent);
                }
            }
        });

    }


    //开启截屏监听器
    public void startWatching(){
        // Turns on handling in onChange. Notifications before this call are ignored.
        isWork = true;
    }

    //关闭截屏监听
    public void stopWatching(){
        isWork = false;
    }
}
