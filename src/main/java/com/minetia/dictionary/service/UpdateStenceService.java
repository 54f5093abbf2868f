/*
 * Uses isUpdating to keep overlapping starts apart: a start while the flag is set returns at once.
 * Otherwise the flag is set and a ThreadWrap thread clears it again and calls stopSelf.
 */
package com.minetia.dictionary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minetia.dictionary.util.ThreadWrap;

/**
 * 同步例句服务
 */

public class UpdateStenceService extends Service {

    private boolean isUpdating = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (isUpdating) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Set before the thread starts, so a start that arrives in between sees the flag and
        // returns.
        isUpdating = true;
        new ThreadWrap(new Runnable() {
            @Override
            public void run() {
                isUpdating = false;
                if (!isUpdating) {
                    stopSelf();
                }
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
