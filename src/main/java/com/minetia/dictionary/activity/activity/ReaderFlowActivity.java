/*
 * Shows a sentence as a flowing row of per-character views, each able to show pinyin, built from
 * dictionary entries matched against the input text. onCreate reads inputString and calls work(),
 * which loads display preferences and queues InitRunnable on a single-thread executor. The
 * runnable posts its matched list to the main-thread handler, which rebuilds the views and the
 * pinyin list that the listen button plays. A broadcast on either search action runs work() again.
 * Tapping a character gathers the views of its entry and opens a word dialog, and the pinyin
 * checkbox toggles pinyin on every view and stores the choice.
 */
package com.minetia.dictionary.activity.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.UI.dialog.SelectWordDialog;
import com.minetia.dictionary.activity.customview.FlowLayout;
import com.minetia.dictionary.model.CharacterBean;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.util.DivideRow;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.util.VoiceUtil;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(16)
public class ReaderFlowActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CharacterUnitView.OnCharViewClickListener {

    private FlowLayout flSentence;
    private boolean showPinyin;
    /**
     * Both values come from preferences in work(). clickTime is raised on each pinyin toggle and
     * written back, and the pair decides in initListView whether pinyin is forced on.
     */
    private int openTime, clickTime;
    /**
     * Text that the entries are matched against. It is set from the intent in onCreate and
     * replaced by the edit screen's result.
     */
    public String inputString;
    private boolean checked;

    private ArrayList<ArrayList<CharacterBean>> rowList;
    private ArrayList<CharacterBaseInfo> characterInfoList = new ArrayList<>();


