/*
 * Edits the options of one study goal. The Learntarget passed in under "tb_learntarget" fills two
 * checkboxes and two labels, and the study quantity key is read from preferences. Tapping the
 * quantity, question-display or order row opens ChoosesetActivity with a list of localized labels,
 * a title and the current index, under request codes 101, 102 and 103. onActivityResult maps the
 * returned index back to a label key and stores it on the goal or, for quantity, straight into
 * preferences. Checkbox states are copied onto the goal only in onBackPressed, which then returns
 * the goal to the caller as the activity result.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.minetia.dictionary.activity.customview.MyTextView;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.wcc.dictionary.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudyGoalIptionsActivity extends BaseActivity {

    MyTextView tv_display;
    MyTextView tv_order;
    CheckBox cb_advanced;
    CheckBox cb_tonecolor;
    CheckBox cb_autoread;
    /**
     * The goal being edited. Display-question and order choices are written to it at once, but
     * they reach the caller only through the result set in onBackPressed.
     */
    Learntarget learntarget;
    MyTextView tv_quantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_study_goal_option);

        tv_quantity= (MyTextView) findViewById(R.id.tv_quantity);

        // The caller must supply a Learntarget under this key, because the option reads below
        // dereference it without a check.
        learntarget = (Learntarget) getIntent().getSerializableExtra("tb_learntarget");

        tv_display = (MyTextView) findViewById(R.id.tv_display);
        tv_order = (MyTextView) findViewById(R.id.tv_order);
        cb_advanced = (CheckBox) this.findViewById(R.id.cb_advanced);
        cb_tonecolor = (CheckBox) this.findViewById(R.id.cb_tonecolor);
        cb_autoread = (CheckBox) this.findViewById(R.id.cb_auto);

        // Any nonzero flag counts as on, so a stored 2 is shown checked and is written back as 1
        // on exit.
        if (learntarget.getOp_showpinyin() == 0) {
            cb_advanced.setChecked(false);
        } else {
            cb_advanced.setChecked(true);
        }

        if (learntarget.getOp_autoread() == 0) {
            cb_autoread.setChecked(false);
        } else {
            cb_autoread.setChecked(true);
        }

        // 0 shows Chinese, 1 shows English and any other value shows random. This matches the
        // order of the list built for request 102.
        if (learntarget.getOp_displayquestion() == 0)

        {
            tv_display.setlpftext("flashcard_txt_chinese");
        } else if (learntarget.getOp_displayquestion() == 1)

        {
            tv_display.setlpftext("flashcard_txt_english");
        } else

        {
            tv_display.setlpftext("common_txt_radom");
        }

        // Only 0 means shuffle; every other value is shown as sequence, matching the two-item list
        // for request 103.
        if (learntarget.getOp_order() == 0)

        {
            tv_order.setlpftext("common_txt_shuffle");
        } else

        {
            tv_order.setlpftext("common_txt_sequence");
        }

        // The preference holds a label key rather than display text, and it falls back to
        // "appstudy_txt_nx" when nothing has been saved.
        String str=pref.getPreferenceStringValue("study_quantity","appstudy_txt_nx");
        tv_quantity.setlpftext(str);
        // Quantity is not a field of the goal; it lives only in the "study_quantity" preference.
        findViewById(R.id.ll_zero).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyGoalIptionsActivity.this, ChoosesetActivity.class);
                List<String> data = new ArrayList<>();
                // The list order is n1, nx, n2, n3, so nx sits at index 1. The index mapping below
                // and the one in onActivityResult must keep this same order.
                data.add(lanPref.getPreferenceStringValue("appstudy_txt_n1"));
                data.add(lanPref.getPreferenceStringValue("appstudy_txt_nx"));
                data.add(lanPref.getPreferenceStringValue("appstudy_txt_n2"));
                data.add(lanPref.getPreferenceStringValue("appstudy_txt_n3"));
                intent.putExtra("last_post_date", (Serializable) data);
                intent.putExtra("title", lanPref.getPreferenceStringValue("flashcard_txt_setquantity"));
                String quantity=pref.getPreferenceStringValue("study_quantity","appstudy_txt_nx");

                // A stored key that matches none of the four stays at index 1, the same as the
                // default nx.
                int index=1;
                if(quantity.equals("appstudy_txt_n1")){
                    index=0;
                }else if(quantity.equals("appstudy_txt_nx")){
                    index=1;
                }else if(quantity.equals("appstudy_txt_n2")){
                    index=2;
                }else if(quantity.equals("appstudy_txt_n3")){
                    index=3;
                }

                intent.putExtra("chooseItem", index);
                startActivityForResult(intent, 101);
            }
        });


        findViewById(R.id.ll_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                Intent intent = new Intent(StudyGoalIptionsActivity.this, ChoosesetActivity.class);
                List<String> data = new ArrayList<>();
                data.add(lanPref.getPreferenceStringValue("flashcard_txt_chinese"));
                data.add(lanPref.getPreferenceStringValue("flashcard_txt_english"));
                data.add(lanPref.getPreferenceStringValue("common_txt_radom"));
                intent.putExtra("last_post_date", (Serializable) data);
                intent.putExtra("title", lanPref.getPreferenceStringValue("flashcard_txt_displayquestion"));
                // The goal's raw value is passed as the preselected index, so it must stay within
                // the three entries listed above.
                intent.putExtra("chooseItem", learntarget.getOp_displayquestion());
                startActivityForResult(intent, 102);
            }
        });
        findViewById(R.id.ll_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                Intent intent = new Intent(StudyGoalIptionsActivity.this, ChoosesetActivity.class);
                List<String> data = new ArrayList<>();
                data.add(lanPref.getPreferenceStringValue("common_txt_shuffle"));
                data.add(lanPref.getPreferenceStringValue("common_txt_sequence"));
                intent.putExtra("last_post_date", (Serializable) data);
                intent.putExtra("title", lanPref.getPreferenceStringValue("common_txt_order"));
                intent.putExtra("chooseItem", learntarget.getOp_order());
                startActivityForResult(intent, 103);
            }
        });


    }

    /**
     * Each request code handles its own index. A cancelled chooser (any result other than
     * RESULT_OK) leaves the labels, the goal and the preferences untouched.
     */
    @Override
    protected
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A missing extra reads as 0, which selects the first entry of whichever list was
            // shown.
            int index = data.getIntExtra("chooseItem", 0);
            if (requestCode == 102) {
                // An index above 1 shows random, but the raw index is still stored on the goal.
                if (index == 0) {
                    tv_display.setlpftext("flashcard_txt_chinese");
                } else if (index == 1) {
                    tv_display.setlpftext("flashcard_txt_english");
                } else {
                    tv_display.setlpftext("common_txt_radom");
                }

                learntarget.setOp_displayquestion(index);
            } else if (requestCode == 103) {
                if (index == 0) {
                    tv_order.setlpftext("common_txt_shuffle");
                } else {
                    tv_order.setlpftext("common_txt_sequence");
                }
                learntarget.setOp_order(index);
            }else if (requestCode == 101) {
                // An index outside 0 to 3 changes neither the label nor the preference.
                if (index == 0) {
                    tv_quantity.setlpftext("appstudy_txt_n1");
                    pref.setPreferenceStringValue("study_quantity","appstudy_txt_n1");
                } else if(index == 1) {
                    tv_quantity.setlpftext("appstudy_txt_nx");
                    pref.setPreferenceStringValue("study_quantity","appstudy_txt_nx");
                }else if(index == 2){
                    tv_quantity.setlpftext("appstudy_txt_n2");
                    pref.setPreferenceStringValue("study_quantity","appstudy_txt_n2");
                }else if(index == 3){
                    tv_quantity.setlpftext("appstudy_txt_n3");
                    pref.setPreferenceStringValue("study_quantity","appstudy_txt_n3");
                }
            }
        }
    }

    /**
     * Opens an info dialog with the localized help text and the option's label, chosen by the
     * tapped view's id. Ids other than the three below do nothing.
     */
    public void showinfo(View view) {
        switch (view.getId()) {
            case R.id.iv_set1:
                showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_displayquestionmsg"), lanPref.getPreferenceStringValue("flashcard_txt_displayquestion"));
                break;
            case R.id.iv_set2:
                showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_orderinfo"), lanPref.getPreferenceStringValue("order"));
                break;
            case R.id.iv_set3:
                showMemberShipTipDialog(lanPref.getPreferenceStringValue("flashcard_txt_showpinyininfo"), lanPref.getPreferenceStringValue("flashcard_txt_showpinyin"));
                break;
        }
    }


    @Override
    public
    void onBackPressed() {

        // The checkboxes are read only here, so leaving the screen any other way keeps their edits
        // off the returned goal.
        if (cb_advanced.isChecked()) {
            learntarget.setOp_showpinyin(1);
        } else {
            learntarget.setOp_showpinyin(0);
        }


        // Auto-read is kept in two places: on the goal and in the "study_pronunciation"
        // preference.
        if (cb_autoread.isChecked()) {
            learntarget.setOp_autoread(1);
            pref.setPreferenceBooleanValue("study_pronunciation",true);
        } else {
            learntarget.setOp_autoread(0);
            pref.setPreferenceBooleanValue("study_pronunciation",false);
        }

        Intent intent = new Intent();
        intent.putExtra("tb_learntarget", learntarget);
        // The result has to be set before super.onBackPressed() finishes the activity, or the
        // caller would not receive the updated goal.
        setResult(RESULT_OK, intent);
        super.onBackPressed();

    }
}
