/*
 * Lets the user pick an end date for studying a flash card set and saves it as the current
 * learning target. onCreate builds a Learntarget on an IO thread from intent extras and the stored
 * targets, and counts the set's unlearned words into nolearn. Back on the main thread it sets the
 * picker's date and a listener that turns the chosen date into words to learn and review per day.
 * Choosing another set or changing options comes back through onActivityResult, which updates
 * learntarget and repeats the same date setup. Submit stores learntarget with the picked deadline
 * and finishes with RESULT_OK.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.minetia.common.platforms.GBUserInfo;
import com.minetia.dictionary.activity.customview.TimeDatePicker;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.wcc.dictionary.R;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EditStudyGoalActivity extends BaseActivity {

    /**
     * Request codes for the two child screens, matched in onActivityResult.
     */
    public static final int CHOOSEFLASHCARD = 300;
    public static final int CHANGESTUDYOPTION = 301;

    TimeDatePicker datePicker;

    TextView flashtitle;
    TextView words;
    TextView learnwords;
    TextView reviewwords;

    /**
     * Count of unlearned words in the selected set. It is set in the background step or in
     * onActivityResult, and the date listener reads it for the default date and the daily figures.
     */
    int nolearn;

    /**
     * Target being edited: created in the background step, replaced whole by the options screen's
     * result, and saved on submit.
     */
    Learntarget learntarget;

    /**
     * While true, the next date change shows default figures instead of ones derived from the
     * date; that call clears it.
     */
    boolean firstchangedate = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_study_goal);
        flashtitle = findViewById(R.id.tv_flashcardtitle);
        words = findViewById(R.id.tv_words);
        learnwords = findViewById(R.id.tv_learn);
        reviewwords= findViewById(R.id.tv_review);
        datePicker = findViewById(R.id.timePic);

        findViewById(R.id.bt_flashcardset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(EditStudyGoalActivity.this,ChooseFlashcardActivity.class);
                startActivityForResult(it,CHOOSEFLASHCARD);
            }
        });

        findViewById(R.id.bt_studyopiton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(EditStudyGoalActivity.this,StudyGoalIptionsActivity.class);
                it.putExtra("tb_learntarget",learntarget);
                startActivityForResult(it,CHANGESTUDYOPTION);

            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This Date constructor takes years since 1900 and a zero-based month. Adding one
                // to the day gives midnight at the start of the following day, rolling over month
                // ends (31 Jan + 1 becomes 1 Feb).
                Date date=new Date(datePicker.getYear()-1900,datePicker.getMonth(),datePicker.getDayOfMonth()+1);
                learntarget.setStarted_time(System.currentTimeMillis());
                // The deadline is ten seconds before that midnight, so it falls inside the chosen
                // day.
                learntarget.setDuretime(date.getTime()-10000);

                DataManageFactory.getDataManageInstance(0).addLearntarget(learntarget);

                setResult(RESULT_OK);

                // All three flags are cleared whenever a new target is saved.
                pref.setPreferenceBooleanValue("1/4timecheck", false);
                pref.setPreferenceBooleanValue("2/4timecheck", false);
                pref.setPreferenceBooleanValue("3/4timecheck", false);

                finish();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The body runs on an IO thread (subscribeOn) and the result is delivered on the main
        // thread (observeOn), where the views may be touched.
        Observable.create(new Observable.OnSubscribe<Learntarget>() {
            @Override
            public void call(Subscriber<? super Learntarget> subscriber) {
                // Rows come newest first, so index 0 is the most recently started target.
                List<Learntarget> lls = DBManager.getInstance().getAll(String.format("select * from %s.%s order by started_time desc;", "user_info", "tb_learntarget"), Learntarget.class);

                // Sync IDs without the user's email get it as a prefix: "+" IDs with "+", any
                // other ID without "##" with "##", as in onActivityResult.
                learntarget = new Learntarget();
                String syncId = getIntent().getStringExtra("flashSyncId");
                GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
                    if (!syncId.startsWith(userInfo.getEmail())) {
                        if (syncId.contains("+")) {
                            syncId = userInfo.getEmail() + "+" + syncId;
                        } else if (!syncId.contains("##")) {
                            syncId = userInfo.getEmail() + "##" + syncId;
                        }
                    }
                }
                learntarget.setSyncID(syncId);
                learntarget.setIs_current(1);
                learntarget.setCard_id(getIntent().getStringExtra("flashName"));
                learntarget.setWord_count(getIntent().getIntExtra("flashCount", 0));

                // Options default to the newest target's. Any row with the same sync ID overrides
                // them, and since the loop walks newest to oldest, the oldest matching row wins.
                if (lls != null) {
                    learntarget.setOp_displayquestion(lls.get(0).getOp_displayquestion());
                    learntarget.setOp_order(lls.get(0).getOp_order());
                    learntarget.setOp_showpinyin(lls.get(0).getOp_showpinyin());
                    learntarget.setOp_autoread(lls.get(0).getOp_autoread());
                    for (Learntarget lt : lls) {
                        if (lt.getSyncID().equals(learntarget.getSyncID())) {
                            learntarget.setOp_displayquestion(lt.getOp_displayquestion());
                            learntarget.setOp_order(lt.getOp_order());
                            learntarget.setOp_showpinyin(lt.getOp_showpinyin());
                            learntarget.setOp_autoread(lt.getOp_autoread());
                        }
                    }
                }

                // IDs ending in digits, "+", digits (e.g. "x+12+34") use the last "+" part as a
                // group number, here 34. Others are counted as the user's own set.
                if (Pattern.compile(".*\\d+\\+\\d+").matcher(learntarget.getSyncID()).matches()) {
                    //从分享的内容过来的
                    String gid = learntarget.getSyncID().split("\\+")[learntarget.getSyncID().split("\\+").length - 1];
                    nolearn = DataManageFactory.getDataManageInstance().getCountNoLearnFromGroup(Integer.parseInt(gid), learntarget.getSyncID());
                } else {
                    //自己原来的文件
                    nolearn = DataManageFactory.getDataManageInstance().getCountNoLearnFromMyGroup(learntarget.getSyncID());
                }

                subscriber.onNext(learntarget);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Action1<Learntarget>() {
            @Override
            public void call(Learntarget result) {

                // The default assumes ten words a day and counts one day fewer than needed.
                // nolearn 25 gives 24/10 = 2 days; nolearn 10 gives 0, so the end date is today.
                long until = ((nolearn - 1) / 10) * 24L * 60L * 60L * 1000L;

                // An "endtime" extra, when present, replaces that default.
                Date date = new Date(getIntent().getLongExtra("endtime", System.currentTimeMillis() + until));
                // getYear counts from 1900 and getMonth from zero, which is why init adds 1900
                // back.
                int year = date.getYear();
                int month = date.getMonth();
                int day = date.getDate();
                // The earliest date is ten seconds before now, so today stays selectable.
                datePicker.setMinDate(System.currentTimeMillis()-10000);

                // With a preset end time, the figures are computed from that date at once; without
                // one, the first call shows the defaults.
                firstchangedate=!getIntent().hasExtra("endtime");

                datePicker.setmChangeListener(new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                        if(firstchangedate){
                            firstchangedate=false;
                            // Default figures: at most ten new words a day, and review is ceil(4 ×
                            // word count / (ceil(nolearn/10) + 15)). For example, 100 words with
                            // nolearn 25 gives 399/18 + 1 = 23.
                            if(nolearn>10){
                                learnwords.setText("10");
                                reviewwords.setText(""+((learntarget.getWord_count()*4-1)/((nolearn+9)/10+15)+1));
                            }else{
                                learnwords.setText(""+nolearn);
                                reviewwords.setText(""+((learntarget.getWord_count()*4-1)/((nolearn+9)/10+15)+1));
                            }
                            return;
                        }
                        // Days from now through the end of the chosen day, counting today as one.
                        // Picking today gives midnight tomorrow minus now (under a day) plus one
                        // day, which floors to 1; picking tomorrow gives 2.
                        int day= (int) (((new Date(i-1900,i1,i2+1).getTime()-System.currentTimeMillis()+  24 * 60 * 60 * 1000 )/1000)/24/60/60);
                        // Ceiling of nolearn over days: 25 words over 3 days gives 27/3 = 9 a day.
                        learnwords.setText(""+((nolearn+day-1)/day));
                        // Ceiling of four reviews per word over days + 15: 100 words over 5 days
                        // gives 399/20 + 1 = 20.
                        reviewwords.setText(""+((learntarget.getWord_count()*4-1)/(15+day)+1));
                    }
                });
                datePicker.init(year+1900, month, day, datePicker.getmChangeListener());
                // Fills in the figures for this date. updateDate would, on some pickers, notify
                // only for a date that differs from the one init set.
                datePicker.getmChangeListener().onDateChanged(datePicker, year+1900, month, day);

                flashtitle.setText(learntarget.getCard_id());
                words.setText(learntarget.getWord_count() + " words");

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the target unchanged.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case CHOOSEFLASHCARD:{
                    // The date set below should show the default figures for the new set.
                    firstchangedate=true;
                    learntarget.setCard_id(data.getStringExtra("flashName"));

                    String syncId = data.getStringExtra("flashSyncId");
                    GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
                        if (!syncId.startsWith(userInfo.getEmail())) {
                            if (syncId.contains("+")) {
                                syncId = userInfo.getEmail() + "+" + syncId;
                            } else if (!syncId.contains("##")) {
                                syncId = userInfo.getEmail() + "##" + syncId;
                            }
                        }
                    }
                    learntarget.setSyncID(syncId);
                    flashtitle.setText(learntarget.getCard_id());
                    learntarget.setWord_count(data.getIntExtra("flashCount", 0));
                    words.setText(learntarget.getWord_count() + " words");

                    // Same group-versus-own count as in onCreate, done here on the main thread.
                    if (Pattern.compile(".*\\d+\\+\\d+").matcher(learntarget.getSyncID()).matches()) {
                        //从分享的内容过来的
                        String gid = learntarget.getSyncID().split("\\+")[learntarget.getSyncID().split("\\+").length - 1];
                        nolearn = DataManageFactory.getDataManageInstance().getCountNoLearnFromGroup(Integer.parseInt(gid), learntarget.getSyncID());
                    } else {
                        //自己原来的文件
                        nolearn = DataManageFactory.getDataManageInstance().getCountNoLearnFromMyGroup(learntarget.getSyncID());
                    }

                    // The new set gets the default end date from its own count; any "endtime"
                    // extra is not used here.
                    long until = ((nolearn - 1) / 10) * 24L * 60L * 60L * 1000L;
                    Date date = new Date(System.currentTimeMillis() + until);
                    int year = date.getYear();
                    int month = date.getMonth();
                    int day = date.getDate();
                    datePicker.init(year + 1900, month, day, datePicker.getmChangeListener());
                    datePicker.getmChangeListener().onDateChanged(datePicker, year + 1900, month, day);

                }
                break;
                case CHANGESTUDYOPTION:{
                    // The options screen returns its edited copy, which replaces the whole target,
                    // including its set and sync ID.
                    learntarget = (Learntarget) data.getSerializableExtra("tb_learntarget");
                }
                break;
                default:break;
            }
        }
    }
}