    /**
     * One numbered-pinyin string per character view, in view order, handed to the voice player as
     * one array.
     */
    private ArrayList<String> pinyinNumList = new ArrayList<>();
    /**
     * Position in inputString just past the last match, where the next search starts.
     */
    private int mIndex = 0;
    public ArrayList<CharacterBaseInfo> characterList;
    /**
     * Index into characterList of the entry being tried.
     */
    private int mLastCharacterIndex = 0;
    /**
     * Last entry that matched, used to skip other entries that share its simplified text.
     */
    private CharacterBaseInfo mlastCharacterInfo = null;
    private Lock mDatalock = new ReentrantLock();
    private final UIReceiver receiver = new UIReceiver();
    private ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Runs on the main thread because the handler is created while the activity is constructed.
     * Each message carries the list that one run matched, which becomes characterInfoList here, so
     * a run already matching again on the executor never changes the list that is shown. It rebuilds
     * every view from it and replaces pinyinNumList, so the listen button always plays the sentence
     * that is currently shown.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            characterInfoList = (ArrayList<CharacterBaseInfo>) msg.obj;
            flSentence.removeAllViews();
            int size = characterInfoList.size();
            // True shows the traditional form of each character, false the simplified one.
            boolean b = pref.getPreferenceBooleanValue("characters_set");
            // True picks the tone-mark pinyin for display, false the numbered form.
            boolean toggle = pref.getPreferenceBooleanValue("tone_display");
            pinyinNumList = new ArrayList<>();
            // Runs from 100000 and rises by one per character view across the whole sentence, so
            // the third view built gets 100002.
            int tag = 100000;
            for (int i = 0; i < size; i++) {
                CharacterBaseInfo characterBaseInfo = characterInfoList.get(i);
                // Entries that could not be recognised get one view per simplified character, with
                // only the character set on its bean, and skip the pinyin splitting below.
                if (characterBaseInfo instanceof UndiscernWord) {
                    for (int j = 0; j < characterBaseInfo.getSc().length(); j++, tag++) {
                        // Entry index times 50 plus character position, so entry 2, character 3
                        // gives 103. This stays distinct only while every entry has fewer than 50
                        // characters.
                        CharacterBean characterBean = new CharacterBean(i * 50 + j, tag);
                        characterBean.setSc(characterBaseInfo.getSc().substring(j, j + 1));
                        CharacterUnitView cv = new CharacterUnitView(ReaderFlowActivity.this);
                        cv.setVisibility(View.VISIBLE);
                        cv.setShowPinyin(showPinyin);
                        cv.setTag(characterBean.getTag());
                        cv.setId(characterBean.getNum());
                        cv.setAdvanced(characterBean.isAdvanced());
                        String pinyin = toggle ? characterBean.getPinyinTone() : characterBean.getPinyinNum();
                        cv.setText(b ? characterBean.getTc() : characterBean.getSc(), pinyin, characterBean.getPinyinNum());
                        cv.setOnCharViewClickListener(ReaderFlowActivity.this);
                        flSentence.addView(cv);
                        pinyinNumList.add(characterBean.getPinyinNum());
                    }

                    continue;
                }

                SparseIntArray tone_info = new SparseIntArray();
                String tone_string = "";
                if (characterBaseInfo instanceof MdbgCharacters) {
                    MdbgCharacters mdbgCharacters = (MdbgCharacters) characterBaseInfo;
                    if (b && !TextUtils.isEmpty(mdbgCharacters.getUn_top_tc())) {
                        tone_string = mdbgCharacters.getUn_top_tc();
                    } else if (!b && !TextUtils.isEmpty(mdbgCharacters.getUn_top_sc())) {
                        tone_string = mdbgCharacters.getUn_top_sc();
                    }
                    if (!TextUtils.isEmpty(tone_string)) {
                        tone_string.split(",");
                    }
                }
                // Pinyin strings hold one space-separated syllable per character, so syllable j
                // belongs to character j.
                String[] tonepinyins = characterBaseInfo.getPinyinTone().split(" ");
                String[] pinyinNums = characterBaseInfo.getPinyinNum().split(" ");

                for (int j = 0; j < characterBaseInfo.getSc().length(); j++, tag++) {
                    CharacterBean characterBean = new CharacterBean(i * 50 + j, tag);
                    characterBean.setSc(characterBaseInfo.getSc().substring(j, j + 1));
                    // Indexes the traditional text with positions from the simplified text, so tc
                    // must be at least as long as sc.
                    characterBean.setTc(characterBaseInfo.getTc().substring(j, j + 1));
                    // The length checks guard entries with fewer syllables than characters; such
                    // characters keep whatever pinyin the bean already has.
                    if (j < pinyinNums.length) {
                        characterBean.setPinyinNum(pinyinNums[j]);
                    }
                    if (j < tonepinyins.length) {
                        characterBean.setPinyinTone(tonepinyins[j]);
                    }

                    CharacterUnitView cv = new CharacterUnitView(ReaderFlowActivity.this);
                    cv.setVisibility(View.VISIBLE);
                    cv.setShowPinyin(showPinyin);
                    cv.setTag(characterBean.getTag());
                    cv.setId(characterBean.getNum());
                    cv.setAdvanced(characterBean.isAdvanced());
                    String pinyin = toggle ? characterBean.getPinyinTone() : characterBean.getPinyinNum();
                    cv.setText(b ? characterBean.getTc() : characterBean.getSc(), pinyin, characterBean.getPinyinNum());
                    cv.setOnCharViewClickListener(ReaderFlowActivity.this);
                    flSentence.addView(cv);
                    pinyinNumList.add(characterBean.getPinyinNum());

                }
            }
            // Views were added one by one, so the layout is asked once to place the whole new row.
            flSentence.requestLayout();
            // Returning false lets the Handler's own handleMessage run as well, and a plain
            // Handler leaves that empty.
            return false;
        }
    };
    private Handler handler = new Handler(callback);

    /**
     * Greedy left-to-right match of the entry list against inputString. Each run resets
     * mIndex, mlastCharacterInfo and mLastCharacterIndex first, on the executor, so a run queued
     * while another is matching starts from the beginning too. If the intent carries no list, the
     * search manager's result is used.
     */
    private Runnable InitRunnable = new Runnable() {

        @Override
        public void run() {
            ArrayList<CharacterBaseInfo> matched = new ArrayList<>();
            mIndex = 0;
            mlastCharacterInfo = null;
            mLastCharacterIndex = 0;
            // A list passed with the intent takes precedence over the search manager's result.
            characterList = (ArrayList<CharacterBaseInfo>)
                    getIntent().getSerializableExtra("key_input_list");
            if (characterList == null) {
                characterList = DicApplication.searchDataManager.getOtherResult();
            }
            while (characterList != null && mLastCharacterIndex < characterList.size()) {
                CharacterBaseInfo characterInfo = characterList.get(mLastCharacterIndex);

                // An entry is tried if nothing matched yet, if its simplified text differs from
                // the last match, or if it is that same entry again. For input "你好你好" and the list
                // [你好 id1, 你好 id2, 你好 id1], the first matches at 0 (mIndex 2), the second is
                // skipped as another entry with equal text, and the third matches at 2 (mIndex 4).
                if (mlastCharacterInfo == null
                        || !mlastCharacterInfo.getSc().equals(characterInfo.getSc())
                        || (mlastCharacterInfo.getType().equals(characterInfo.getType())
                        && mlastCharacterInfo.getId() == characterInfo.getId())) {
                    // Skips entries whose simplified text could not fit in the rest of the input.
                    // The same length is used when the traditional form is tried.
                    if ((characterInfo.getSc().length() + mIndex) <= inputString.length()) {

                        // The match may start anywhere from mIndex on, so any text between matches
                        // is passed over, not shown.
                        int index = inputString.indexOf(characterInfo.getSc(), mIndex);
                        if (index >= 0) {
                            LogUtil.v("WCC Reader:" + mLastCharacterIndex + "=" + characterInfo.getSc() + "endl");

                            matched.add(characterInfo);
                            mIndex = index + characterInfo.getSc().length();
                            mlastCharacterInfo = characterInfo;
                        } else {
                            // Falls back to the traditional form, which moves mIndex by the
                            // traditional length.
                            index = inputString.indexOf(characterInfo.getTc(), mIndex);
                            if (index >= 0) {
                                matched.add(characterInfo);
                                mIndex = index + characterInfo.getTc().length();
                                mlastCharacterInfo = characterInfo;
                            }
                        }
                    }
                }

                mLastCharacterIndex++;
            }

            // Carries the matched list to the main thread as the message object, with what set to
            // 1.
            Message message = handler.obtainMessage(1, matched);
            handler.sendMessage(message);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_flow);
        flSentence = findViewById(R.id.flSentence);
        findViewById(R.id.tvEdit).setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.minetia.dictionary.intent.search.result");
        filter.addAction("com.minetia.dictionary.intent.search.type");
        // Each broadcast on these actions reruns work(), rematching against the current
        // inputString.
        registerReceiver(receiver, filter);
        inputString = getIntent().getStringExtra("inputString");
        work();
        // Only the presence of this extra matters; its value is not read.
        if (getIntent().hasExtra("KEY_SEARCH_TEXT_CLIP_MAX")) {
            showMemberShipNoTitleDialog(localStr("tutorial_txt_003"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Interrupts a match still running and drops queued ones.
        executors.shutdownNow();
    }

    /**
     * Queues the matching, which resets its own cursor and previous-entry state. The
     * single-thread executor runs queued matches one after another, never in parallel.
     */
    private void work() {
        openTime = pref.getPreferenceIntValue("openTime");
        clickTime = pref.getPreferenceIntValue("clickTime");
        checked = pref.getPreferenceBooleanValue("personSetting");
        initListView();
        mDatalock = new ReentrantLock();
        rowList = new ArrayList<>();
        executors.execute(InitRunnable);
    }

    private void initListView() {
        // On the first opening (openTime 1) with no toggles yet, pinyin is forced on whatever was
        // saved.
        if (openTime == 1 && clickTime == 0) {
            checked = true;
            showPinyin = true;
        }
        // From here showPinyin always equals checked, so the forced values above survive only
        // through checked.
        showPinyin = checked;

        CheckBox cbPinyin = findViewById(R.id.cbPinyin);
        cbPinyin.setChecked(checked);
        cbPinyin.setOnCheckedChangeListener(this);

        ((CheckBox) findViewById(R.id.btnListen)).setOnCheckedChangeListener(this);
    }

    /**
     * Returns the list last shown by the handler, which is empty until the first match is
     * delivered.
     */
    public ArrayList<CharacterBaseInfo> getCharacterInfoList() {

        return characterInfoList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.tvEdit:
                Intent editIntent = new Intent(this, ReaderEditActivity.class);
                editIntent.putExtra("ReaderEditAty_Content", inputString);
                // Request code 291 is the one onActivityResult checks for the edited text.
                startActivityForResult(editIntent, 291);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 291 && resultCode == RESULT_OK) {
            // Only the text is replaced; the shown sentence changes when work() runs again.
            inputString = data.getStringExtra("inputString");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.btnListen:
                // Pressing play with an empty list does nothing, and the button stays checked.
                if (isChecked && pinyinNumList.size() != 0) {
                    String[] arr = pinyinNumList.toArray(new String[pinyinNumList.size()]);
                    for (int i = 0, size = arr.length; i < size; i++) {
                        Log.v("voiceUtil", "转成的pinyinNum : " + arr[i]);
                    }
                    // The player reports indexes that are looked up as view ids, so a view with
                    // that id is highlighted while its sound plays.
                    voiceUtil.start(this, 100, arr, true, new VoiceUtil.OnPlayListener() {
                        @Override
                        public void startPlay(int index) {
                            final View view = flSentence.findViewById(index);
                            if (view != null) {
                                CharacterUnitView cv = (CharacterUnitView) view;
                                cv.setplayvoice(true);
                            }
                        }

                        @Override
                        public void finishPlay(int index) {
                            Log.v("voiceUtil", "finishPlay : " + index);
                            final View view = flSentence.findViewById(index);
                            if (view != null) {
                                CharacterUnitView cv = (CharacterUnitView) view;
                                cv.setplayvoice(false);
                            }
                        }

                        @Override
                        public void allFinishPlay(int index) {
                            Log.v("voiceUtil", "allFinishPlay : " + index);
                            // Unchecking calls this listener again with false, which runs
                            // voiceUtil.stop().
                            buttonView.setChecked(false);
                        }
                    });
                } else if (!isChecked && voiceUtil != null) {
                    voiceUtil.stop();
                }
                break;
            case R.id.cbPinyin:
                clickTime++;
                // The state is toggled rather than read from isChecked, so it only stays in step
                // with the box while each change is a single toggle.
                showPinyin = !showPinyin;
                // 把拼音显示放到共享区域
                pref.setPreferenceBooleanValue("personSetting", showPinyin);
                for (int i = 0; i < flSentence.getChildCount(); i++) {
                    CharacterUnitView cv = (CharacterUnitView) flSentence.getChildAt(i);
                    cv.setShowPinyin(showPinyin);
                }
                pref.setPreferenceIntValue("clickTime", clickTime);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen clears the reader flag in DivideRow and stops any playback.
        DivideRow.setIsReaderActivity(false);
        if (voiceUtil != null) {
            voiceUtil.stop();
        }
    }

    /**
     * Reused for each tap and cleared first, then passed to the dialog as the views of the tapped
     * entry in order.
     */
    private ArrayList<CharacterUnitView> selectViewList = new ArrayList<>();

    @Override
    public void onClickChar(CharacterUnitView cv) {
        if (TextUtils.isEmpty(cv.getPinyin())) {
            // 无法辨认,不触发
            return;
        }
        selectViewList.clear();

        // The tag is read as entry index times 50 plus position: for tag 103 the loops gather tags
        // 100 to 102, then the tapped view, then 104 onwards until a tag has no view.
        int tag = (Integer)cv.getTag();
        Log.v("readeradapter",tag+"");
        for (int i = 0; i < tag%50 ; i++) {
            int intTag = tag / 50 * 50 + i;
            CharacterUnitView characterUnitView = (CharacterUnitView) flSentence.findViewWithTag(intTag);
            selectViewList.add(characterUnitView);
        }
        selectViewList.add(cv);
        for (int i = tag % 50 + 1; i < 50; i++) {
            int intTag = tag / 50 * 50 + i;
            CharacterUnitView characterUnitView = (CharacterUnitView) flSentence.findViewWithTag(intTag);
            if (characterUnitView == null) {
                break;
            }
            selectViewList.add(characterUnitView);
        }

        // Tag divided by 50 gives the entry's index in the list the handler last shown.
        CharacterBaseInfo selectWord = characterInfoList.get(tag / 50);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectViewList", selectViewList);
        bundle.putSerializable("selectWord", selectWord);
        showCallBackDialog("selectWordDialog", SelectWordDialog.class, null, bundle);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. Any received intent starts a fresh
     * match.
     */
    private class UIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            work();
        }
    }
}
