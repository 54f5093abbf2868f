/*
 * Shows the given input text as rows of character units with optional pinyin, and can read the
 * pinyin aloud in order. onCreate builds the list and adapter over an empty row list, then starts
 * a background thread. That thread matches dictionary entries against the input text in order,
 * splits the matches into rows with DivideRow and collects each unit's pinyin number. The rows
 * reach the main thread through a Handler message, where the adapter is refreshed. The listen
 * checkbox plays the collected pinyin and marks each unit while it plays; DivideRow's reader flag
 * is set on create and cleared on stop.
 */
package com.minetia.dictionary.activity.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.activity.adapter.ReaderAdapter;
import com.minetia.dictionary.model.CharacterBean;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.util.DivideRow;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.util.VoiceUtil;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ReaderActivity extends BaseActivity implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener {

    private ListView lvSentence;
    private boolean isShowPinyin;
    private ReaderAdapter adapter;
    /**
     * Candidate entries, read from the intent or the search manager; only entries found in order
     * within inputString are copied into characterInfoList.
     */
    public ArrayList<CharacterBaseInfo> characterList;
    /**
     * Matched entries in input order; this same instance goes to the adapter before the worker
     * fills it.
     */
    private ArrayList<CharacterBaseInfo> characterInfoList = new ArrayList<CharacterBaseInfo>();
    /**
     * Offset in inputString just past the last match; each later entry is searched for only from
     * here on.
     */
    private int mIndex = 0;
    /**
     * Next position in characterList that the worker examines.
     */
    private int mLastCharacterIndex = 0;
    /**
     * Last entry accepted as a match, used to drop neighbours with the same simplified form.
     */
    private CharacterBaseInfo mlastCharacterInfo = null;
    /**
     * Pinyin numbers in display order, published by the worker once complete; it stays null until
     * then, so listening before that does nothing.
     */
    private volatile ArrayList<String> mPinyinNumList;// 存放拼音数字
    // 分割行
    private ArrayList<ArrayList<CharacterBean>> rowList;
    private boolean open_set;// 个性化 设置
    /**
     * clickTime counts pinyin checkbox toggles and is saved on each one; together with openTime it
     * decides whether pinyin is forced on.
     */
    private int clickTime, openTime;
    /**
     * Held by the worker for its run; tryLock makes an overlapping run return at once instead of
     * matching twice.
     */
    private Lock mDatalock = new ReentrantLock();

    public String inputString;// 输入的字符串

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        openTime = pref.getPreferenceIntValue("openTime");
        clickTime = pref.getPreferenceIntValue("clickTime");// 个性化设置
        open_set = pref.getPreferenceBooleanValue("personSetting");// 个性化设置
        DivideRow.setIsReaderActivity(true);

        inputString = getIntent().getStringExtra("inputString");
        mIndex = 0;
        mDatalock = new ReentrantLock();
        mlastCharacterInfo = null;
        rowList = new ArrayList<ArrayList<CharacterBean>>();
        // The adapter is created here, before the worker starts, so the handler callback always
        // has one to fill.
        initListView();
        mLastCharacterIndex = 0;
        new InitThread().start();
        findViewById(R.id.tvEdit).setOnClickListener(this);
        findViewById(R.id.ivEdit).setOnClickListener(this);
    }

    // 数据处理 子线程
    private class InitThread extends Thread {
        /**
         * Matches candidates against inputString, builds rows and the pinyin list off the main
         * thread, then posts message 1 to the handler.
         */
        @Override
        public void run() {
            // 在线程里处理数据
            if (!mDatalock.tryLock()) {
                return;
            }
            // When this extra is absent, the search manager's other-result list is used instead.
            characterList = (ArrayList<CharacterBaseInfo>) getIntent().getSerializableExtra("key_input_list");
            if (characterList == null) {
                characterList = DicApplication.searchDataManager.getOtherResult();
            }
            while (characterList != null && mLastCharacterIndex < characterList.size()) {
                CharacterBaseInfo cb = characterList.get(mLastCharacterIndex);
                // An entry is tried when there is no previous match, when its simplified form
                // differs from the last match's, or when it has the same type and id as the last
                // match; an entry repeating the last simplified form under another type or id is
                // skipped.
                if (mlastCharacterInfo == null || !mlastCharacterInfo.getSc().equals(cb.getSc())
                        || (mlastCharacterInfo.getType().equals(cb.getType()) && mlastCharacterInfo.getId() == cb.getId())) {
                    // Example: for input "你好", entry 你 matches at 0 and moves mIndex to 1, then 好
                    // matches at 1 and moves it to 2; any later one-character entry fails this
                    // check (1 + 2 > 2). The check uses the simplified length even when the
                    // traditional form is matched below.
                    if (cb.getSc().length() + mIndex <= inputString.length()) {
                        // indexOf can find the text further along, so characters between mIndex
                        // and pos are passed over without an entry.
                        int pos = inputString.indexOf(cb.getSc(), mIndex);
                        if (pos >= 0) {
                            LogUtil.v("WCC Reader:" + mLastCharacterIndex + "=" + cb.getSc() + "endl");
                            characterInfoList.add(cb);
                            mIndex = pos + cb.getSc().length();

                            mlastCharacterInfo = cb;
                        } else {
                            // Falls back to the traditional form when the simplified form is not
                            // found after mIndex.
                            pos = inputString.indexOf(cb.getTc(), mIndex);
                            if (pos >= 0) {
                                characterInfoList.add(cb);
                                mIndex = pos + cb.getTc().length();
                                mlastCharacterInfo = cb;
                            }
                        }
                    }
                }
                // The index advances whether or not the entry matched, so each candidate is looked
                // at once.
                mLastCharacterIndex++;
            }
            boolean charactersSet = pref.getPreferenceBooleanValue("characters_set");
            int fontType = pref.getPreferenceIntValue("fontSize");
            DivideRow divideRow = new DivideRow(ReaderActivity.this, false, charactersSet, fontType);
            // DivideRow groups the matched entries into display rows using the saved character-set
            // and font-size preferences.
            rowList = divideRow.getRowList(characterInfoList);
            // Flattened row by row, so a pinyin number's index follows the display order of the
            // units.
            ArrayList<String> pinyinNumList = new ArrayList<String>();
            for (int i = 0; i < rowList.size(); i++) {
                for (int j = 0; j < rowList.get(i).size(); j++) {
                    String pinyinNum = rowList.get(i).get(j).getPinyinNum();
                    Log.v("voiceUtil","pinyinNum : " + pinyinNum);
                    pinyinNumList.add(pinyinNum);
                }
            }
            // Assigned in one step to the volatile field, so the main thread sees either null or
            // the finished list.
            mPinyinNumList = pinyinNumList;
            // 数据处理好通知主线程更新UI
            Message msg = handler.obtainMessage(1);
            // The callback ignores msg.what, so the message only triggers a refresh.
            handler.sendMessage(msg);
            mDatalock.unlock();
        }
    }

    /**
     * Runs on the looper of the thread that constructed the activity and swaps the worker's rows
     * into the adapter; returning false lets the handler's own handleMessage run as well.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i("CReader:", "onReceive2：" + rowList.size());
            adapter.setData(rowList);
            adapter.notifyDataSetChanged();
            return false;
        }
    };
    // 主线程Handler
    private Handler handler = new Handler(callback);

    private void initListView() {
        lvSentence = (ListView) findViewById(R.id.lvSentence);// 字词汇listview
        ((TextView) findViewById(R.id.tvLoading)).setVisibility(View.GONE);
        lvSentence.setVisibility(View.VISIBLE);// 使之可见
        View header = getLayoutInflater().inflate(R.layout.reader_header, null);
        lvSentence.addHeaderView(header);
        // 首次打开且未点击过时显示拼音
        if (openTime == 1 && clickTime == 0) {
            // On the first open before any toggle, open_set is forced true, and isShowPinyin is
            // then copied from it, so pinyin shows whatever the saved personal setting is.
            isShowPinyin = true;
            open_set = true;

        }
        // 个性化 设置 显示拼音
        isShowPinyin = open_set;
        // 是否显示拼音
        adapter = new ReaderAdapter(this, rowList, lvSentence, isShowPinyin,characterInfoList);
        // The adapter starts with the empty rowList and is refilled by the handler callback once
        // the worker finishes.
        lvSentence.setAdapter(adapter);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cbPinyin);
        checkBox.setChecked(open_set);
        // The listener is attached after setChecked, so restoring the saved state does not count
        // as a user toggle.
        checkBox.setOnCheckedChangeListener(this);

        CheckBox cb = (CheckBox) findViewById(R.id.btnListen);
        cb.setOnCheckedChangeListener(this);
    }
    public ReaderAdapter getAdapter() {
        return adapter;
    }
    public ArrayList<CharacterBaseInfo> getCharacterInfoList() {
        return characterInfoList;
    }

    @Override
    public void onClick(View v) {
        // btnBack closes with no transition animation; both edit views open ReaderEditActivity
        // with the current text, asking for a result under ReaderEditAty_RqstCode.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.tvEdit:
            case R.id.ivEdit:
                Intent editIntent = new Intent(this, ReaderEditActivity.class);
                editIntent.putExtra(ReaderEditActivity.ReaderEditAty_Content, inputString);
                startActivityForResult(editIntent, ReaderEditActivity.ReaderEditAty_RqstCode);
                break;
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case  R.id.cbPinyin :
                adapter.setShowPinyin(isChecked);

                // Any toggle lifts clickTime above zero, which ends the first-open rule in
                // initListView on later launches.
                clickTime++;// 个性化设置
                pref.setPreferenceIntValue("clickTime", clickTime);
                break;
            case R.id.btnListen :
                // Playback starts only once the worker has published a non-empty list; otherwise
                // the box just stays checked.
                if(isChecked && mPinyinNumList != null && mPinyinNumList.size() != 0){
                    String[] pinyinNumArry = mPinyinNumList.toArray(new String[mPinyinNumList.size()]);
                    for (String pinyinNum : pinyinNumArry) {
                        Log.v("voiceUtil","转成的pinyinNum : " + pinyinNum);
                    }
                    // Each reported position is looked up as a view id inside the list, and the
                    // matching CharacterUnitView is marked as playing, then unmarked.
                    voiceUtil.start(this, 100, pinyinNumArry, true, new VoiceUtil.OnPlayListener() {
                        @Override
                        public void startPlay(int position) {
                            View itemView = lvSentence.findViewById(position);
                            if(itemView != null){
                                ((CharacterUnitView)itemView).setplayvoice(true);
                            }
                        }

                        @Override
                        public void finishPlay(int position) {
                            Log.v("voiceUtil","finishPlay : " + position);
                            View itemView = lvSentence.findViewById(position);
                            if(itemView != null){
                                ((CharacterUnitView)itemView).setplayvoice(false);
                            }
                        }

                        @Override
                        public void allFinishPlay(int position) {
                            Log.v("voiceUtil","allFinishPlay : " + position);
                            // Unchecking re-enters this method with isChecked false, which stops
                            // voiceUtil.
                            buttonView.setChecked(false);
                        }
                    });
                }else if(!isChecked){
                    if(voiceUtil != null) {
                        voiceUtil.stop();
                    }
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the reader flag set in onCreate and stops any playback once the screen is no
        // longer visible.
        DivideRow.setIsReaderActivity(false);
        if(voiceUtil != null) {
            voiceUtil.stop();
        }
    }
}
