/*
 * Posts a study-reminder notification when an alarm broadcast arrives, but only if the
 * "turn_on_reminder" preference is on. Tapping the notification opens MainActivity if its static
 * instance exists, or SplashActivity otherwise. The alarm_after_7days extra selects a fixed
 * English title with id 200 and request code 1. Without it, the title comes from language
 * preferences, with id 100 and request code 0.
 */
package com.minetia.dictionary.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.SplashActivity;
import com.minetia.wcc.dictionary.R;

/**
 * 闹铃发广播使用这个函数
 */

public class AlarmBroadCast extends BroadcastReceiver {

    public NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;
    Context context;
    int notifyId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        PreferencesWrapper prefInstance = PreferencesWrapper.getInstanse(context);
        Boolean isTurnOn = prefInstance.getPreferenceBooleanValue("turn_on_reminder");

        if (isTurnOn) {
            LanguagePreferences languagePreferences = LanguagePreferences.getInstanse(context);

            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder = new NotificationCompat.Builder(context);

            PendingIntent contentIntent;
            CharSequence notificationTitle = null;
            Intent intentaaa = null;

            // MainActivity's static instance is null when the main screen is not live, so the tap
            // starts from the splash screen instead.
            if (MainActivity.mainActivity == null){
                intentaaa = new Intent(context, SplashActivity.class);
            }else {
                intentaaa = new Intent(context, MainActivity.class);
            }
            if(intent.getBooleanExtra("alarm_after_7days", false)){
                notificationTitle="It’s been 7 days since you’ve studied, get back on the horse!";
                notifyId = 200;
                // Notification ids and request codes differ between the two reminders, so neither
                // replaces the other's notification or PendingIntent.
                contentIntent = PendingIntent.getActivity(context, 1, intentaaa,PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                notificationTitle=languagePreferences.getPreferenceStringValue("app_setting_remindernotification");
                notifyId = 100;
                contentIntent = PendingIntent.getActivity(context, 0, intentaaa, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Auto-cancel clears the notification on tap, and DEFAULT_VIBRATE adds the device's
            // default vibration.
            mBuilder.setContentTitle(notificationTitle)
                    .setContentIntent(contentIntent)
                    .setTicker(notificationTitle) // 消息intent到通知栏是文字
                    .setWhen(System.currentTimeMillis())// 发送毫秒机制
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(false).setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.small_icon).setAutoCancel(true);

            mNotificationManager.notify(notifyId, mBuilder.build());
        }
    }

}
