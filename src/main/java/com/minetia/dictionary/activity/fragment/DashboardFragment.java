/*
 * Drives the dashboard tab: a character-of-the-day card with a daily homework text, a study-goal
 * panel with a progress bar and learn and review buttons, and a coin reward for posting homework.
 * initView binds views and listeners and starts initData, which loads the character and homework
 * text on the io scheduler and fills the card on the main thread. Each onResume calls refresh,
 * which reads the current learning target, computes its new, review and mastered counts in a
 * second background step, then sets the progress bar and the two task views. The count fields
 * shared by these steps are written off the main thread and read later by the button handlers.
 * Homework posting spans lifecycle calls: a click sets a preference, onStop turns it into a
 * pending flag, and the next onResume offers the bonus.
 */
package com.minetia.dictionary.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minetia.dictionary.UI.dialog.BonusDialog;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.ChooseFlashcardActivity;
import com.minetia.dictionary.activity.activity.DefinitionActivity;
import com.minetia.dictionary.activity.activity.EditStudyGoalActivity;
import com.minetia.dictionary.activity.activity.StatisticsActivity;
import com.minetia.dictionary.activity.activity.StudyActivity;
import com.minetia.dictionary.activity.customview.PercentView;
import com.minetia.dictionary.activity.customview.TaskPresentationView;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CalendarRecord;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.DateUtils;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for the character card, its simplified and traditional panels, the
 * edit link and the homework button, dispatching on view id in onClick.
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener {

    private TextView simpleTv, tractionTv, characterDescriptionTv, btnPostHomework, homeworkDescriptionTv, pinyinTv;
    private CharacterBaseInfo characterInfo;
    RelativeLayout rl_setstudy;
    private LinearLayout ll_characterinfo, ll_stydygoal;
    TextView tvContentStudyGoal;
    PercentView pv_dashboard;
    TaskPresentationView tpvLeft, tpvRight;

    /**
     * Returns one row per distinct simplified form (sc), lowest id first, skipping as many rows as
     * the %s offset; initData fills the offset from the day number so the character changes daily.
     */
    private String characterSql = "SELECT min(tb_single_characters.id),tb_single_characters.* FROM tb_single_characters where id > 0  group by  sc order by id ASC LIMIT 1 offset %s";
    /**
     * Current learning target chosen by refresh; the learn, review and edit handlers read it, so
     * they expect refresh to have delivered a target first.
     */
    Learntarget nowLearntarget;
    /**
     * Filled by the background step of refresh from the data manager for the current target,
     * except count, which is today's remaining new-word quota computed on the main thread.
     */
    int count, allmastered, reviewcount, todaylearn, todayreview;
    /**
     * Set to true just before a learn session is launched from this fragment and reset on every
     * onResume; being static, it can be read without a fragment reference.
     */
    public static boolean dashboardtolearn;
    /**
     * New words not yet learned in the current target, capped at the target's word count on the
     * main thread; the left button studies while it is above zero and otherwise calls the share
     * helper.
     */
    int nolearn;
    /**
     * Group id parsed from the last '+' segment of a matching sync id, or -1 otherwise; passed to
     * StudyActivity as flashId.
     */
    long studyid;
    View redbot;

    @Override
    protected void initView(View view) {
        tractionTv = (TextView) view.findViewById(R.id.Ttv);
        simpleTv = (TextView) view.findViewById(R.id.Stv);
        ll_characterinfo = (LinearLayout) view.findViewById(R.id.ll_characterinfo);
        view.findViewById(R.id.fl_sc).setOnClickListener(this);
        view.findViewById(R.id.fl_tc).setOnClickListener(this);
        view.findViewById(R.id.tvEdit).setOnClickListener(this);
        characterDescriptionTv = (TextView) view.findViewById(R.id.characterDescription);
        homeworkDescriptionTv = (TextView) view.findViewById(R.id.homeworkDescriptionTv);
        btnPostHomework = (TextView) view.findViewById(R.id.btnPostHomework);
        rl_setstudy = (RelativeLayout) view.findViewById(R.id.rl_setstudy);
        pinyinTv = (TextView) view.findViewById(R.id.pinyin);
        pv_dashboard = (PercentView) view.findViewById(R.id.pv_dashboard);
        ll_stydygoal = (LinearLayout) view.findViewById(R.id.ll_stydygoal);
        tvContentStudyGoal = (TextView) view.findViewById(R.id.tvContentStudyGoal);
        redbot = view.findViewById(R.id.iv_studygoal_reddot);
        // Clears any pending homework flag when the view is built, so the reward prompt in
        // onResume only follows a homework click that onStop records after this point.
        pref.setPreferenceBooleanValue("pref_has_posthomework", false);
        // Starts the character and homework loads; their results arrive on the main thread after
        // initView returns and only touch views already found above.
        initData();
        tpvLeft = (TaskPresentationView) view.findViewById(R.id.tpvLeft);
        tpvRight = (TaskPresentationView) view.findViewById(R.id.tpvRight);

        tpvLeft.getBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nolearn > 0) {
                    // Only the event name depends on the left view's state; refresh sets state 35
                    // when today's quota is already met or no new words remain.
                    if (tpvLeft.getmStatus() == 35) {
                        FlurryAgent.logEvent("user_click_on_studylearnmore_button");
                    } else {
                        FlurryAgent.logEvent("user_click_on_learn_button");
                    }
                    // day numbers shifted by 8 hours
                    long nowTime = (System.currentTimeMillis()/60/60/1000+8);
                    int nownum = (int) (nowTime/24);
                    int endnum = (int) ((nowLearntarget.getUpdateTime()/60/60/1000+8)/24);
                    // Example: an update time on day 19000 and a current day of 19007 give a gap
                    // of 7, so the schedule dialog appears; a gap of 6 goes straight to studying.
                    if (nownum - endnum >= 7) {
                        // Message 0 opens the goal editor with the same extras the tvEdit click
                        // sends, under request code 223; any other message starts the same study
                        // session as the direct path below.
                        Handler dialogHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 0) {//确定修改，传递数据进入修改页面
                                    Bundle bundle = new Bundle();
                                    bundle.putString("flashSyncId", nowLearntarget.getSyncID());
                                    bundle.putLong("flashId", nowLearntarget.getId());
                                    bundle.putString("flashName", nowLearntarget.getCard_id());
                                    bundle.putInt("flashCount", nowLearntarget.getWord_count());
                                    bundle.putLong("endtime", nowLearntarget.getDuretime());
                                    Intent intent = new Intent(getContext(), EditStudyGoalActivity.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 223);
                                } else {//继续学习
                                    Intent intent = new Intent(getContext(), StudyActivity.class);
                                    intent.putExtra("flashId", studyid);
                                    intent.putExtra("flashLearnNum", count);
                                    intent.putExtra("flashName", nowLearntarget.getCard_id());
                                    intent.putExtra("flashSyncId", nowLearntarget.getSyncID());
                                    intent.putExtra("flashLearnReview", true);
                                    intent.putExtra("display_question", nowLearntarget.getOp_displayquestion());
                                    intent.putExtra("show_pinyin", nowLearntarget.getOp_showpinyin());
                                    intent.putExtra("Pronunciation", nowLearntarget.getOp_autoread());
                                    intent.putExtra("order", nowLearntarget.getOp_order() == 1 ? true : false);
                                    dashboardtolearn = true;
                                    startActivity(intent);
                                }
                            }
                        };
                        ((BaseActivity)getActivity()).showTwoBtnsDialog("CheckScheduleDialog",
                                "Check Your Schedule",
                                "7 days have passed, check your study schedule to make sure you can " +
                                        "complete your goal in time!",
                                "OK",
                                "LATER",
                                dialogHandler);

                    } else {
                        // Fewer than 7 days since the update: launch study directly with
                        // flashLearnReview true, as opposed to the review button, which sends
                        // false, together with the target's display options.
                        Intent intent = new Intent(getContext(), StudyActivity.class);
                        intent.putExtra("flashId", studyid);
                        intent.putExtra("flashLearnNum", count);
                        intent.putExtra("flashName", nowLearntarget.getCard_id());
                        intent.putExtra("flashSyncId", nowLearntarget.getSyncID());
                        intent.putExtra("flashLearnReview", true);
                        intent.putExtra("display_question", nowLearntarget.getOp_displayquestion());
                        intent.putExtra("show_pinyin", nowLearntarget.getOp_showpinyin());
                        intent.putExtra("Pronunciation", nowLearntarget.getOp_autoread());
                        intent.putExtra("order", nowLearntarget.getOp_order() == 1 ? true : false);
                        dashboardtolearn = true;
                        startActivity(intent);
                    }
                } else {
                    DMPUtil.goToShare(2, 0, 0, 0,0L,"");
                }
            }
        });
        tpvRight.getBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending reviews start StudyActivity with flashLearnReview false; otherwise the
                // user goes to statistics when the left view is in state 35 or some reviews were
                // done today, and in every remaining case a no-review notice built from localized
                // strings is shown.
                if (reviewcount > 0) {
                    FlurryAgent.logEvent("user_click_on_review_button");

                    Intent intent = new Intent(getContext(), StudyActivity.class);
                    intent.putExtra("flashId", studyid);
                    intent.putExtra("flashLearnNum", count);
                    intent.putExtra("flashName", nowLearntarget.getCard_id());
                    intent.putExtra("flashSyncId", nowLearntarget.getSyncID());
                    intent.putExtra("flashLearnReview", false);
                    intent.putExtra("display_question", nowLearntarget.getOp_displayquestion());
                    intent.putExtra("show_pinyin", nowLearntarget.getOp_showpinyin());
                    intent.putExtra("Pronunciation", nowLearntarget.getOp_autoread());
                    intent.putExtra("order", nowLearntarget.getOp_order() == 1 ? true : false);
                    startActivity(intent);
                } else if ((tpvLeft.getmStatus() == 35 && reviewcount == 0) || (todayreview != 0 && reviewcount == 0)) {
                    ((BaseActivity) getActivity()).gotoPager(StatisticsActivity.class, null);
                } else {

                    ((BaseActivity) getActivity()).showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_noreviewmesg"),
                            lanPref.getPreferenceStringValue("flashcard_txt_nowordstoreview"),
                            lanPref.getPreferenceStringValue("app_button_close"));
                }
            }
        });
        // Runs after the first layout pass so flStudyGoal has a measured width; the left padding
        // becomes a tenth of it, e.g. 480 px gives 48 px.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may have lost its view before the posted runnable runs, so it
                // returns instead of looking up a child of null.
                if (getView() == null) {
                    return;
                }
                View flStudyGoal = getView().findViewById(R.id.flStudyGoal);
                flStudyGoal.setPadding((int) (flStudyGoal.getMeasuredWidth() * 0.1f), 0, 0, 0);
                flStudyGoal.requestLayout();
            }
        });
        view.findViewById(R.id.bt_setstudygoal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the flashcard chooser clears the new-goal flag, so onResume hides the
                // red dot on return.
                pref.setPreferenceBooleanValue("has_new_studygoal", false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_from_activity", true);
                ((BaseActivity) getActivity()).gotoPager(ChooseFlashcardActivity.class, bundle);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each return to the dashboard, so the flag only reflects a session launched
        // since the last resume.
        dashboardtolearn = false;
        final String nowDate = DateUtils.getDashBoardNowDate();
        // The reward prompt needs a pending homework flag from onStop and no bonus already granted
        // today, the latter stored as a boolean preference keyed by the date string from
        // DateUtils.
        if (!pref.getPreferenceBooleanValue(nowDate) && pref.getPreferenceBooleanValue("pref_has_posthomework")) {
            // The flag is cleared before any dialog is shown, so declining or dismissing does not
            // bring the prompt back on the next resume.
            pref.setPreferenceBooleanValue("pref_has_posthomework", false);
            final Handler hadPostHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Message 2 from the collect dialog records a calendar event of type 1,
                    // computes the streak bonus and, only if the coins are added, marks today's
                    // date key and shows the bonus dialog; if adding fails the date key stays
                    // unset.
                    if (msg.what == 2) {
                        CalendarRecord calendarRecord = new CalendarRecord();
                        calendarRecord.setDate_time(System.currentTimeMillis());
                        calendarRecord.setEvent_type(1);
                        DBManager.getInstance().insertOrUpdate(calendarRecord.getType(),calendarRecord.getValues());
                        int bonus = getHomeworkBonus();
                        if (MemberShipManager.getInstance().addCoinsAccChecking((BaseActivity) getActivity(), bonus)) {
                            pref.setPreferenceBooleanValue(nowDate, true);
                            Bundle bundle = new Bundle();
                            bundle.putLong("bonus",bonus);
                            bundle.putString("note","Homework");
                            bundle.putBoolean("isStore",true);
                            ((BaseActivity)getActivity()).showCallBackDialog("BonusDialog",BonusDialog.class,null,bundle);
                        }
                    }
                }
            };
            // Routes the answer to the first dialog: message 2 shows the collect dialog wired to
            // hadPostHandler, message 3 shows a dialog without a handler, and any other message
            // does nothing.
            Handler feelGoodHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    int user = msg.what;
                    switch (user) {
                        case 2:
                            ((BaseActivity) getActivity()).showFeelGoodDialog(R.layout.dialog_after_homework2a,
                                    lanPref.getPreferenceStringValue("tutorial_txt_afhomework2a"),
                                    lanPref.getPreferenceStringValue("app_btn_collect"),hadPostHandler);
                            break;
                        case 3:
                            ((BaseActivity) getActivity()).showFeelGoodDialog(R.layout.dialog_after_homework2b,
                                    lanPref.getPreferenceStringValue("tutorial_txt_afhomework2b"));
                            break;
                    }
                }
            };
            ((BaseActivity) getActivity()).showFeelGoodDialog(R.layout.dialog_after_homework1,
                    lanPref.getPreferenceStringValue("tutorial_txt_afhomework1"),
                    lanPref.getPreferenceStringValue("tutorial_btn_yesiposted"),
                    lanPref.getPreferenceStringValue("app_btn_no"),
                    feelGoodHandler);

        }
        // Reloads the study goal with no delay on every resume, so counts reflect sessions
        // finished in other screens.
        refresh(0);
        // The red dot by the goal button follows the has_new_studygoal preference, which the goal
        // button's click clears.
        if (pref.getPreferenceBooleanValue("has_new_studygoal")) {
            redbot.setVisibility(View.VISIBLE);
        } else {
            redbot.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the coins for today's homework post, doubling along a streak of consecutive days:
     * the streak value modulo 7 selects 2, 4, 8, 16, 32, 64 or 128, i.e. 2 to the power of (value
     * mod 7 + 1). Example: value 3 gives 16, value 7 wraps to 2. Calling it also rewrites the
     * streak preferences.
     */
    protected int getHomeworkBonus() {
        int postHomeworkTimes ;
        // continuePost reads the last post day before the lines below overwrite it with today;
        // reversing the order would make every post look like a same-day repeat and reset the
        // streak.
        if (continuePost()) {
            // On a consecutive day the streak value comes from getValueAddOne on
            // post_homework_times; otherwise the stored value is reset to 0, which pays 2.
            postHomeworkTimes = pref.getValueAddOne("post_homework_times");
        } else {
            postHomeworkTimes = 0;
            pref.setPreferenceIntValue("post_homework_times",0);
        }
        // Only day of month and month are stored, no year; continuePost places them into the
        // current date.
        pref.setPreferenceIntValue("last_post_date",Calendar.getInstance().get(Calendar.DATE));
        pref.setPreferenceIntValue("last_post_month",Calendar.getInstance().get(Calendar.MONTH));
        int bonus = 0;
        switch (postHomeworkTimes % 7) {
            case 0:
                bonus = 2;
                break;
            case 1:
                 bonus = 4;
                break;
            case 2:
                bonus = 8;
                break;
            case 3:
                bonus = 16;
                break;
            case 4:
                bonus = 32;
                break;
            case 5:
                bonus = 64;
                break;
            case 6:
                bonus = 128;
                break;
            default:
                break;
        }
        return bonus;
    }

    private boolean continuePost() {
        int date = pref.getPreferenceIntValue("last_post_date");
        int month = pref.getPreferenceIntValue("last_post_month");
        Calendar calendar = Calendar.getInstance();
        // Captured before the set calls below change the calendar, so the difference is measured
        // from the current moment.
        long nowDate = calendar.getTimeInMillis();
        calendar.set(Calendar.DATE,date);
        calendar.set(Calendar.MONTH,month);
        long diff = nowDate - calendar.getTimeInMillis();
        // Only the day and month are replaced, so the time of day cancels out. Rounded to whole
        // days, the difference is one day only when the last post was on the previous calendar
        // day of the current year. Any other gap, including a second post on the same day, breaks
        // the streak.
        return Math.round(diff / (1000.0 * 60 * 60 * 24)) == 1;
}

    private void initData() {
        // Chooses between toned and numbered pinyin for the card.
        final boolean tone = pref.getPreferenceBooleanValue("tone_display");
        // Whole days since the epoch in UTC; the same number picks the character row and is passed
        // to getTodayHomework, so both are keyed to the same day.
        final long s = System.currentTimeMillis() / 1000 / 60 / 60 / 24;

        // Cycles through 300 offsets, one per day: day 19000 gives 19000 % 300 = 100, skipping 100
        // distinct characters to show the next one by id.
        int indexs = (int) s % 300;
        final String singleListsql = String.format(characterSql, "" + indexs);
        // The query runs on the io scheduler, since subscribeOn applies to the source wherever it
        // sits in the chain, and the list is delivered on the main thread so the views can be set.
        Observable.create(new Observable.OnSubscribe<ArrayList<SingleCharacters>>() {

            @Override
            public void call(Subscriber<? super ArrayList<SingleCharacters>> subscriber) {
                ArrayList<SingleCharacters> list = (ArrayList<SingleCharacters>) DBManager.getInstance().getAll(singleListsql, SingleCharacters.class);
                subscriber.onNext(list);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Action1<ArrayList<SingleCharacters>>() {
                    @Override
                    public void call(ArrayList<SingleCharacters> singleCharacterses) {
                        // Listeners for the card and the homework button are attached only after a
                        // character has loaded, since both handlers read characterInfo.
                        if (singleCharacterses != null && singleCharacterses.get(0) != null) {
                            characterInfo = singleCharacterses.get(0);
                            String des = characterInfo.getDefinition();
                            String sc = characterInfo.getSc();
                            String tc = characterInfo.getTc();
                            String pinyin = tone ? characterInfo.getPinyinTone() : characterInfo.getPinyinNum();
                            simpleTv.setText(sc);
                            tractionTv.setText(tc);
                            characterDescriptionTv.setText(des);
                            pinyinTv.setText(pinyin);
                            ll_characterinfo.setOnClickListener(DashboardFragment.this);
                            btnPostHomework.setOnClickListener(DashboardFragment.this);
                        }
                    }
                });
        // Independent second load: the homework text for the same day number, set into its view on
        // the main thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String s1 = IDAO.getTodayHomework(s);
                subscriber.onNext(s1);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                homeworkDescriptionTv.setText(s);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The DefinitionActivity intent and one-item list are built up front for the character
        // cases; the homework and edit cases ignore them.
        Intent intent = new Intent(getActivity(), DefinitionActivity.class);
        ArrayList list = new ArrayList();
        switch (v.getId()) {
            case R.id.btnPostHomework:
                FlurryAgent.logEvent("User_Click_ON_PostHomework_Button");
                // This flag is what onStop turns into pref_has_posthomework, which drives the
                // bonus prompt on the next onResume.
                pref.setPreferenceBooleanValue("click_homework", true);
                // The page address is built from the character's pinyin sort key and id and opened
                // by whatever app handles a VIEW intent for it.
                String uri = String.format("http://dictionary.example/worddetail/%s/%s/1/1", characterInfo.getPinyinSort(), "" + characterInfo.getId());
                Log.v("RadicalsView", uri);
                Uri issusseUri = Uri.parse(uri);
                Intent i = new Intent("android.intent.action.VIEW",
                        issusseUri);
                startActivity(i);
                break;
            case R.id.ll_characterinfo:
                FlurryAgent.logEvent("User_Click_ON_LearnMore_Button");

                // DefinitionActivity receives a one-element list at position 0 plus the character
                // itself; the card click sends no script flag, unlike fl_sc and fl_tc.
                list.add(characterInfo);
                intent.putExtra("selectPosition", 0);
                intent.putExtra("characterList", list);
                intent.putExtra("key_character_word", characterInfo);
                startActivity(intent);
                break;
            case R.id.fl_sc:
                FlurryAgent.logEvent("User_Click_ON_LearnMore_Button");

                list.add(characterInfo);
                intent.putExtra("selectPosition", 0);
                intent.putExtra("characterList", list);
                intent.putExtra("key_character_word", characterInfo);
                intent.putExtra("key_character_ts", false);//true则代表繁体，false代表简体
                startActivity(intent);
                break;
            case R.id.fl_tc:
                FlurryAgent.logEvent("User_Click_ON_LearnMore_Button");

                list.add(characterInfo);
                intent.putExtra("selectPosition", 0);
                intent.putExtra("characterList", list);
                intent.putExtra("key_character_word", characterInfo);
                intent.putExtra("key_character_ts", true);//true则代表繁体，false代表简体
                startActivity(intent);
                break;
            case R.id.tvEdit:
                FlurryAgent.logEvent("User_Click_ON_LearnMore_Button");

                // Same extras and request code 223 as the OK branch of the seven-day dialog, taken
                // from the current target.
                Bundle bundle = new Bundle();
                bundle.putString("flashSyncId", nowLearntarget.getSyncID());
                bundle.putLong("flashId", nowLearntarget.getId());
                bundle.putString("flashName", nowLearntarget.getCard_id());
                bundle.putInt("flashCount", nowLearntarget.getWord_count());
                bundle.putLong("endtime", nowLearntarget.getDuretime());
                Intent intent1 = new Intent(getContext(), EditStudyGoalActivity.class);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 223);
                break;

        }
    }

    /**
     * Reloads the current study goal and updates the dashboard after waiting delay milliseconds. A
     * first stage sleeps and emits a placeholder, flatMap queries current, undeleted learning
     * targets ordered by start time, and onNext either shows the set-goal layout or takes the
     * first target and starts a second background step for its counts.
     */
    public void refresh(final int delay) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The sleep runs on the io scheduler chosen below, so the delay does not block the
                // main thread; an interrupt only cuts it short.
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<String, Observable<List<Learntarget>>>() {
            @Override
            public Observable<List<Learntarget>> call(String s) {
                return Observable.create(new Observable.OnSubscribe<List<Learntarget>>() {
                    @Override
                    public void call(Subscriber<? super List<Learntarget>> subscriber) {
                        String sql = String.format("select * from %s.%s where is_current >0 and is_delete = 0 order by started_time;", "user_info", "tb_learntarget");
                        List<Learntarget> list = DBManager.getInstance().getAll(sql, Learntarget.class);
                        subscriber.onNext(list);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Learntarget>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors from the first stages end here and are shown as a toast of the message
                // text.
                showToast(e.getMessage() + e.getLocalizedMessage());
            }

            @Override
            public void onNext(List<Learntarget> learntargets) {
                // A null list means no goal is set: the set-goal layout replaces the goal panel.
                if (learntargets == null) {
                    rl_setstudy.setVisibility(View.VISIBLE);
                    ll_stydygoal.setVisibility(View.GONE);
                } else {
                    // Only the earliest started current target is shown.
                    nowLearntarget = learntargets.get(0);
                    rl_setstudy.setVisibility(View.GONE);
                    ll_stydygoal.setVisibility(View.VISIBLE);
                    // The goal line shows the card id and the deadline formatted by
                    // SearchFragment.timeStamp2Date.
                    tvContentStudyGoal.setText(String.format("Learn %s by %s", nowLearntarget.getCard_id(), SearchFragment.timeStamp2Date(nowLearntarget.getDuretime())));
                    // Counts are computed on the io scheduler and stored in fields; the
                    // main-thread callback below reads them after onNext, so the fields are
                    // written before it runs.
                    Observable.create(new Observable.OnSubscribe<Object>() {
                        @Override
                        public void call(Subscriber<? super Object> subscriber) {
                            // sync ids ending in "<number>+<number>" belong to a predefined group
                            String pattern = ".*\\d+\\+\\d+";

                            // Example: a sync id "abc1+12" matches and yields group 12, so the
                            // group queries run and studyid becomes 12; an id without that ending
                            // uses the per-user group queries and studyid -1.
                            boolean isMatch = Pattern.matches(pattern, nowLearntarget.getSyncID());
                            if (isMatch) {
                                // The last '+' segment is parsed as an int and widened to long.
                                long groupid = Integer.parseInt(nowLearntarget.getSyncID().split("\\+")[nowLearntarget.getSyncID().split("\\+").length - 1]);
                                studyid = groupid;
                                nolearn = DataManageFactory.getDataManageInstance().getCountNoLearnFromGroup(groupid, nowLearntarget.getSyncID());
                                todaylearn = DataManageFactory.getDataManageInstance().getTodayLearnNumForGroup(groupid, nowLearntarget.getSyncID());
                                reviewcount = DataManageFactory.getDataManageInstance().getCountReviewFromGroup(groupid, nowLearntarget.getSyncID());
                                allmastered = DataManageFactory.getDataManageInstance().getCountMasterFromGroup(groupid, nowLearntarget.getSyncID());
                                todayreview = DataManageFactory.getDataManageInstance().getTodayReviewNumForGroup(groupid, nowLearntarget.getSyncID());
                            } else {
                                studyid = -1;
                                nolearn = DataManageFactory.getDataManageInstance().getCountNoLearnFromMyGroup(nowLearntarget.getSyncID());
                                todaylearn = DataManageFactory.getDataManageInstance().getTodayLearnNumForMyGroup(nowLearntarget.getSyncID());
                                reviewcount = DataManageFactory.getDataManageInstance().getCountReviewFromMyGroup(nowLearntarget.getSyncID());
                                allmastered = DataManageFactory.getDataManageInstance().getCountMasterFromMyGroup(nowLearntarget.getSyncID());
                                todayreview = DataManageFactory.getDataManageInstance().getTodayReviewNumForMyGroup(nowLearntarget.getSyncID());
                            }

                            // The total is chosen by whether the id contains '+' at all,
                            // separately from the pattern test above: without '+' the character
                            // list for the whole id is counted, with '+' the word mappings of the
                            // last segment. The total is written into the target for the UI step.
                            String groupId = nowLearntarget.getSyncID();
                            String[] splitClassNumber = groupId.split("\\+");
                            int sumallcharacter = 0;
                            if (splitClassNumber.length == 1) {
                                sumallcharacter = DataManageFactory.getDataManageInstance().getCharacterListCount(groupId);
                            } else {
                                sumallcharacter = DataManageFactory.getDataManageInstance().getWordMappingCount(Long.parseLong(splitClassNumber[splitClassNumber.length - 1]));
                            }
                            nowLearntarget.setWord_count(sumallcharacter);
                            subscriber.onNext(null);
                        }
                    })
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    // The review view first shows reviewcount; the branches below
                                    // may replace its state when nothing is due for review.
                                    tpvRight.setTaskPresentState(36, reviewcount);
                                    int lefte;
                                    // Progress is the learned share of the target: nolearn is
                                    // capped at word_count, e.g. 30 of 120 unlearned gives lefte
                                    // 25 and a bar of 75; an empty target counts as 0 unlearned,
                                    // so the bar is 100.
                                    if (nowLearntarget.getWord_count() == 0) {
                                        lefte = 0;
                                    } else {
                                        if (nowLearntarget.getWord_count() < nolearn) {
                                            nolearn = nowLearntarget.getWord_count();
                                        }
                                        lefte = (nolearn * 100) / nowLearntarget.getWord_count();
                                    }
                                    pv_dashboard.setPercent(100 - lefte);
                                    if (nolearn == 0) {//没有新词
                                        tpvLeft.setTaskPresentState(35, nowLearntarget.getWord_count());
                                        if (reviewcount == 0) {//没有复习
                                            tpvRight.setTaskPresentState(38, 0);
                                        }
                                    } else {
                                        // Days left, counting today: whole days to the deadline
                                        // plus one, e.g. 2.5 days ahead gives 3; a passed deadline
                                        // is clamped to 1 so all remaining words are due today.
                                        int da = (int) ((nowLearntarget.getDuretime() - System.currentTimeMillis()) / 1000 / 24 / 60 / 60) + 1;
                                        if (da <= 0) {
                                            da = 1;
                                        }
                                        // Spreads the words unlearned at the start of today,
                                        // nolearn plus todaylearn, over the remaining days,
                                        // rounded up, minus what was learned today. Example:
                                        // nolearn 30, todaylearn 5, da 5 gives ceil(35 / 5) = 7,
                                        // so 2 remain.
                                        count = (nolearn + todaylearn + da - 1) / da - todaylearn;
                                        if (count <= 0) {//完成了今天的学习
                                            // With the quota met the view shows the full daily
                                            // quota instead; e.g. nolearn 30, todaylearn 10, da 5
                                            // gave 8 - 10 = -2 above, so 8 is shown in state 35.
                                            count = (nolearn + todaylearn + da - 1) / da;
                                            tpvLeft.setTaskPresentState(35, count);
                                            if (reviewcount == 0) {//没有复习
                                                if (todayreview != 0) {
                                                    tpvRight.setTaskPresentState(37, todayreview);
                                                } else {
                                                    tpvRight.setTaskPresentState(38, 0);
                                                }
                                            }
                                        } else {

                                            // Quota still open: the left view shows the words
                                            // remaining today in state 33.
                                            tpvLeft.setTaskPresentState(33, count);
                                            if (reviewcount == 0) {//没有复习
                                                if (todayreview != 0) {
                                                    tpvRight.setTaskPresentState(37, todayreview);
                                                }
                                            }

                                        }
                                    }
                                }
                            });

                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen after a homework click turns click_homework into the pending flag
        // read by onResume, and clears it so the conversion happens once per click.
        if (pref.getPreferenceBooleanValue("click_homework")) {
            pref.setPreferenceBooleanValue("pref_has_posthomework", true);
            pref.setPreferenceBooleanValue("click_homework",false);
        }
    }
}
