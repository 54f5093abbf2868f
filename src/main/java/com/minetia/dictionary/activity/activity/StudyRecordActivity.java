/*
 * Shows the user's study goals in a pinned-header list: the goal marked current as one item and
 * the others as history, with a blank text when the history is empty. init() loads the undeleted
 * tb_learntarget rows on an io thread, then fills in each goal's group name, learnable count and
 * word count from further queries. Back on the main thread it splits off the current goal and
 * notifies the adapter. The adapter subclass reads studylearn and testArr through its getters each
 * time, so a reload only has to replace those two fields. Reset and remove write the goal to the
 * database and call init() directly, while add and edit start another screen whose OK result
 * triggers init() again.
 */
package com.minetia.dictionary.activity.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalvedex.pinheaderlistview.PinnedHeaderListView;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.adapter.StudyRecordAdapter;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.wcc.dictionary.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudyRecordActivity extends BaseActivity {


    /**
     * History goals, excluding the current one. init() replaces this list instead of filling it,
     * and the adapter picks up the new list because getStudyHistoryItems returns the field at call
     * time.
     */
    private ArrayList<Object> testArr = new ArrayList<>();
    StudyRecordAdapter studyRecordAdapter;
    TextView tv_studyhistoryblank;

    /**
     * The first goal with is_current == 1 from the last load, or null when there is none.
     */
    Learntarget studylearn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record);

        tv_studyhistoryblank = (TextView) findViewById(R.id.tv_studyhistoryblank);

        studyRecordAdapter = new StudyRecordAdapter() {
            @Override
            public Activity getBinderActivity() {
                return StudyRecordActivity.this;
            }

            @Override
            public Object getStudyGoalItem() {
                return studylearn;
            }

            @Override
            public ArrayList<Object> getStudyHistoryItems() {
                return testArr;
            }

            @Override
            public View.OnClickListener getRedManButtonListener() {
                // Starts flashcard selection with "key_from_activity" set. Its OK result (request
                // 222) reloads this list through onActivityResult.
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("key_from_activity",true);
                        Intent intent = new Intent(StudyRecordActivity.this, ChooseFlashcardActivity.class);
                        intent.putExtras(extras);
                        startActivityForResult(intent,222);
                    }
                };
            }

            @Override
            public StudyRecordViewHolder getStudyRecordViewHolder(View convertView) {
                return new StudyRecordViewHolder(convertView) {

                    @Override
                    public String onTitle(Object item, int gid, int pid) {
                        return ((Learntarget) item).getCard_id();
                    }

                    // Returns the share of the goal still to learn. With 40 words and 10
                    // learnable, 10*100/40 = 25 and 75 is returned. A zero word count gives 0, and
                    // a learnable count above the total is capped so the result is 0, not
                    // negative. Integer division rounds down, so 1 of 3 gives 33 and returns 67.
                    @Override
                    public int onDonePercent(Object item, int gid, int pid) {
                        Learntarget learntarget = (Learntarget) item;

                        int learnTotal= learntarget.getWord_count();

                        int percent =0;
                        if(learnTotal==0){
                            percent=100;
                        }else{
                            percent = ( learntarget.getLearnable_count() * 100 / learnTotal);
                        }

                        if(percent>100){
                            percent=100;
                        }
                        return 100 - percent;
                    }

                    @Override
                    public String onTotalWords(Object item, int gid, int pid) {
                        return ((Learntarget) item).getWord_count() + "";
                    }

                    @Override
                    public String onGroupName(Object item, int gid, int pid) {
                        return ((Learntarget) item).getGroupName();
                    }

                    @Override
                    public String onDueDateStr(Object item, int gid, int pid) {
                        // The due time is taken as epoch milliseconds and formatted month.day.year
                        // in the device's default time zone.
                        Long duetime = ((Learntarget) item).getDuretime();
                        return new SimpleDateFormat("MM.dd.yyyy").format(duetime);
                    }

                    @Override
                    public View.OnClickListener onEditClick(Object item, int gid, int pid) {
                        // Passes the goal's sync id, row id, name, word count and end time to the
                        // edit screen. The edit is expected to save the goal itself, since this
                        // screen only reloads on RESULT_OK (request 223).
                        return new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Learntarget learntarget = (Learntarget) item;
                                Bundle bundle=new Bundle();
                                bundle.putString("flashSyncId",learntarget.getSyncID());
                                bundle.putLong("flashId",learntarget.getId());
                                bundle.putString("flashName",learntarget.getCard_id());
                                bundle.putInt("flashCount",learntarget.getWord_count());
                                bundle.putLong("endtime",learntarget.getDuretime());
                                Intent intent = new Intent(StudyRecordActivity.this, EditStudyGoalActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,223);
                            }
                        };
                    }

                    @Override
                    public View.OnClickListener onResetClick(Object item, int gid, int pid) {
                        return new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String titleStr = lanPref.getPreferenceStringValue("flashcard_txt_resetstudyprg");
                                String contentStr = lanPref.getPreferenceStringValue("flashcard_txt_resetstudyprgconfrim");
                                String cancelStr = lanPref.getPreferenceStringValue("app_button_cancel");
                                String confirmStr = lanPref.getPreferenceStringValue("common_txt_reset");

                                // The dialog reports the button through msg.what; only 1 starts
                                // the reset, and any other value leaves the goal untouched.
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == 1) {
                                            showLoadingDialog("resetDialog", SearchDialog.class);
                                            Learntarget learntarget = (Learntarget) item;
                                            // The update time is set before saving, so the stored
                                            // row carries the time of the reset.
                                            learntarget.setUpdateTime(System.currentTimeMillis());
                                            // The zeroed count is written to the database, so
                                            // init() reloads it and recomputes any learnable
                                            // count at or below zero.
                                            learntarget.setLearnable_count(0);
                                            DBManager.getInstance().insertOrUpdate("user_info.tb_learntarget", learntarget.getValues());

                                            // After the goal row is saved, the group's word
                                            // mappings are reset by sync id, and init() then
                                            // reloads the list with the new counts.
                                            DataManageFactory.getDataManageInstance().resetMappingFromMyGroup(learntarget.getSyncID());

                                            init();

                                            // The database writes and init()'s call run on the
                                            // main thread, so the loading dialog stays up until
                                            // init() has scheduled the reload.
                                            dismissDialog("resetDialog");
                                        }
                                    }
                                };
                                showTwoBtnsDialog("ResetDialog", titleStr, contentStr, cancelStr, confirmStr, handler, -1);
                            }
                        };
                    }

                    @Override
                    public View.OnClickListener onRemoveClick(Object item, int gid, int pid) {
                        return new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String titleStr = lanPref.getPreferenceStringValue("flashcard_txt_removestudyrecord");
                                String contentStr = lanPref.getPreferenceStringValue("flashcard_txt_removerecordmsg");
                                String cancelStr = lanPref.getPreferenceStringValue("app_button_cancel");
                                String confirmStr = lanPref.getPreferenceStringValue("app_button_remove");

                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if (msg.what == 1) {
                                            // Removal sets the delete flag instead of removing the
                                            // row. init()'s query keeps only is_delete = 0, so the
                                            // goal disappears from the list.
                                            showLoadingDialog("operateDownloadDialog", SearchDialog.class);
                                            Learntarget learntarget = (Learntarget) item;
                                            learntarget.setDelete(true);
                                            learntarget.setUpdateTime(System.currentTimeMillis());
                                            // Unlike reset, the mapping reset here runs before the
                                            // row is saved.
                                            DataManageFactory.getDataManageInstance().resetMappingFromMyGroup(learntarget.getSyncID());
                                            DBManager.getInstance().insertOrUpdate("user_info.tb_learntarget", learntarget.getValues());

                                            init();
                                            dismissDialog("operateDownloadDialog");
                                        }
                                    }
                                };
                                showTwoBtnsDialog("RemoveDialog", titleStr, contentStr, cancelStr, confirmStr, handler, -1);
                            }
                        };
                    }
                };

            }
        };

        PinnedHeaderListView lvRecord = (PinnedHeaderListView) findViewById(R.id.lvRecord);
        lvRecord.setAdapter(studyRecordAdapter);
        init();
    }

    private void init() {
        // The loading indicator is hidden in onNext or onError.
        showLoading();

        Observable.create(new Observable.OnSubscribe<ArrayList<Learntarget>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Learntarget>> subscriber) {

                // Runs on the io scheduler set by subscribeOn below, and returns goals sorted with
                // the most recently started first.
                ArrayList<Learntarget>  targetArrayList = DBManager.getInstance().getAll(String.format("select * from %s.%s where is_delete = 0 order by started_time DESC;", "user_info", "tb_learntarget"), Learntarget.class);
                if (!BaseUtils.isNullOrEmpty(targetArrayList)) {
                    for(Learntarget learntarget:targetArrayList){
                        // The second-to-last '+' part is used as the group id. With a single-part
                        // sync id the index is -1, which throws and is caught below, so that goal
                        // keeps no group name.
                        String[] splits0 = learntarget.getSyncID().split("\\+");
                        try {
                            // The group id is placed into the SQL text unquoted. For a sync id
                            // "a+12+34" the inner select looks up group_id = 12.
                            String groupSql=String.format("SELECT name FROM tb_card_top_category WHERE is_delete = 0 and id = (select card_top_category_id from tb_card_group where is_delete = 0 and group_id = %s)",splits0[splits0.length-2]);
                            // get(0) throws when the group has no category row. That is caught
                            // below too, and only the group name is skipped.
                            String name = ((ContentValues) DBManager.getInstance().getValuesList(groupSql).get(0)).getAsString("name");
                            learntarget.setGroupName(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Only counts at or below zero are recomputed, so a positive stored
                            // count is kept as it is.
                            if(learntarget.getLearnable_count()<=0) {
                                int learnable_count_to;
                                // the last part of the sync id is the group id
                                if (Pattern.compile(".*\\d+\\+\\d+").matcher(learntarget.getSyncID()).matches()) {
                                    int iid = Integer.parseInt(learntarget.getSyncID().split("\\+")[learntarget.getSyncID().split("\\+").length - 1]);
                                    learnable_count_to = DataManageFactory.getDataManageInstance().getCountNoLearnFromGroup(iid, learntarget.getSyncID());
                                } else {
                                    learnable_count_to = DataManageFactory.getDataManageInstance().getCountNoLearnFromMyGroup(learntarget.getSyncID());
                                }
                                learntarget.setLearnable_count(learnable_count_to);
                            }
                            // This step shares one try with the learnable count, so a failure in
                            // that lookup also skips the word count and leaves the earlier value.
                            int wordCount;
                            String[] splits = learntarget.getSyncID().split("\\+");
                            // A single-part id is counted as a character list. Otherwise the last
                            // part must parse as a long, and a non-numeric last part throws and is
                            // caught below.
                            if (splits.length == 1) {
                                wordCount = DataManageFactory.getDataManageInstance().getCharacterListCount(learntarget.getSyncID());
                            } else {
                                wordCount = DataManageFactory.getDataManageInstance().getWordMappingCount(Long.parseLong(splits[splits.length - 1]));
                            }
                            learntarget.setWord_count(wordCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }


                // The list may be null when the query returns null. Only onNext is emitted, and
                // onNext handles the null case.
                subscriber.onNext(targetArrayList);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ArrayList<Learntarget>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideLoading();
                    }

                    @Override
                    public void onNext(ArrayList<Learntarget> studyRecords) {
                        hideLoading();
                        // Cleared on every load, so the adapter shows no current goal unless one
                        // is found below.
                        studylearn = null;
                        // With no result the history is empty, so the blank text is shown.
                        if (studyRecords == null) {
                            testArr = new ArrayList<>();
                            if (testArr.size() == 0) {
                                tv_studyhistoryblank.setVisibility(View.VISIBLE);
                            } else {
                                tv_studyhistoryblank.setVisibility(View.GONE);
                            }
                            studyRecordAdapter.notifyDataSetChanged();
                            return;
                        }

                        // Only the first current goal is taken out. Any later goal also marked
                        // current stays in the history list.
                        for (int i = 0; i < studyRecords.size(); i++) {
                            if (studyRecords.get(i).getIs_current() == 1) {
                                studylearn = studyRecords.get(i);
                                studyRecords.remove(i);
                                break;
                            }
                        }
                        testArr = new ArrayList<>();
                        testArr.addAll(studyRecords);
                        if (testArr.size() == 0) {
                            tv_studyhistoryblank.setVisibility(View.VISIBLE);
                        } else {
                            tv_studyhistoryblank.setVisibility(View.GONE);
                        }
                        studyRecordAdapter.notifyDataSetChanged();
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every OK result reloads, whether it came from flashcard selection (222) or the edit
        // screen (223).
        if (resultCode == RESULT_OK) {
            init();
        }
    }
}
