/*
 * Sets up a MaterialCalendarView with no top bar, no user selection and a range from January 1 to
 * December 31 of the current year, and marks days through decorators. Callers add days to three
 * lists (green circle, underline, underline with flag); each add invalidates the decorators, which
 * redraw by testing membership in those lists. The calendar's 0-based months are converted at the
 * boundary, so callers pass and receive 1-based months.
 */
package com.minetia.dictionary.activity.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.minetia.wcc.dictionary.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarHelper implements OnMonthChangedListener  {

	private MaterialCalendarView mcv;
	/**
	 * Receives 1-based month changes; stays null until setCalendarListener is called.
	 */
	private CalendarHelperListenr mLisnr;
	private Drawable mDrawble_underLine;
	private Drawable mDrawble_underLineGray;
	private Drawable mDrawble_greenCircle;
	private Drawable mDrawble_flag_underLine;
	private ArrayList<CalendarDay> mGreenCircleDays;
	private ArrayList<CalendarDay> mUnderLineDays;
	/**
	 * A day sits in at most one of this list and mUnderLineDays, because each add method removes
	 * the day from the other.
	 */
	private ArrayList<CalendarDay> mUnderLineAndFlagDays;
	
	private Context ctx;

	public CalendarHelper(Context ctx, MaterialCalendarView mMaterialCalendarView) {
		super();
		this.mcv = mMaterialCalendarView;
		this.ctx = ctx;
		mDrawble_flag_underLine = ctx.getResources().getDrawable(R.drawable.calendar_item_underline_flag);
		mDrawble_underLine = ctx.getResources().getDrawable(R.drawable.calendar_item_underline);
		mDrawble_greenCircle = ctx.getResources().getDrawable(R.drawable.calendar_item_greencircle);
		mDrawble_underLineGray = ctx.getResources().getDrawable(R.drawable.calendar_item_underline_gray);
		mGreenCircleDays = new ArrayList<CalendarDay>();
		mUnderLineDays = new ArrayList<CalendarDay>();
		mUnderLineAndFlagDays = new ArrayList<CalendarDay>();
		config();
	}

	public void setCalendarListener(CalendarHelperListenr lisnr) {
		mLisnr = lisnr;
		// Reports the month currently shown as soon as the listener is set, so it does not have to
		// wait for a page change; lisnr must not be null.
		mLisnr.onMonthChange(mcv.getCurrentDate().getYear(), mcv.getCurrentDate().getMonth() + 1);
	}


	public void preview() {
		mcv.goToPrevious();
	}

	public void next() {
		mcv.goToNext();
	}

	public boolean canNext() {
		return mcv.canGoForward();
	}

	public boolean canPreview() {
		return mcv.canGoBack();
	}

	public void addGreenCircleDay(int year, int month, int day) {
		// Month 3 passed in is stored as 2, the calendar's 0-based form; later contains checks
		// depend on CalendarDay equality.
		CalendarDay d = CalendarDay.from(year, month - 1, day);
		mGreenCircleDays.add(d);
		mcv.invalidateDecorators();
	}

	public void addUnderLineDay(int year, int month, int day) {
		CalendarDay d = CalendarDay.from(year, month - 1, day);
		mUnderLineDays.add(d);
		mUnderLineAndFlagDays.remove(d);
		// Marks the day selected, the state in which the selection drawable chosen by the
		// decorators is drawn; this works even though user selection is turned off in config.
		mcv.setDateSelected(d, true);
		mcv.invalidateDecorators();
	}
	
	public void addUnderLineAndFlagDay(int year, int month, int day) {
		CalendarDay d = CalendarDay.from(year, month - 1, day);
		mUnderLineAndFlagDays.add(d);
		mUnderLineDays.remove(d);
		mcv.setDateSelected(d, true);
		mcv.invalidateDecorators();
	}

	private void config() {
		mcv.setOnMonthChangedListener(this);
		mcv.setShowOtherDates(MaterialCalendarView.SHOW_DEFAULTS);
		mcv.setTopbarVisible(false);
		Calendar currentDate = Calendar.getInstance();
		mcv.setCurrentDate(currentDate.getTime());
		mcv.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
		Calendar calenderMax = Calendar.getInstance();
		// Setting the date fields keeps the current time of day, so the minimum is January 1 of
		// this year at the current clock time.
		calenderMax.set(calenderMax.get(Calendar.YEAR), 0, 1);

		Calendar calenderMin = Calendar.getInstance();
		calenderMin.set(calenderMin.get(Calendar.YEAR), 11, 31);
		// Both limits go through a single state edit and take effect on commit.
		mcv.state().edit().setMinimumDate(calenderMax.getTime()).setMaximumDate(calenderMin.getTime()).commit();
		// BaseDecorator is added first and matches every day; the flag, underline and circle
		// decorators add their own drawables only for days in their lists.
		mcv.addDecorators(new BaseDecorator(), new UnderLineDecorator(), new FlagDecorator(), new GreenCircleDecorator(), new TodayDecorator());
	}

	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
		if (mLisnr != null) {
			// Adds 1 so listeners get 1-12 rather than the calendar's 0-11.
			mLisnr.onMonthChange(date.getYear(), date.getMonth() + 1);
		}
	}

	private class GreenCircleDecorator implements DayViewDecorator {

		@Override
		public boolean shouldDecorate(CalendarDay date) {
			return date != null && mGreenCircleDays.contains(date);
		}

		@Override
		public void decorate(DayViewFacade view) {
			// The green circle is a background drawable, so it can appear together with an
			// underline selection drawable on the same day.
			view.setBackgroundDrawable(mDrawble_greenCircle);
		}
	}

	private class UnderLineDecorator implements DayViewDecorator {

		@Override
		public boolean shouldDecorate(CalendarDay date) {
			return date != null && mUnderLineDays.contains(date);
		}

		@Override
		public void decorate(DayViewFacade view) {
			view.setSelectionDrawable(mDrawble_underLine);
		}
	}
	
	private class FlagDecorator implements DayViewDecorator {

		@Override
		public boolean shouldDecorate(CalendarDay date) {
			return date != null && mUnderLineAndFlagDays.contains(date);
		}

		@Override
		public void decorate(DayViewFacade view) {
			view.setSelectionDrawable(mDrawble_flag_underLine);
		}
	}

	private class TodayDecorator implements DayViewDecorator {
		/**
		 * Fixed when config builds the decorator, so the bold day does not move if the view
		 * outlives the current day.
		 */
		private CalendarDay today = CalendarDay.today();

		@Override
		public boolean shouldDecorate(CalendarDay day) {
			return day != null && today.equals(day);
		}

		@Override
		public void decorate(DayViewFacade view) {
			view.addSpan(new StyleSpan(Typeface.BOLD));
		}
	}

	private class BaseDecorator implements DayViewDecorator {
		private CalendarDay today = CalendarDay.today();

		@Override
		public boolean shouldDecorate(CalendarDay day) {
			return true;
		}

		@Override
		public void decorate(DayViewFacade view) {
			view.addSpan(new ForegroundColorSpan(Color.BLACK));
			// Gives every day a gray underline as its default selection drawable.
			view.setSelectionDrawable(mDrawble_underLineGray);
		}
	}

	public interface CalendarHelperListenr {
		public void onMonthChange(int year, int month);
	}
}
