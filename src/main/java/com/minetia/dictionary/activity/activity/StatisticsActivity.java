/*
 * Shows the learner's statistics screen: a month calendar with per-day marks, a seven-day chart of
 * learned-word counts, running totals and progress for the current learning target. The init
 * method finds the views, gives them initial figures and builds the CalendarHelper before test()
 * runs two background database queries. Both queries use RxJava: the database is read on the io
 * scheduler and the views are updated on the Android main thread. The first query fills the fields
 * xValues, learncount and todaylearncount, which the chart binder and the growth views read
 * afterwards.
 */
package com.minetia.dictionary.activity.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.dictionary.activity.customview.PercentView;
import com.minetia.dictionary.activity.customview.TaskPresentationView;
import com.minetia.dictionary.activity.fragment.SearchFragment;
import com.minetia.dictionary.activity.helper.CalendarHelper;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.table.CalendarRecord;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.dictionary.view.ChartView;
import com.minetia.dictionary.view.GuideView;
import com.minetia.wcc.dictionary.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class StatisticsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCalendar;
    private CalendarHelper helper;

    /**
     * The plain and Growth presentation views are bound in init and updated again when each query
     * delivers its results.
     */
    TaskPresentationView tpvLeft, tpvMiddle, tpvRight, tpvLeftGrowth, tpvRightGrowth;
    PercentView pv_study;
    private View vPreview, vNext;

    MaterialCalendarView mcv;
    LinearLayout ll_learntarget;
    private TextView tv_flashcardtitle;
    /**
     * Words learned on each of the seven days before today, oldest first, so index 6 is the day
     * before today.
     */
    int[] xValues = new int[]{0, 0, 0, 0, 0, 0, 0};
    /**
     * Sum of every type-4 calendar record's count, whatever its date.
     */
    int learncount = 0;
    /**
     * Sum of the type-4 counts dated after the start of today.
     */
    int todaylearncount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        init();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Order matters: the helper must exist before test(), because the background pass adds
     * calendar marks through it.
     */
    private void init() {
        vPreview = findViewById(R.id.ivPrev);
        pv_study = (PercentView) findViewById(R.id.pv_study);
        ll_learntarget = (LinearLayout) findViewById(R.id.ll_learntarget);
        tpvLeft = (TaskPresentationView) findViewById(R.id.tpvLeft);
        tpvMiddle = (TaskPresentationView) findViewById(R.id.tpvMiddle);
        tpvRight = (TaskPresentationView) findViewById(R.id.tpvRight);

        tpvLeftGrowth = (TaskPresentationView) findViewById(R.id.tpvLeftGrowth);
        tpvRightGrowth = (TaskPresentationView) findViewById(R.id.tpvRightGrowth);

        vNext = findViewById(R.id.ivNext);
        tv_flashcardtitle = (TextView) findViewById(R.id.tv_flashcardtitle);

        vPreview.setOnClickListener(this);
        vNext.setOnClickListener(this);
        mcv = (MaterialCalendarView) findViewById(R.id.mcv);
        // These locals refer to the same views as the fields above and give them the figures shown
        // until the queries deliver.
        TaskPresentationView tpvLeft = (TaskPresentationView) findViewById(R.id.tpvLeft);
        tpvLeft.setTaskPresentState(40, 24, getValueStrByKey("dashboard_txt_learned"));
        TaskPresentationView tpvMiddle = (TaskPresentationView) findViewById(R.id.tpvMiddle);
        tpvMiddle.setTaskPresentState(40, 50, getValueStrByKey("dashboard_txt_remaining"));
        TaskPresentationView tpvRight = (TaskPresentationView) findViewById(R.id.tpvRight);
        tpvRight.setTaskPresentState(40, 80, getValueStrByKey("dashboard_txt_newtoday"));

        TaskPresentationView tpvLeftGrowth = (TaskPresentationView) findViewById(R.id.tpvLeftGrowth);
        tpvLeftGrowth.setTaskPresentState(40, 50, getValueStrByKey("dashboard_txt_remaining"));
        TaskPresentationView tpvRightGrowth = (TaskPresentationView) findViewById(R.id.tpvRightGrowth);
        tpvRightGrowth.setTaskPresentState(40, 80, getValueStrByKey("dashboard_txt_newtoday"));

        // tvCalendar is assigned before initHelper, so it is ready for any month-change callback.
        tvCalendar = (TextView) findViewById(R.id.tvCalendarTitle);
        initHelper();
        test();

        // The preference flag is set right after the guide is shown, so it appears only on the
        // first visit.
        if (!pref.getPreferenceBooleanValue("first_statistics")) {
            showGuideDialog(findViewById(R.id.tvTitleRecord), GuideView.ShowPlace.BOTTOM, lanPref.getPreferenceStringValue("tutorial_txt_1enterstatistics"), true);
            pref.setPreferenceBooleanValue("first_statistics", true);
        }
    }

    @Override
    public void onClick(View v) {
        // After the helper moves a month, configArrowView hides any arrow the helper reports it
        // cannot follow further.
        switch (v.getId()) {
            case R.id.ivPrev:
                helper.preview();
                configArrowView();
                break;
            case R.id.ivNext:
                helper.next();
                configArrowView();
                break;
        }
    }

    private void initHelper() {
        helper = new CalendarHelper(this, (MaterialCalendarView) findViewById(R.id.mcv));
        helper.setCalendarListener(new CalendarHelper.CalendarHelperListenr() {

            @Override
            public void onMonthChange(int year, int month) {
                // Pads the month to two digits, so month 3 gives "03", followed by " / " and the
                // year; the bold span covers just those two digits.
                String str = (month < 10 ? "0" : "") + month;
                SpannableString ss = new SpannableString(str + " / " + year);
                ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCalendar.setText(ss);
                configArrowView();
            }
        });
    }

    /**
     * 加载日历记录和当前学习目标，并绑定图表数据
     */
    private void test() {
        // Reads every calendar record that is not deleted, in date order, on an io thread, then
        // signals the main thread once with null.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> s) {
                List<CalendarRecord> records = DBManager.getInstance().getAll(String.format("select * from %s.%s where is_delete = 0 order by date_time;", "user_info", "tb_calendar_record"), CalendarRecord.class);
                // Works out the epoch milliseconds of local midnight. The raw offset is added, the
                // time is cut down to a whole day and the offset is taken away again. With an
                // offset of +8 h and a local time of 10:00, now mod one day is 10 h, so today
                // falls 10 h earlier, at local midnight.
                long now = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                long today = now - (now % (1000 * 60 * 60 * 24)) - TimeZone.getDefault().getRawOffset();

                if (records != null) {
                    for (CalendarRecord record : records) {
                        // Types 1 to 3 only mark a day on the calendar; type 4 carries a
                        // learned-word count in its remark.
                        switch (record.getEvent_type()) {
                            case 1: // 绿色圆圈
                                Date d = new Date(record.getDate_time());
                                // Date gives years counted from 1900 and months from 0, so both
                                // are shifted to the plain year and a month from 1 to 12.
                                helper.addGreenCircleDay(d.getYear() + 1900, d.getMonth() + 1, d.getDate());
                                break;
                            case 2: // 下划线
                                Date d2 = new Date(record.getDate_time());
                                helper.addUnderLineDay(d2.getYear() + 1900, d2.getMonth() + 1, d2.getDate());
                                break;
                            case 3: // 下划线和旗标
                                Date d3 = new Date(record.getDate_time());
                                helper.addUnderLineAndFlagDay(d3.getYear() + 1900, d3.getMonth() + 1, d3.getDate());
                                break;
                            case 4: // 学习数量，remark 为数量
                                learncount += Integer.valueOf(record.getRemark());
                                // Records from the last seven full days go to the chart, and
                                // records after today's start count toward today's total.
                                if (record.getDate_time() > today - 1000 * 60 * 60 * 24 * 7
                                        && record.getDate_time() < today) {
                                    // count is the number of whole days between the record and
                                    // today's start. A record 1.5 days back gives 1 and lands in
                                    // xValues[5]; one from yesterday gives 0 and lands in
                                    // xValues[6].
                                    int count = (int) ((today - record.getDate_time()) / 1000 / 24 / 60 / 60);
                                    if (count <= 6) {
                                        xValues[6 - count] += Integer.valueOf(record.getRemark());
                                    }
                                } else if (record.getDate_time() > today) {
                                    todaylearncount += Integer.valueOf(record.getRemark());
                                }
                                break;
                        }
                    }
                }

                // One null emission is enough, because the subscriber reads the fields directly
                // rather than the value.
                s.onNext(null);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                tpvLeftGrowth.setTaskPresentState(40, learncount, getValueStrByKey("dashboard_txt_learned"));
                tpvRightGrowth.setTaskPresentState(40, todaylearncount, getValueStrByKey("dashboard_txt_learnedtoday"));
                // The chart reads xValues at each draw; this draws the loaded seven days.
                findViewById(R.id.cvChart).invalidate();
            }
        });

        Observable.create(new Observable.OnSubscribe<List<Learntarget>>() {
            @Override
            public void call(Subscriber<? super List<Learntarget>> s) {
                // Loads the learning targets flagged current and not deleted, in the order they
                // were started.
                List<Learntarget> records = DBManager.getInstance().getAll(String.format("select * from %s.%s where is_current >0 and is_delete = 0 order by started_time;", "user_info", "tb_learntarget"), Learntarget.class);
                s.onNext(records);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<List<Learntarget>>() {
            @Override
            public void call(List<Learntarget> learntargets) {
                // A null result hides the learning-target section; otherwise only the first target
                // in start order is shown.
                if (learntargets == null) {
                    ll_learntarget.setVisibility(View.GONE);
                } else {
                    Learntarget learntarget = learntargets.get(0);
                    ll_learntarget.setVisibility(View.VISIBLE);
                    tv_flashcardtitle.setText(learntarget.getCard_id());
                    int no_learn_count;
                    int todayLearnNum;
                    // When the group id ends in digits, '+', digits, the number after the last '+'
                    // and the full id go to the group counters. Any other id goes to the own-group
                    // counters.
                    if (Pattern.compile(".*\\d+\\+\\d+").matcher(learntarget.getSyncID()).matches()) {//最后一个参数必须是数字+数字
                        int result = Integer.parseInt(learntarget.getSyncID().split("\\+")[learntarget.getSyncID().split("\\+").length - 1]);
                        no_learn_count = DataManageFactory.getDataManageInstance().getCountNoLearnFromGroup(result,learntarget.getSyncID());
                        todayLearnNum = DataManageFactory.getDataManageInstance().getTodayLearnNumForGroup(result,learntarget.getSyncID());
                    } else {
                        no_learn_count = DataManageFactory.getDataManageInstance().getCountNoLearnFromMyGroup(learntarget.getSyncID());
                        todayLearnNum = DataManageFactory.getDataManageInstance().getTodayLearnNumForMyGroup(learntarget.getSyncID());
                    }
                    String group_id = learntarget.getSyncID();
                    String[] groupIds = group_id.split("\\+");
                    // An id with no '+' takes its size from the character list count; otherwise
                    // the last '+' part, read as a long, selects the word-mapping count.
                    if (groupIds.length == 1) {
                        int boundCharactorGroup = DataManageFactory.getDataManageInstance().getCharacterListCount(learntarget.getSyncID());
                        learntarget.setWord_count(boundCharactorGroup);
                    } else {
                        int wordMappingCount = DataManageFactory.getDataManageInstance().getWordMappingCount(Long.parseLong(groupIds[groupIds.length - 1]));
                        learntarget.setWord_count(wordMappingCount);
                    }
                    // Remaining words are capped at the target's size, and percent is the
                    // remaining share in integer maths. With 200 words and 50 remaining, percent
                    // is 25; the gauge shows 75 and the learned view shows 150.
                    int percent = 0;
                    if (learntarget.getWord_count() != 0) {
                        if (learntarget.getWord_count() < no_learn_count) {
                            no_learn_count = learntarget.getWord_count();
                        }
                        percent = (int) (no_learn_count * 100 / learntarget.getWord_count());
                    }
                    pv_study.setPercent(100 - percent);
                    tpvLeft.setTaskPresentState(40, learntarget.getWord_count() - no_learn_count, getValueStrByKey("dashboard_txt_learned"));
                    tpvMiddle.setTaskPresentState(40, no_learn_count, getValueStrByKey("dashboard_txt_remaining"));
                    tpvRight.setTaskPresentState(40, todayLearnNum, getValueStrByKey("dashboard_txt_newtoday"));
                }
            }
        });

        final ChartView cvChart = (ChartView) findViewById(R.id.cvChart);
        // The binder reads xValues at each call, so it shows whatever the first query has loaded
        // by the time the chart draws.
        cvChart.setDataBinder(new ChartView.ChartDataSourceBinder() {

            @Override
            public int onTotalCount() {
                return xValues.length;
            }

            @Override
            public int onLearnWordsNum(int index) {
                return xValues[index];
            }

            @Override
            public String onDateStr(int index) {
                // The label for index i is the date of (7 - i) days before now: index 6 is
                // yesterday and index 0 is seven days ago, matching the xValues slots.
                long time1 = System.currentTimeMillis();
                SearchFragment.timeStamp2Date(time1);
                return timeStamp2Date(time1 - (7L - index) * 24L * 60L * 60L * 1000L);
            }
        });
    }

    /**
     * Each arrow is hidden with GONE when the helper cannot move that way, so it takes no space.
     */
    private void configArrowView() {
        vNext.setVisibility(helper.canNext() ? View.VISIBLE : View.GONE);
        vPreview.setVisibility(helper.canPreview() ? View.VISIBLE : View.GONE);
    }

    /**
     * The argument is used as epoch milliseconds by new Date, and the date is formatted in the
     * default time zone.
     */
    public String timeStamp2Date(long seconds) {
        String format = "-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // The "-MM-" part becomes a month name and then a leading zero is dropped. For example,
        // "-03-05" becomes "Mar 05" and then "Mar 5", while "-10-10" becomes "Oct 10" and is left
        // alone because it has no "0n" pair.
        String aa = sdf.format(new Date(seconds)).replace("-01-", "Jan ").replace("-02-", "Feb ").replace("-03-", "Mar ")
                .replace("-04-", "Apr ").replace("-05-", "May ").replace("-06-", "Jun ")
                .replace("-07-", "Jul ").replace("-08-", "Aug ").replace("-09-", "Sep ")
                .replace("-10-", "Oct ").replace("-11-", "Nov ").replace("-12-", "Dec ")
                .replace("01", "1").replace("02", "2")
                .replace("03", "3").replace("04", "4")
                .replace("05", "5").replace("06", "6")
                .replace("07", "7").replace("08", "8")
                .replace("09", "9");
        return aa;
    }
}
