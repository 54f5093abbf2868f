/*
 * Runs a single database sync on a worker thread, then stops itself; binding is not supported.
 */
package com.minetia.dictionary.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minetia.dictionary.util.ThreadUtil;
import com.minetia.dictionary.util.request.DBSyncManage;

public class DataService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThreadUtil.run(new Runnable() {
            @Override
            public void run() {
                // Run off the main thread because onCreate runs there. stopSelf only runs after
                // sync returns.
                DBSyncManage.getInstance(getApplicationContext()).sync(getApplicationContext());
                stopSelf();
            }
        });
    }
}
