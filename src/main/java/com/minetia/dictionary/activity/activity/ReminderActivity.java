/*
 * Lets the user turn a daily reminder on or off and pick its time, keeping both in preferences.
 * Whenever the time changes, it schedules a repeating broadcast alarm. onResume loads the saved
 * time into the picker, using 8:00 when none is saved, and then attaches the change listener. Each
 * change writes the time back as "hour:minute" and reschedules the alarm, while the checkbox only
 * stores its on/off flag.
 */
package com.minetia.dictionary.activity.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.minetia.wcc.dictionary.R;

import java.util.Calendar;

public class ReminderActivity extends BaseActivity implements TimePicker.OnTimeChangedListener, CompoundButton.OnCheckedChangeListener {

    TimePicker timePicker;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        initView();
    }

    private void initView() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbSwitch);
        checkBox.setOnCheckedChangeListener(this);
        // The listener is attached before the saved state is applied, so restoring a checked state
        // fires onCheckedChanged and writes the same value back.
        checkBox.setChecked(pref.getPreferenceBooleanValue("turn_on_reminder"));
        timePicker = (TimePicker) findViewById(R.id.timePic);
        timePicker.setIs24HourView(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshReminderTime();
    }

    public void refreshReminderTime() {
        String defaultTime = "8:00";
        String remindTime = pref.getPreferenceStringValue("reminder_time");
        if (remindTime == null) {
            remindTime = defaultTime;
        }
        // Saved values come from onTimeChanged without padding, so "9:5" splits into hour 9 and
        // minute 5.
        String hour = remindTime.split(":")[0];
        String minute = remindTime.split(":")[1];
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        int hourInt=Integer.parseInt(hour);
        Log.e("hour : ",""+hourInt);
            timePicker.setCurrentHour(hourInt);

        timePicker.setCurrentMinute(Integer.parseInt(minute));
        // The listener is attached after the stored time is applied, so on the first resume the
        // load itself is not handled as a user change.
        timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            pref.setPreferenceBooleanValue("turn_on_reminder", true);
        } else {
            pref.setPreferenceBooleanValue("turn_on_reminder", false);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Log.e("onTimeChanged", "" + hourOfDay + minute);
        // hourOfDay runs from 0 to 23, so 11 marks the reminder as morning and 12 does not.
        if (hourOfDay < 12) {
            pref.setPreferenceBooleanValue("reminder_in_am", true);
        } else {
            pref.setPreferenceBooleanValue("reminder_in_am", false);
        }
        int hour = view.getCurrentHour();
        Log.e("hour reminder", "" + hour);
        pref.setPreferenceStringValue("reminder_time", hour + ":" + view.getCurrentMinute());
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent("com.minetia.dictionary.reminder.notification");
        myIntent.putExtra("alarm_after_7days", false);

        // Request code 1 with the same action gives the same PendingIntent each time, so
        // setRepeating replaces the previous alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1,
                myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, view.getCurrentMinute());

        // Only hour and minute are set, so a time that has already passed today moves to tomorrow.
        // At 21:30, choosing 8:00 schedules the first alarm for 8:00 the next day, and it then
        // repeats every 86,400,000 ms.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000);
        }
        long firstStartTime = calendar.getTimeInMillis();

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstStartTime,
                24 * 60 * 60 * 1000, pendingIntent);
    }
}
