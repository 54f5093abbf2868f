/*
 * Lets the user pick flash-card study options and then starts a study session, either learning new
 * words or reviewing words. onCreate reads the card set from the intent, shows how many words are
 * waiting in each mode, and restores the saved options from preferences. Each option row opens
 * ChoosesetActivity for a result, and onActivityResult writes the chosen index back into the Op_
 * fields. The learn and review buttons save those fields to preferences, pass them to
 * StudyActivity as extras, and then close this screen. The shared Op_ fields are the single link
 * between restoring options, choosing them and starting a session.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.activity.customview.MyTextView;
import com.minetia.dictionary.activity.customview.TaskPresentationView;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.CharacterList;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyFlashOptionsActivity extends BaseActivity {
    /**
     * Shared stream used by writeObjectFile; it is reassigned on every call and closed after each
     * write.
     */
    private ObjectOutputStream oos;
    MyTextView tv_quantity, tv_display, tv_order, tv_title;
    CheckBox cb_advanced, cb_autoread, cb_tonecolor;
    /**
     * Option indices. Display: 0 is Chinese, 1 is English, 2 is random. Order: 0 is shuffle, 1 is
     * sequence. Quantity: 0 is n1, 1 is nx, 2 is n2, 3 is n3. These numbers match the positions in
     * the lists passed to ChoosesetActivity.
     */
    int Op_quantity, Op_displayquestion, Op_order;
    TaskPresentationView tpvLeft, tpvRight;
    TextView tv_word1, tv_word2;
    long id;
    String title;
    String syncId;
    /**
     * Word counts for the set. The left panel shows notlearnnum and the right panel shows
     * reviewnum. reviewnum stays 0 whenever the counts come from FlashCardSndActivity.dataStudy
     * instead of the database.
     */
    int learnnum, notlearnnum, reviewnum;
    int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_flash_option);
        tv_quantity = (MyTextView) findViewById(R.id.tv_quantity);
        tv_display = (MyTextView) findViewById(R.id.tv_display);
        tv_order = (MyTextView) findViewById(R.id.tv_order);
        cb_advanced = (CheckBox) findViewById(R.id.cb_advanced);
        cb_autoread = (CheckBox) findViewById(R.id.cb_auto);
        cb_tonecolor = (CheckBox) findViewById(R.id.cb_tonecolor);
        tpvLeft = (TaskPresentationView) findViewById(R.id.tpvLeft);
        tpvRight = (TaskPresentationView) findViewById(R.id.tpvRight);
        tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_word1 = (TextView) findViewById(R.id.tv_words1);
        tv_word2 = (TextView) findViewById(R.id.tv_words2);
        // An id of -1 selects the lookups keyed only by sync id (the "MyGroup" queries). Any other
        // id is passed together with the sync id.
        id = getIntent().getLongExtra("flashId", 0);
        title = getIntent().getStringExtra("flashName");
        syncId = getIntent().getStringExtra("flashSyncId");
        learnnum = getIntent().getIntExtra("flashLearnNum", 0);
        // learnnum defaults to 0 when the extra is missing, so both labels then read "0 words".
        tv_word1.setText(learnnum + " words");
        tv_word2.setText(learnnum + " words");
        final IDataManage dao = DataManageFactory.getDataManageInstance();
        tv_title.setText(title);
        MemberShipManager.getInstance().getUserInfo();
        if (id == -1) {
            // When FlashCardSndActivity.dataStudy is set, the not-learned count is its size and
            // the database is not queried. This leaves reviewnum at 0, so the review button can
            // only show the "nothing to review" dialog.
            if (null != FlashCardSndActivity.dataStudy) {
                // The status comes from the intent and falls back to the value of
                // WordStudyStatus_All. Any other status hides the review panel and recolors the
                // learn panel's parent.
                wordStudyStatus = Constant.WordStudyStatus.fromValue(getIntent().getIntExtra("KEY_FLASH_LEARN_STUDYSTATUS", Constant.WordStudyStatus.WordStudyStatus_All.value()));
                notlearnnum = FlashCardSndActivity.dataStudy.size();
                if (wordStudyStatus != Constant.WordStudyStatus.WordStudyStatus_All) {
                    tpvRight.setVisibility(View.GONE);
                    ((View)tpvLeft.getParent()).setBackgroundColor(getResources().getColor(R.color.gray_244_244_244));
                }
            } else {
                notlearnnum = dao.getCountNoLearnFromMyGroup(syncId);
                reviewnum = dao.getCountReviewFromMyGroup(syncId);
            }
            // A count of zero or below is shown as 0. For example, -1 is displayed as 0.
            if (notlearnnum > 0) {
                tpvLeft.setTaskPresentState(39, notlearnnum);
            } else {
                tpvLeft.setTaskPresentState(39, 0);
            }
        } else {
            // Same logic as the id == -1 branch, but the database counts are scoped to both the
            // group id and the sync id.
            if (null != FlashCardSndActivity.dataStudy) {
                wordStudyStatus = Constant.WordStudyStatus.fromValue(getIntent().getIntExtra("KEY_FLASH_LEARN_STUDYSTATUS", Constant.WordStudyStatus.WordStudyStatus_All.value()));
                notlearnnum = FlashCardSndActivity.dataStudy.size();
                if (wordStudyStatus != Constant.WordStudyStatus.WordStudyStatus_All) {
                    tpvRight.setVisibility(View.GONE);
                    ((View)tpvLeft.getParent()).setBackgroundColor(getResources().getColor(R.color.gray_244_244_244));
                }
            } else {
                notlearnnum = dao.getCountNoLearnFromGroup(id, syncId);
                reviewnum = dao.getCountReviewFromGroup(id, syncId);
            }
            if (notlearnnum > 0) {
                tpvLeft.setTaskPresentState(39, notlearnnum);
            } else {
                tpvLeft.setTaskPresentState(39, 0);
            }
        }
        tpvRight.setTaskPresentState(36, reviewnum);
        // Learn button. It refuses to start when notlearnnum is 0 and shows a completion dialog
        // instead. Otherwise it saves every option and opens StudyActivity with flashLearnReview
        // set to true.
        tpvLeft.getBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notlearnnum == 0) {
                    showMemberShipTipDialog(lanPref.getPreferenceStringValue("appstudy_txt_learncompletecnt"), lanPref.getPreferenceStringValue("appstudy_txt_awsome"), lanPref.getPreferenceStringValue("app_button_close"));
                    return;
                }
                boolean isAutoLoadSound = cb_autoread.isChecked();
                pref.setPreferenceBooleanValue("study_pronunciation", isAutoLoadSound);
                boolean isShowPinyin = cb_advanced.isChecked();
                pref.setPreferenceBooleanValue("study_show_pinyin", isShowPinyin);
                // The strings written here are the ones the restore code below compares against.
                // "Radom" is the exact value stored, and anything other than "Chinese" or
                // "English" is read back as index 2.
                if (Op_displayquestion == 0) {
                    pref.setPreferenceStringValue("study_display_type", "Chinese");
                } else if (Op_displayquestion == 1) {
                    pref.setPreferenceStringValue("study_display_type", "English");
                } else {
                    pref.setPreferenceStringValue("study_display_type", "Radom");
                }
                // Op_order 0 is stored as "Shuffle". The "order" extra is true only for Op_order
                // 1, which is sequence.
                if (Op_order == 0) {
                    pref.setPreferenceStringValue("study_order_type", "Shuffle");
                } else {
                    pref.setPreferenceStringValue("study_order_type", "Sequence");
                }
                // Index 1 falls into the else branch and is stored as "appstudy_txt_nx". This
                // mirrors the restore mapping, where any unknown value becomes index 1.
                if (Op_quantity == 0) {
                    pref.setPreferenceStringValue("study_quantity", "appstudy_txt_n1");
                } else if (Op_quantity == 2) {
                    pref.setPreferenceStringValue("study_quantity", "appstudy_txt_n2");
                } else if (Op_quantity == 3) {
                    pref.setPreferenceStringValue("study_quantity", "appstudy_txt_n3");
                } else {
                    pref.setPreferenceStringValue("study_quantity", "appstudy_txt_nx");
                }
                Intent intent = new Intent(StudyFlashOptionsActivity.this, StudyActivity.class);
                intent.putExtra("flashId", id);
                intent.putExtra("flashName", title);
                intent.putExtra("flashSyncId", syncId);
                intent.putExtra("flashLearnReview", true);
                intent.putExtra("display_question", Op_displayquestion);
                intent.putExtra("show_pinyin", isShowPinyin);
                intent.putExtra("Pronunciation", isAutoLoadSound);
                // The extras tell StudyActivity the set, the mode and each option. The preferences
                // written above carry the same options for the next visit to this screen.
                intent.putExtra("order", Op_order == 1 ? true : false);


                // escape quotes so the sync id can't break out of the SQL literal
                String safeSyncId = String.valueOf(syncId).replace("'", "''");
                // Looks for a live (is_delete = 0) row for this sync id in
                // user_info.tb_learntarget. String.valueOf turns a null sync id into the text
                // "null" rather than throwing.
                Learntarget learnTarget = DBManager.getInstance().getOne(String.format("select * from %s.%s where is_delete = 0 and sync_id='%s';", "user_info", "tb_learntarget", safeSyncId), Learntarget.class);
                // The first time learning starts for a set, a target row is created with the set
                // name, the word count and the current time in milliseconds. Later starts reuse
                // the existing row and do not change it. Review starts never touch it.
                if (null == learnTarget) {
                    learnTarget = new Learntarget();
                    learnTarget.setCard_id(title);
                    learnTarget.setSyncID(syncId);
                    learnTarget.setWord_count(learnnum);
                    learnTarget.setStarted_time(System.currentTimeMillis());
                    DBManager.getInstance().insertOrUpdate("user_info.tb_learntarget", learnTarget.getValues());
                }

                // finish removes this options screen, so going back from StudyActivity skips it.
                startActivity(intent);
                finish();
            }
        });
        // Review button. When reviewnum is 0 it shows a dialog. Otherwise it saves the same
        // options as the learn button and starts StudyActivity with flashLearnReview set to false.
        // No learning target row is created on this path.
        tpvRight.getBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reviewnum == 0) {
                    showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_noreviewmesg"), lanPref.getPreferenceStringValue("flashcard_txt_nowordstoreview"), lanPref.getPreferenceStringValue("app_button_close"));
                } else {
                    boolean isAutoLoadSound = cb_autoread.isChecked();
                    pref.setPreferenceBooleanValue("study_pronunciation", isAutoLoadSound);
                    boolean isShowPinyin = cb_advanced.isChecked();
                    pref.setPreferenceBooleanValue("study_show_pinyin", isShowPinyin);
                    if (Op_displayquestion == 0) {
                        pref.setPreferenceStringValue("study_display_type", "Chinese");
                    } else if (Op_displayquestion == 1) {
                        pref.setPreferenceStringValue("study_display_type", "English");
                    } else {
                        pref.setPreferenceStringValue("study_display_type", "Radom");
                    }
                    if (Op_order == 0) {
                        pref.setPreferenceStringValue("study_order_type", "Shuffle");
                    } else {
                        pref.setPreferenceStringValue("study_order_type", "Sequence");
                    }
                    if (Op_quantity == 0) {
                        pref.setPreferenceStringValue("study_quantity", "appstudy_txt_n1");
                    } else if (Op_quantity == 2) {
                        pref.setPreferenceStringValue("study_quantity", "appstudy_txt_n2");
                    } else if (Op_quantity == 3) {
                        pref.setPreferenceStringValue("study_quantity", "appstudy_txt_n3");
                    } else {
                        pref.setPreferenceStringValue("study_quantity", "appstudy_txt_nx");
                    }
                    Intent intent = new Intent(StudyFlashOptionsActivity.this, StudyActivity.class);
                    intent.putExtra("flashId", id);
                    intent.putExtra("flashName", title);
                    intent.putExtra("flashSyncId", syncId);
                    intent.putExtra("flashLearnReview", false);
                    intent.putExtra("display_question", Op_displayquestion);
                    intent.putExtra("show_pinyin", isShowPinyin);
                    intent.putExtra("Pronunciation", isAutoLoadSound);
                    intent.putExtra("order", Op_order == 1 ? true : false);
                    startActivity(intent);
                    finish();
                }

            }
        });
        // Restores the two checkboxes from the booleans the start buttons saved last time.
        if (!pref.getPreferenceBooleanValue("study_pronunciation")) {
            cb_autoread.setChecked(false);
        } else {
            cb_autoread.setChecked(true);
        }
        if (!pref.getPreferenceBooleanValue("study_show_pinyin")) {
            cb_advanced.setChecked(false);
        } else {
            cb_advanced.setChecked(true);
        }
        // A missing display type is set to "Chinese" and saved right away, so later reads find a
        // value.
        String display_question = pref.getPreferenceStringValue("study_display_type");
        if (display_question == null) {
            display_question = "Chinese";
            pref.setPreferenceStringValue("study_display_type", display_question);
        }
        if (display_question.equals("Chinese")) {
            Op_displayquestion = 0;
            tv_display.setlpftext("flashcard_txt_chinese");
        } else if (display_question.equals("English")) {
            Op_displayquestion = 1;
            tv_display.setlpftext("flashcard_txt_english");
        } else {
            Op_displayquestion = 2;
            tv_display.setlpftext("common_txt_radom");
        }
        // A missing order is set to "Shuffle" and saved, which gives index 0.
        String order = pref.getPreferenceStringValue("study_order_type");
        if (order == null) {
            order = "Shuffle";
            pref.setPreferenceStringValue("study_order_type", order);
        }
        if (order.equals("Shuffle")) {
            Op_order = 0;
            tv_order.setlpftext("common_txt_shuffle");
        } else {
            Op_order = 1;
            tv_order.setlpftext("common_txt_sequence");
        }
        // Quantity is read with "appstudy_txt_nx" as the default, so a missing value maps to index
        // 1, the same as any value that matches no branch.
        String quantity = pref.getPreferenceStringValue("study_quantity", "appstudy_txt_nx");
        if (quantity.equals("appstudy_txt_n1")) {
            Op_quantity = 0;
            tv_quantity.setlpftext("appstudy_txt_n1");
        } else if (quantity.equals("appstudy_txt_n2")) {
            Op_quantity = 2;
            tv_quantity.setlpftext("appstudy_txt_n2");
        } else if (quantity.equals("appstudy_txt_n3")) {
            Op_quantity = 3;
            tv_quantity.setlpftext("appstudy_txt_n3");
        } else {
            Op_quantity = 1;
            tv_quantity.setlpftext("appstudy_txt_nx");
        }

        // Quantity row. The list order n1, nx, n2, n3 places each label at the index used by
        // Op_quantity. The current index goes in as chooseItem so the chooser can mark it. The
        // result comes back under request code 101.
        findViewById(R.id.ll_zero).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyFlashOptionsActivity.this, ChoosesetActivity.class);

                List<String> list = new ArrayList<String>();
                list.add(lanPref.getPreferenceStringValue("appstudy_txt_n1"));
                list.add(lanPref.getPreferenceStringValue("appstudy_txt_nx"));
                list.add(lanPref.getPreferenceStringValue("appstudy_txt_n2"));
                list.add(lanPref.getPreferenceStringValue("appstudy_txt_n3"));
                // The cast picks the Serializable overload of putExtra. The list travels under the
                // key "last_post_date".
                intent.putExtra("last_post_date", (Serializable) list);
                intent.putExtra("title", lanPref.getPreferenceStringValue("flashcard_txt_setquantity"));
                intent.putExtra("chooseItem", Op_quantity);
                startActivityForResult(intent, 101);
            }
        });
        // Display row. The three labels match Op_displayquestion 0 to 2, and the result comes back
        // under request code 102.
        findViewById(R.id.ll_first).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyFlashOptionsActivity.this, ChoosesetActivity.class);

                List<String> list = new ArrayList<String>();
                list.add(lanPref.getPreferenceStringValue("flashcard_txt_chinese"));
                list.add(lanPref.getPreferenceStringValue("flashcard_txt_english"));
                list.add(lanPref.getPreferenceStringValue("common_txt_radom"));
                intent.putExtra("last_post_date", (Serializable) list);
                intent.putExtra("title", lanPref.getPreferenceStringValue("flashcard_txt_displayquestion"));
                intent.putExtra("chooseItem", Op_displayquestion);
                startActivityForResult(intent, 102);
            }
        });
        // Order row. Shuffle and sequence match Op_order 0 and 1, and the result comes back under
        // request code 103.
        findViewById(R.id.ll_two).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyFlashOptionsActivity.this, ChoosesetActivity.class);
                List<String> list = new ArrayList<String>();
                list.add(lanPref.getPreferenceStringValue("common_txt_shuffle"));
                list.add(lanPref.getPreferenceStringValue("common_txt_sequence"));
                intent.putExtra("last_post_date", (Serializable) list);
                intent.putExtra("title", lanPref.getPreferenceStringValue("common_txt_order"));
                intent.putExtra("chooseItem", Op_order);
                startActivityForResult(intent, 103);
            }
        });

    }

    /**
     * Builds the same preferences and StudyActivity intent as the buttons, but without a set id,
     * name, sync id or quantity. It adds "characterList" with the current size field. Returning
     * false means the message is not marked as handled by the callback.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean isAutoLoadSound = cb_autoread.isChecked();
            pref.setPreferenceBooleanValue("study_pronunciation", isAutoLoadSound);
            boolean isShowPinyin = cb_advanced.isChecked();
            pref.setPreferenceBooleanValue("study_show_pinyin", isShowPinyin);
            if (Op_displayquestion == 0) {
                pref.setPreferenceStringValue("study_display_type", "Chinese");
            } else if (Op_displayquestion == 1) {
                pref.setPreferenceStringValue("study_display_type", "English");
            } else {
                pref.setPreferenceStringValue("study_display_type", "Radom");
            }
            if (Op_order == 0) {
                pref.setPreferenceStringValue("study_order_type", "Shuffle");
            } else {
                pref.setPreferenceStringValue("study_order_type", "Sequence");
            }
            Intent intent = new Intent(StudyFlashOptionsActivity.this, StudyActivity.class);
            intent.putExtra("display_question", Op_displayquestion);
            intent.putExtra("show_pinyin", isShowPinyin);
            intent.putExtra("order", Op_order == 1 ? true : false);
            intent.putExtra("characterList", size);
            intent.putExtra("Pronunciation", isAutoLoadSound);
            startActivity(intent);

            return false;
        }
    });
    /**
     * Defaults to All, so the review panel stays visible unless onCreate reads a different status
     * from the intent.
     */
    Constant.WordStudyStatus wordStudyStatus = Constant.WordStudyStatus.WordStudyStatus_All;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is applied. A cancelled chooser leaves the labels, the Op_ fields and the
        // preferences as they were. A result without chooseItem counts as index 0.
        if (resultCode == RESULT_OK) {
            int index = data.getIntExtra("chooseItem", 0);
            switch (requestCode) {
                // The display choice changes only the label and Op_displayquestion. It reaches
                // preferences only when a start button is pressed.
                case 102:// 显示问题
                    if (index == 0) {
                        tv_display.setlpftext("flashcard_txt_chinese");
                    } else if (index == 1) {
                        tv_display.setlpftext("flashcard_txt_english");
                    } else {
                        tv_display.setlpftext("common_txt_radom");
                    }
                    Op_displayquestion = index;
                    break;
                // Index 0 shows shuffle, and every other index shows sequence, matching the
                // restore logic in onCreate.
                case 103:// 顺序
                    if (index == 0) {
                        tv_order.setlpftext("common_txt_shuffle");
                    } else {
                        tv_order.setlpftext("common_txt_sequence");
                    }
                    Op_order = index;
                    break;
                // Unlike display and order, quantity is saved to preferences as soon as it is
                // chosen. An index outside 0 to 3 changes neither the label nor the preference,
                // yet it is still stored in Op_quantity.
                case 101:// 数量
                    if (index == 0) {
                        tv_quantity.setlpftext("appstudy_txt_n1");
                        pref.setPreferenceStringValue("study_quantity", "appstudy_txt_n1");
                    } else if (index == 1) {
                        tv_quantity.setlpftext("appstudy_txt_nx");
                        pref.setPreferenceStringValue("study_quantity", "appstudy_txt_nx");
                    } else if (index == 2) {
                        tv_quantity.setlpftext("appstudy_txt_n2");
                        pref.setPreferenceStringValue("study_quantity", "appstudy_txt_n2");
                    } else if (index == 3) {
                        tv_quantity.setlpftext("appstudy_txt_n3");
                        pref.setPreferenceStringValue("study_quantity", "appstudy_txt_n3");
                    }
                    Op_quantity = index;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Picks a help dialog from the clicked view's id, showing a message and a title from the
     * language preferences. Ids not listed do nothing.
     */
    public void showinfo(View v) {
        switch (v.getId()) {
            case R.id.iv_set0:
                showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_setquantitycnt"), lanPref.getPreferenceStringValue("flashcard_txt_setquantity"));
                break;
            case R.id.iv_set1:
                showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_displayquestionmsg"), lanPref.getPreferenceStringValue("flashcard_txt_displayquestion"));
                break;
            case R.id.iv_set2:
                showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_orderinfo"), lanPref.getPreferenceStringValue("order"));
                break;
            case R.id.iv_set3:
                showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_showpinyininfo"), lanPref.getPreferenceStringValue("flashcard_txt_showpinyin"));
                break;
            case R.id.iv_set4:
                showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_pronuciationinfo"), lanPref.getPreferenceStringValue("flashcard_txt_showpinyin"));
                break;

            default:
                break;
        }
    }

    // 写本地文件
    public void writeObjectFile(int flashCardId, CharacterList cl) {
        try {
            Log.v("writeObjectFile", "路径是:" + Constant.PATH_STUDY + flashCardId);
            File file1 = new File(Constant.PATH_STUDY);
            // Creates the directory first so that opening the stream does not fail because a
            // parent folder is missing.
            if (!file1.exists()) {
                file1.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(Constant.PATH_STUDY
                    + flashCardId);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(cl);
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
