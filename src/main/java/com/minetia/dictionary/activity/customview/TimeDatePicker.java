/*
 * A DatePicker subclass with the three standard view constructors. It holds an
 * OnDateChangedListener field exposed through a getter and setter; the overridden touch-delegate
 * and calendar-view methods below keep the platform picker's behavior.
 */
package com.minetia.dictionary.activity.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.widget.CalendarView;
import android.widget.DatePicker;

public class TimeDatePicker extends DatePicker {

    DatePicker.OnDateChangedListener mChangeListener;

    public TimeDatePicker(Context context) {
        super(context);
    }

    public TimeDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each override here only calls the DatePicker implementation, so behavior matches the base
     * class.
     */
    @Override
    public TouchDelegate getTouchDelegate() {
        return super.getTouchDelegate();
    }

    public OnDateChangedListener getmChangeListener() {
        return mChangeListener;
    }

    public void setmChangeListener(OnDateChangedListener mChangeListener) {
        this.mChangeListener = mChangeListener;
    }

    @Override
    public CalendarView getCalendarView() {
        return super.getCalendarView();
    }

    @Override
    public void setCalendarViewShown(boolean shown) {
        super.setCalendarViewShown(shown);
    }
}
