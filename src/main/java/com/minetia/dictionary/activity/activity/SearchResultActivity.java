/*
 * Runs the search screen: the text field drives searches, and broadcast results decide what is
 * shown. Typing into the field cancels the running search and, after 200 ms without further
 * change, calls search. That call records history on a worker thread and hands the text to
 * DicApplication.searchManager. Results come back as "search.result" and "search.type" broadcasts
 * through UIReceiver into onReceive. onReceive toggles the list, the no-result view, the footer,
 * the reader button and the search-type button, then refreshes the adapter. Row clicks are turned
 * into an index that skips title rows and open DefinitionActivity; the buttons open sentence
 * search, an extended-search dialog, the reader or a feedback mail.
 */
package com.minetia.dictionary.activity.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.MailTo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.UI.dialog.SearchInDialog;
import com.minetia.dictionary.activity.adapter.SearchResultAdapter;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.dictionary.view.GuideView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private TextView tvThank;
    private LinearLayout llContent;
    private ListView lvSearchResult;
    private SearchResultAdapter resultAdapter;
    private TextView btnSearchType;
    private ScrollView noResult;
    /**
     * Set to true by each non-empty search and cleared by the first result broadcast that follows.
     * Only that first broadcast may switch the search type automatically when nothing was found.
     */
    private boolean firstResult;
    private UIReceiver uiReceiver;
    private EditText et;
    private String readerString;

    private View btnReader;
    private boolean isGoToReader;
    private boolean isClearFromActivity;
    private ArrayList<CharacterBaseInfo> readerList;

    public LinearLayout etLayout;

    /**
     * Footer added under the result list. Its children are shown while searchDataManager has not
     * finished every table and hidden once it has.
     */
    private LinearLayout footerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // init must run before searchIntent: it finds et and installs the text listeners, so the
        // text that searchIntent sets already starts a search.
        init();
        uiReceiver = new UIReceiver();
        IntentFilter intentFilter = addReceiverAction(new IntentFilter());
        // Registered before searchIntent so that broadcasts from the search it starts are
        // received; unregistered in onDestroy.
        registerReceiver(uiReceiver, intentFilter);
        searchIntent(getIntent());
    }

    private void init() {
        llContent = (LinearLayout) findViewById(R.id.llContent);
        tvThank = (TextView) findViewById(R.id.thankText);
        tvThank.setMovementMethod(ScrollingMovementMethod.getInstance());
        lvSearchResult = (ListView) findViewById(R.id.lvSearch);


        // Inflated with a null parent and added as a footer before setAdapter is called.
        footerView= (LinearLayout) getLayoutInflater().inflate(R.layout.footer_search_lv,null);
        lvSearchResult.addFooterView(footerView);

        resultAdapter = new SearchResultAdapter(this);
        lvSearchResult.setOnItemClickListener(this);
        lvSearchResult.setAdapter(resultAdapter);

        btnSearchType = (TextView) findViewById(R.id.btnSearchType);
        btnSearchType.setOnClickListener(this);
        noResult = (ScrollView) findViewById(R.id.noResult);
        ((android.widget.Button) findViewById(R.id.btnSearchSentence)).setOnClickListener(this);
        ((android.widget.Button) findViewById(R.id.btnSearchEx)).setOnClickListener(this);
        ((android.widget.Button) findViewById(R.id.btnSend)).setOnClickListener(this);
        etLayout = (LinearLayout) findViewById(R.id.llSearch);
        et = (EditText) findViewById(R.id.etSearch);
        btnReader = findViewById(R.id.btnReader);
        btnReader.setOnClickListener(this);
        initEtSearch();
        // The stored adapter data is loaded at creation only when the "openTime" preference is
        // above 1; onResume refreshes it in every case.
        if (pref.getPreferenceIntValue("openTime") > 1) {
            resultAdapter.updateData();
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After a stop, a later reader launch no longer forwards KEY_SEARCH_TEXT_CLIP_MAX.
        getIntent().removeExtra("KEY_SEARCH_TEXT_CLIP_MAX");
        // The current query is kept under KEY_SEARCH_TEXT_BEFORE_BACKGROUND only when the app went
        // to the background; any other stop stores an empty string.
        if (isBackground()) {
            pref.setPreferenceStringValue("KEY_SEARCH_TEXT_BEFORE_BACKGROUND", et.getText().toString());
        } else {
            pref.setPreferenceStringValue("KEY_SEARCH_TEXT_BEFORE_BACKGROUND", "");
        }
    }

    /**
     * Counter persisted on every pause and reloaded from preferences in onResume, so the count
     * carries across instances of the activity.
     */
    private int timesOutSearch=0;
    @Override
    protected void onPause() {
        super.onPause();
        timesOutSearch += 1;
        pref.setPreferenceIntValue("timesOutSearch", timesOutSearch);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uiReceiver);
    }




    public void searchIntent(Intent intent) {

        // With a "searchText" extra, the field gets that text, which through afterTextChanged
        // starts a search about 200 ms later. The cursor moves to the end of the text, and the
        // reader string and list are also taken from the intent.
        if (intent != null && intent.hasExtra("searchText")) {
            String searchText = intent.getStringExtra("searchText");
            et.setText(searchText);
            et.setSelection(searchText.length());
            readerString=intent.getStringExtra("inputString");
            isClearFromActivity=false;
            readerList= (ArrayList<CharacterBaseInfo>) intent.getSerializableExtra("key_input_list");
        } else {
            // Without a search extra, the field is cleared after 100 ms and given focus, and the
            // soft keyboard is requested for it.
            et.postDelayed(new Runnable() {
                @Override
                public void run() {

                    et.setText("");
                    et.setFocusable(true);
                    et.setFocusableInTouchMode(true);
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager) et.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et, 0);
                }
            }, 100);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void search(final String searchText) {

        // Empty or null text starts nothing, so firstResult and the visible views stay as they
        // are.
        if (TextUtils.isEmpty(searchText)) {
            return;
        }

        firstResult = true;

        // History and the "searchTime" counter are written on a separate thread, while the search
        // itself is started on the calling thread.
        new ThreadWrap(new Runnable() {
            @Override
            public void run() {
                DataManageFactory.getDataManageInstance(0).addToHistory(searchText);
                int searchTime = pref.getPreferenceIntValue("searchTime") + 1;
                pref.setPreferenceIntValue("searchTime", searchTime);
            }
        }).start();
        DicApplication.searchManager.search(searchText);


        /*btnReader不在这里隐藏，在条目出来后相应*/
        if (btnSearchType.getVisibility() != View.GONE) {
            // The type button and the content stay hidden until the next broadcast; a
            // "search.result" broadcast makes llContent visible again.
            btnSearchType.setVisibility(View.GONE);
        }
        if( llContent.getVisibility() !=View.INVISIBLE){
            llContent.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onResume() {

        timesOutSearch = pref.getPreferenceIntValue("timesOutSearch");


        super.onResume();

        resultAdapter.updateData();


    }

    public void refreshList() {

        resultAdapter.updateData();

    }


    /**
     * Handles the two actions registered in addReceiverAction; other actions are ignored.
     */
    protected void onReceive(Intent intent) {
        if ("com.minetia.dictionary.intent.search.result".equals(intent.getAction())) {

            if (llContent.getVisibility() != View.VISIBLE) {
                llContent.setVisibility(View.VISIBLE);
            }
            if (noResult.getVisibility() != View.GONE) {
                noResult.setVisibility(View.GONE);
            }
            if (tvThank.getVisibility() != View.GONE) {
                tvThank.setVisibility(View.GONE);
            }

            // The reader button appears only for long non-Chinese searches. Clipping is on for the
            // list and its parent in that case and off otherwise.
            if (DicApplication.searchDataManager.isSearchLongSentence() && !DicApplication.searchDataManager.isSearchChinese()) {
                btnReader.setVisibility(View.VISIBLE);
                ((ViewGroup) lvSearchResult.getParent()).setClipChildren(true);
                lvSearchResult.setClipChildren(true);
            } else {
                btnReader.setVisibility(View.GONE);
                lvSearchResult.setClipChildren(false);
                ((ViewGroup) lvSearchResult.getParent()).setClipChildren(false);
            }


            // With no result, the list is hidden, the no-result view is shown and the method
            // returns before the footer or adapter are updated.
            if (!DicApplication.searchDataManager.isHasResult()) {
                lvSearchResult.setVisibility(View.GONE);
                noResult.setVisibility(View.VISIBLE);
                // Only on the first empty result after a search: if the type button is visible and
                // the type is 0, its text reads "english". performClick then switches the text to
                // "pinyin" and calls changeSearchType(2), so the query is retried once under type
                // 2.
                if (firstResult) {
                    firstResult = false;
                    if (btnSearchType.getVisibility() == View.VISIBLE) {
                        if (DicApplication.searchDataManager.getSearchType() == 0) {
                            btnSearchType.performClick();
                        }
                    }
                }
                return;
            } else {
                firstResult = false;
                lvSearchResult.setVisibility(View.VISIBLE);
            }

            // The footer children are visible only while searchDataManager reports that not every
            // table has been searched.
            if (DicApplication.searchDataManager.isFinishSearchAllTable()) {
                showOrHideFooterView(false);
            } else {
                showOrHideFooterView(true);
            }

            resultAdapter.updateData();

        } else if ("com.minetia.dictionary.intent.search.type".equals(intent.getAction())) {
            // Type 0 shows the button labelled "english" and type 2 shows it labelled "pinyin";
            // onClick uses the label to pick the other type. Any other type hides the button.
            if (DicApplication.searchDataManager.getSearchType() == 0) {
                btnSearchType.setText(R.string.english);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation1);
                btnSearchType.setAnimation(animation);
                btnSearchType.setVisibility(View.VISIBLE);
                // The guide for type 0 is shown only when getValueAddOne("searchType") returns 4.
                // It is posted so that it runs after the button has been made visible.
                if (pref.getValueAddOne("searchType") == 4) {
                    btnSearchType.post(new Runnable() {
                        @Override
                        public void run() {
                            showGuideDialog(btnSearchType, GuideView.ShowPlace.BOTTOM, lanPref.getPreferenceStringValue("tutorial_txt_4bothpinen"), true);
                        }
                    });
                }
            } else if (DicApplication.searchDataManager.getSearchType() == 2) {
                btnSearchType.setText(R.string.pinyin);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation1);
                btnSearchType.setAnimation(animation);
                btnSearchType.setVisibility(View.VISIBLE);
                // For type 2, the guide is shown only when that same counter call returns 1.
                if (pref.getValueAddOne("searchType") == 1) {
                    btnSearchType.post(new Runnable() {
                        @Override
                        public void run() {
                            showGuideDialog(btnSearchType, GuideView.ShowPlace.BOTTOM, lanPref.getPreferenceStringValue("tutorial_txt_searchterminenncn"), true);
                        }
                    });
                }
            } else {
                btnSearchType.setVisibility(View.GONE);
            }
            // A type broadcast hides the no-result view but shows it again when the current data
            // has no result.
            if (noResult.getVisibility() != View.GONE) {
                noResult.setVisibility(View.GONE);
            }
            if (!DicApplication.searchDataManager.isHasResult()) {
                lvSearchResult.setVisibility(View.GONE);
                noResult.setVisibility(View.VISIBLE);
                return;
            }

        }
    }

    private void showOrHideFooterView(boolean isShow){
        if (isShow){
            for (int i=0;i<footerView.getChildCount();i++){
                footerView.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }else{
            for (int i=0;i<footerView.getChildCount();i++){
                footerView.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    protected IntentFilter addReceiverAction(IntentFilter intentFilter) {
        intentFilter.addAction("com.minetia.dictionary.intent.search.result");
        intentFilter.addAction("com.minetia.dictionary.intent.search.type");
        return intentFilter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The label decides the new type: "pinyin" switches to type 0 and shows "english", and
            // "english" does the reverse. Any other label does nothing.
            case R.id.btnSearchType:
                String btnText = btnSearchType.getText().toString();
                if (getString(R.string.pinyin).equals(btnText)) {
                    btnSearchType.setText(R.string.english);
                    DicApplication.searchManager.changeSearchType(0);
                } else if (getString(R.string.english).equals(btnText)) {
                    btnSearchType.setText(R.string.pinyin);
                    DicApplication.searchManager.changeSearchType(2);
                }
            break;
            case R.id.btnReader:
                // The reader receives the search manager's current key, not the field text.
                // KEY_SEARCH_TEXT_CLIP_MAX is forwarded as 0 only while this activity's intent
                // still carries it.
                Intent i = new Intent(this, ReaderFlowActivity.class);
                String curSearchKey = "";
                curSearchKey = DicApplication.searchManager.getCurSearchKey();
                i.putExtra("inputString", curSearchKey);
                if (getIntent().hasExtra("KEY_SEARCH_TEXT_CLIP_MAX")) {
                    i.putExtra("KEY_SEARCH_TEXT_CLIP_MAX", 0);
                }
                startActivity(i);
                break;
            case R.id.btnSearchSentence:
                // Trimmed text that is empty starts nothing. Otherwise the sentence screen opens
                // and the field is cleared, which hides the clean button and starts no new search.
                String searchText = ((EditText) findViewById(R.id.etSearch)).getText().toString().trim();
                if (TextUtils.isEmpty(searchText)) {
                    return;
                }
                Intent intent = new Intent(this, SearchSentenceActivity.class);
                intent.putExtra("searchText", searchText);
                startActivity(intent);
                clearEtSearch(null);
                break;
            case R.id.btnSearchEx:
                String text = ((EditText) findViewById(R.id.etSearch)).getText().toString().trim();
                // The dialog reads its text from this static field, so it is set before
                // showDialog; empty text is passed as well.
                SearchInDialog.searchText = text;
                showDialog(SearchInDialog.class, null);
                break;
            case R.id.btnSend:
                searchText = ((EditText) findViewById(R.id.etSearch)).getText().toString().trim();
                if (TextUtils.isEmpty(searchText)) {
                    return;
                }
                String url = "mailto:feedback@mail.example";
                // Recipient and CC are taken from a parsed mailto string; subject and body
                // templates come from lanPref.
                MailTo mt = MailTo.parse(url);
                Intent i2 = new Intent(Intent.ACTION_SEND);
                i2.putExtra(Intent.EXTRA_SUBJECT, lanPref.getPreferenceStringValue("feedback_txt_missingwordinwccdict"));
                i2.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i2.putExtra(Intent.EXTRA_CC, mt.getCc());
                String userMail = "";
                // The user's email is added only when no login is needed and user info is present;
                // otherwise an empty string fills that slot.
                if (!MemberShipManager.getInstance().needToLogin()) {
                    GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        userMail = userInfo.getEmail();
                    }
                }
                // The body template gets three arguments in order: the searched text, the user
                // email and the app version name.
                i2.putExtra(Intent.EXTRA_TEXT, String.format(lanPref.getPreferenceStringValue("feedback_txt_missingwordinwccdictinfo"), searchText, userMail, VersionUtil.getVersionName(this)));
                i2.setType("plain/text");
                // When no app can handle the send intent, the failure is only logged and the
                // screen stays as it is.
                try {
                    startActivity(i2);
                } catch (ActivityNotFoundException e) {
                    DMPUtil.log("No mail app: " + e.getMessage());
                }
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Title rows and rows whose type is "undiscern" are not clickable.
        if (position == resultAdapter.getSingleTitle() || position == resultAdapter.getBigramTitle() ||
                position == resultAdapter.getOtherTitle() || "undiscern".equals(resultAdapter.getCharacterInfo(position).getType())) {
            return;
        }
        Intent intent = new Intent(this, DefinitionActivity.class);
        /*点击条目时 定义界面需要position索引，因为顶部的“组词、笔画”对
        * 于“定义界面”来说，是移除的，所以在位移与组词和笔画之间的条目时要
		 * 特殊处理*/
        int selectPosition = 0;
        // For a long search, the index is the position minus the UndiscernWord rows from the
        // clicked one back to row 0. Example: click 4 with UndiscernWord at 1 and 3 gives 4 - 2 =
        // 2.
        if (resultAdapter.isLongSearch()) {
            selectPosition = position;
            /*当为长语句时，“无法识别的词为不能点击”, 所以也会有同样的处理，点击位置应该减去这些UndiscernItem*/
            for (int i = position; i >= 0; i--) {
                CharacterBaseInfo characterInfo = resultAdapter.getCharacterInfo(i);
                if (characterInfo instanceof UndiscernWord) {
                    selectPosition--;
                }
            }
        } else if (DicApplication.searchDataManager.getSearchType() == 2) {
            // Every title row above the click is subtracted from the position. Example: single
            // title 0, bigram title 5, other title -1 (absent), click 7. Other is skipped, 7 > 5
            // gives 6, and 6 > 0 gives 5.
            if (position > resultAdapter.getOtherTitle() && resultAdapter.getOtherTitle() != -1) {
                selectPosition = position - 1;
            } else {
                selectPosition = position;
            }
            if (selectPosition > resultAdapter.getSingleTitle() && resultAdapter.getSingleTitle() != -1) {
                selectPosition--;
            }
            if (selectPosition > resultAdapter.getBigramTitle() && resultAdapter.getBigramTitle() != -1) {
                selectPosition--;
            }
        } else {
            // Same subtraction as type 2, but the bigram title is checked before the single title;
            // -1 marks a missing title.
            if (position > resultAdapter.getOtherTitle() && resultAdapter.getOtherTitle() != -1) {
                selectPosition = position - 1;
            } else {
                selectPosition = position;
            }
            if (selectPosition > resultAdapter.getBigramTitle() && resultAdapter.getBigramTitle() != -1) {
                selectPosition--;
            }
            if (selectPosition > resultAdapter.getSingleTitle() && resultAdapter.getSingleTitle() != -1) {
                selectPosition--;
            }
        }
        intent.putExtra("selectPosition", selectPosition);
        startActivity(intent);
    }

    public void initEtSearch() {
        EditText et = (EditText) findViewById(R.id.etSearch);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    android.view.KeyEvent event) {

                // Only this action id hides the keyboard, and the listener returns true for every
                // action, so each one is consumed here.
                if (actionId == 6) {
                    // 取消小键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
        });
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override

            public void afterTextChanged(Editable s) {

                // The clean button is shown exactly while the field has text. Clearing the field
                // hides it, starts no search and leaves llContent as it is.
                ImageView clean = (ImageView) findViewById(R.id.btnClean);
                if (TextUtils.isEmpty(s)) {
                    if (clean.getVisibility() != View.GONE) {
                        clean.setVisibility(View.GONE);
                    }
                } else {
                    if (clean.getVisibility() != View.VISIBLE) {
                        clean.setVisibility(View.VISIBLE);
                    }
                    LinearLayout llContent = (LinearLayout) findViewById(R.id.llContent);
                    if (llContent.getVisibility() != View.INVISIBLE) {
                        llContent.setVisibility(View.INVISIBLE);
                    }
                    // Each non-empty edit hides the content and cancels the running search before
                    // a new search is scheduled.
                    DicApplication.searchManager.cancelCurSearchTask();
                    // A snapshot of the text, because s is the live Editable and keeps changing.
                    final String str = new String(s.toString());
                    // Debounce: after 200 ms the live text is compared with the snapshot. Typing
                    // "ab" and then "abc" within 200 ms drops the "ab" run, and only "abc" is
                    // searched.
                    et.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //延时0.2秒判断，若没有更新输入内容，则开始搜索
                            if (s.toString().equals(str)) {
                                search(str);
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Hides the type button if it is on screen, then empties the field; the text watcher then
     * hides the clean button.
     */
    public void clearEtSearch(View view) {
        EditText et = (EditText) findViewById(R.id.etSearch);
        TextView btnSearchType = (TextView) findViewById(R.id.btnSearchType);
        if (btnSearchType.isShown()) {
            btnSearchType.setVisibility(View.GONE);
        }
        et.setText("");
    }

    @Override
    public void onBackButtonClick(View v) {
        // 取消小键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only if some view has focus; MainActivity is then started in
        // every case.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBackButtonClick, so it starts MainActivity instead of the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackButtonClick(null);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards each broadcast to the activity's onReceive, which runs the UI changes.
     */
    private class UIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SearchResultActivity.this.onReceive(intent);
        }

    }

    Handler step1Handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            default:
                break;
            }
        };
    };

    long t1;
    long t2;


}
