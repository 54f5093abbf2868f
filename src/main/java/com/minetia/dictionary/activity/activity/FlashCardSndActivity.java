/*
 * Shows the words of one flashcard list under four study-status tabs, with an a–z side index, a
 * multi-select mode that moves, copies or removes words between the user's groups, and a chain of
 * rating dialogs. A flashId of -1 in the extras means a user group keyed by syncId; other ids name
 * a subcategory whose words load in pages of 5000. Each load runs LoadDataRunnable on a
 * single-thread executor. The runnable posts a bucket refill and then message 100 to the same
 * main-thread handler, so the buckets are filled before the adapter redraws. Tab switches only
 * repoint dataShowing and resend message 100, and FlashCardAPI builds the group tree that
 * SelectGroupView offers as targets.
 */
package com.minetia.dictionary.activity.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.BaseUtils;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.ReviewDialog;
import com.minetia.dictionary.activity.customview.FontTView;
import com.minetia.dictionary.adapter.SearchResultAdapter;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.FlashCardBean;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.model.table.MyGroupCard;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.dictionary.model.table.SubCategoryWordMapping;
import com.minetia.dictionary.model.table.SubcategoryWordStudystatusMapping;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.dictionary.util.fetchData.APIDataListener;
import com.minetia.dictionary.util.fetchData.APIError;
import com.minetia.dictionary.util.fetchData.BaseAPIImpl;
import com.minetia.dictionary.view.BaseViewPagerIndicator;
import com.minetia.dictionary.view.SelectGroupView;
import com.minetia.dictionary.view.TextIndicator;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlashCardSndActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Starts at -100 so that onCreate's test loads for any flashId except 0 and -100. For example,
     * flashId 37 differs from -100 and is not 0, so id becomes 37 and a load is queued, while a
     * missing extra reads as 0 and skips that load. After that, id selects the loader branch: -1
     * is a user group and anything else is a subcategory.
     */
    private long id = -100;
    /**
     * Holds twenty-seven index characters, '#' then a to z. initView adds one indexer label per
     * character in this order, and the touch listener maps its clamped position 0..26 straight to
     * charAt, so this string's length and the 27 used there must agree.
     */
    private String alphabet = "#abcdefghijklmnopqrstuvwxyz";


    private SearchResultAdapter adapter;

    private LinearLayout mIndexerLayout;
    private RelativeLayout mSectionToastLayout;
    private TextView mSectionToastText;
    private int lastSelectedPosition = -1; // 记录最后选中

    /**
     * Maps each letter to its first list position, taken from adapter.getMap() after each adapter
     * update because positions change with the data. It stays null until the first update, which
     * the touch listener checks for.
     */
    private HashMap<String, Integer> map;

    private ListView listView;

    private PreferencesWrapper pref;
    /**
     * Set right after onCreate queues the first load, so the onResume that follows does not queue
     * a second load for a user group. onResume then clears it, so every later resume of a group
     * list reloads.
     */
    private boolean isLoading = false;

    /**
     * Hidden each time message 100 is handled.
     */
    ProgressBar pb_flash;
    /**
     * Created lazily by initPopuptWindow and reused afterwards.
     */
    PopupWindow popupWindow;

    /**
     * These lists are refilled on the UI thread from what LoadDataRunnable loads on the executor
     * thread. They are read on the UI thread when message 100 arrives.
     */
    private final ArrayList<CharacterBaseInfo> dataAll = new ArrayList<>();
    private final ArrayList<CharacterBaseInfo> dataUnlearn = new ArrayList<>();
    private final ArrayList<CharacterBaseInfo> dataLearned = new ArrayList<>();
    private final ArrayList<CharacterBaseInfo> dataMaster = new ArrayList<>();

    /**
     * Always one of the four bucket lists itself, never a copy. Message 100, the study button and
     * the empty-state text find the active tab by comparing this reference with ==, and publish
     * refills the buckets in place so the alias stays valid across reloads.
     */
    private ArrayList<CharacterBaseInfo> dataShowing = dataAll;
    /**
     * Set to the showing bucket when study starts from a filtered tab, left null for the All tab,
     * and reset to null on every onResume.
     */
    public static ArrayList<CharacterBaseInfo> dataStudy;

    /**
     * Uses one worker thread, so queued loads run one at a time in submission order and never
     * overlap. onCreate, onResume and the message 1 branch of the handler callback all add to this
     * queue.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Its group tree is fetched once, in onCreate.
     */
    FlashCardAPI api = new FlashCardAPI();
    /**
     * Key of the shown list, read from the flashSyncId extra. It is the group read in group mode,
     * the prefix of both study-status queries, and the group that clear-all, remove and move-away
     * act on; it is also passed to SelectGroupView.setData.
     */
    private String syncId;
    private int openTime;
    /**
     * Forwarded to the study screen and compared with the radical_search_results string, which
     * hides the side index for that list.
     */
    private String titleName;

    /**
     * Wires the list, adapter and side index, and reads the list identity from the extras. It
     * queues the first load when that identity calls for it, then builds the tabs and edit bar in
     * initView and starts the picker tree fetch.
     */
    @Override
    protected void onCreate(Bundle mSavedInstanceState) {
        super.onCreate(mSavedInstanceState);
        setContentView(R.layout.activity_flashcard_snd);

        // The spinner is hidden by message 100. tvNoQuick below starts hidden until that message
        // sees whether the showing bucket is empty.
        pb_flash = (ProgressBar) findViewById(R.id.pb_flash);
        ((TextView) findViewById(R.id.tvNoQuick)).setVisibility(View.GONE);

        pref = PreferencesWrapper.getInstanse(DicApplication.getContext());
        listView = (ListView) findViewById(R.id.listView);
        // Row taps from the adapter go to onItemClick with only the position. Check views toggle
        // membership in mSelectedWords, and isCharacterSelected lets the adapter draw each row's
        // check from that same set.
        adapter = new SearchResultAdapter(this) {
            @Override
            public void onClickItem(int mPosition) {
                FlashCardSndActivity.this.onItemClick(null, null, mPosition, 0);
            }

            @Override
            public void onClickCheckView(View checkView) {
                // The view is flipped first, and its new state decides whether the word is added
                // or removed. The view's tag must hold the row's CharacterBaseInfo.
                checkView.setSelected(!checkView.isSelected());
                if (checkView.isSelected())
                    FlashCardSndActivity.this.addWord((CharacterBaseInfo) checkView.getTag());
                else
                    FlashCardSndActivity.this.removeWord((CharacterBaseInfo) checkView.getTag());
            }

            @Override
            public boolean isCharacterSelected(CharacterBaseInfo characterBaseInfo) {
                return mSelectedWords.contains(characterBaseInfo);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        mIndexerLayout = (LinearLayout) findViewById(R.id.indexer_layout);
        // The touch listener is attached here; initView later looks up the same indexer view again
        // and fills it with labels.
        mIndexerLayout.setOnTouchListener(this.mOnTouchListener);

        TextView btnStudy = (TextView) findViewById(R.id.btnStudy);
        btnStudy.setOnClickListener(this);
        // The activity must be started with extras, since getExtras returns null when there are
        // none and the next line reads from the bundle.
        Bundle bundle = getIntent().getExtras();

        // getLong yields 0 when flashId is absent, which the load test below treats as nothing to
        // load.
        long flashId = bundle.getLong("flashId");
        String flashName = bundle.getString("flashName");
        titleName = bundle.getString("flashName");
        if (!TextUtils.isEmpty(flashName)) {
            ((TextView) findViewById(R.id.tv_title)).setText(flashName);
        }
        syncId = bundle.getString("flashSyncId");
        // -1 marks a user group: the edit icon and long press are enabled, the side index is
        // hidden and the adapter is told to show times.
        if (flashId == -1) {
            findViewById(R.id.ivEdit).setVisibility(View.VISIBLE);
            listView.setOnItemLongClickListener(this);
            mIndexerLayout.setVisibility(View.GONE);
            adapter.isTimeshow = true;
        } else {
            findViewById(R.id.ivEdit).setVisibility(View.GONE);
        }
        // A group list (-1) always loads; other ids load unless they are 0 or equal the starting
        // -100. When a load is queued, titleName must be non-null because equals is called on it
        // just below.
        if ((flashId != id && flashId != 0) || flashId == -1) {
            id = flashId;
            titleName = bundle.getString("flashName");
            executor.execute(new LoadDataRunnable());
            isLoading = true;
            // Radical search results get no side index.
            if (titleName.equals(getString(R.string.radical_search_results))) {
                mIndexerLayout.setVisibility(View.GONE);
            }
        } else {
            // Nothing has been loaded in a new instance, so this hands the adapter a copy of the
            // still-empty dataAll. The load queued by onResume fills it later.
            adapter.updateFlashData(new ArrayList<>(dataShowing));
            adapter.setIsFlashcard(true);
            map = adapter.getMap();
        }
        // Tab switches set up in initView send message 100, which uses the adapter created above.
        initView(getWindow().getDecorView());
        // Fills the move and copy picker, independently of the word load.
        api.fetchFlashCard();
    }

    /**
     * Builds the picker's two-level tree: chapters come from group cards plus a default chapter
     * for the quick list, and each chapter's lessons are its groups.
     */
    class FlashCardAPI extends BaseAPIImpl {
        final String TAG_FLASHCARD = "TAG_FLASHCARD";

        /**
         * Maps each chapter to its lessons. It is replaced as a whole through the Runnable passed
         * to checkTaskIfVaild, never filled piece by piece.
         */
        private final HashMap<FlashCardBean, ArrayList<FlashCardBean>> mMyFlashCardChapter_Lessons = new HashMap<>();

        /**
         * Chapters in display order, refilled by APIFlashCardReceiver.onSuccess.
         */
        public SafeArrayList<FlashCardBean> mChapters = new SafeArrayList<>();

        FlashCardAPI() {

        }

        /**
         * Clears both collections first; the Callable then builds the new tree and returns the
         * chapter list to APIFlashCardReceiver.
         */
        void fetchFlashCard() {
            mChapters.clear();
            mMyFlashCardChapter_Lessons.clear();

            APIRequestTask<ArrayList<FlashCardBean>> task = new APIRequestTask<>(TAG_FLASHCARD, true, new Callable<ArrayList<FlashCardBean>>() {
                @Override
                public ArrayList<FlashCardBean> call() {
                    IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                    ArrayList<FlashCardBean> chapters = new ArrayList<>();

                    // chapterRoot is never added to the chapter list; it only fixes the quick list
                    // key that the default chapter and its first lesson share.
                    FlashCardBean chapterRoot = new FlashCardBean();
                    chapterRoot.title = getString(R.string.my_flashcard_list);
                    chapterRoot.cardType = FlashCardBean.CardType.USER_GROUP;

                    // The quick list key depends on the signed-in user. With no user it is
                    // "myquick_list"; with an email it is the email plus "##myquick_list"; with an
                    // empty email the user name is used, so user name u1 gives "u1##myquick_list".
                    GBUserInfo gbUserInfo = MemberShipManager.getInstance().getUserInfo();
                    if (gbUserInfo == null) {
                        chapterRoot.syncId = "myquick_list";
                    } else if (!TextUtils.isEmpty(gbUserInfo.getEmail())) {
                        chapterRoot.syncId = String.format("%s##myquick_list", gbUserInfo.getEmail());
                    } else {
                        chapterRoot.syncId = String.format("%s##myquick_list", gbUserInfo.getUserName());
                    }
                    chapterRoot.tag = -1;

                    // The default chapter comes first and reuses the quick list key; its count
                    // starts at the quick list's own word count.
                    FlashCardBean chapter_myFlashcard = new FlashCardBean();
                    chapter_myFlashcard.cardType = FlashCardBean.CardType.USER_GROUP;
                    chapter_myFlashcard.syncId = chapterRoot.syncId;
                    chapter_myFlashcard.count = dataManage.getCharacterListCount(chapterRoot.syncId);
                    chapter_myFlashcard.tag = -1;
                    chapter_myFlashcard.id = -1;
                    chapter_myFlashcard.title = getString(R.string.app_button_myflli);

                    chapters.add(chapter_myFlashcard);

                    ArrayList<MyGroupCard> myGroupCards = dataManage.getAllMyGroupCard();
                    if (!BaseUtils.isNullOrEmpty(myGroupCards)) {
                        // Cards are walked from last to first, so they follow the default chapter
                        // in reverse of getAllMyGroupCard's order.
                        for (int i = myGroupCards.size() - 1; i >= 0; i--) {
                            MyGroupCard myGroupCard = myGroupCards.get(i);

                            FlashCardBean chapter = new FlashCardBean();
                            chapter.cardType = FlashCardBean.CardType.USER_GROUP;
                            chapter.syncId = myGroupCard.getSyncID();
                            chapter.tag = -1;
                            chapter.id = -1;
                            chapter.title = myGroupCard.getTitle();
                            chapters.add(chapter);
                        }
                    }

                    // Built in a local map first, so the shared map is only touched once, in the
                    // Runnable below.
                    final HashMap<FlashCardBean, ArrayList<FlashCardBean>> tmpMyFlashCardChapters_Lessons = new HashMap<>();
                    for (FlashCardBean chapter : chapters) {
                        SafeArrayList<FlashCardBean> lessons = new SafeArrayList<>();
                        // Only the default chapter gets a lesson for the quick list itself,
                        // carrying the same key as the chapter.
                        if (chapter.syncId.equals(chapterRoot.syncId)) {
                            FlashCardBean lesson = new FlashCardBean();
                            lesson.cardType = FlashCardBean.CardType.USER_CARD;
                            lesson.syncId = chapter.syncId;
                            lesson.tag = -1;
                            lesson.id = -1;
                            lesson.title = getString(R.string.flashcard_btn_myquicklist);
                            lesson.count = dataManage.getCharacterListCount(lesson.syncId);

                            lessons.add(lesson);
                        }

                        // The default chapter asks getAllMyGroup with a null key instead of its
                        // own key; every other chapter passes its card's key.
                        String syncId = chapter.syncId;
                        if (chapter.syncId.equals(chapterRoot.syncId)) {
                            syncId = null;
                        }

                        SafeArrayList<MyGroup> aList = new SafeArrayList<>(dataManage.getAllMyGroup(syncId));
                        for (MyGroup group : aList) {
                            // A group carrying the quick list key is skipped, since that list
                            // already appears as the default chapter's first lesson.
                            if (group.getSyncID().equals(chapterRoot.syncId)) {
                                continue;
                            }

                            FlashCardBean lesson = new FlashCardBean();
                            lesson.cardType = FlashCardBean.CardType.USER_CARD;
                            lesson.syncId = group.getSyncID();
                            lesson.tag = -1;
                            lesson.id = -1;
                            lesson.title = group.getTitle();
                            lesson.count = dataManage.getCharacterListCount(group.getSyncID());
                            // Each lesson's word count adds to its chapter's count. For a default
                            // chapter with a 10-word quick list and groups of 3 and 4, the count
                            // goes 10, 13, 17, and the quick list lesson's 10 is not added a
                            // second time.
                            chapter.count += lesson.count;
                            lessons.add(lesson);
                        }

                        // Keys are the same FlashCardBean instances held in chapters, so lookups
                        // with those instances find their lessons.
                        tmpMyFlashCardChapters_Lessons.put(chapter, lessons);
                    }

                    // The tree is swapped in only through checkTaskIfVaild under this tag.
                    checkTaskIfVaild(TAG_FLASHCARD, new Runnable() {
                        @Override
                        public void run() {
                            mMyFlashCardChapter_Lessons.clear();
                            mMyFlashCardChapter_Lessons.putAll(tmpMyFlashCardChapters_Lessons);
                        }
                    });

                    // The chapter list returned here reaches APIFlashCardReceiver.onSuccess.
                    return chapters;
                }
            }, new APIFlashCardReceiver());
            request(task);
        }

        class APIFlashCardReceiver implements APIDataListener<ArrayList<FlashCardBean>> {
            @Override
            public void onSuccess(ArrayList<FlashCardBean> chapters) {
                // mChapters is replaced before the UI update is posted, and setData then receives
                // the chapters, the lesson map and this activity's syncId together.
                mChapters.clear();
                mChapters.addAll(chapters);


                // runOnUiThread runs the update at once when already on the main thread and posts
                // it otherwise, so the picker view is always touched on the main thread.
                FlashCardSndActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getSgv().setData(FlashCardSndActivity.this.syncId, mChapters, mMyFlashCardChapter_Lessons);
                    }
                });
            }

            @Override
            public void onError(APIError error) {

            }
        }
    }

    /**
     * Handles two message codes on the main thread. Code 1 erases the whole list and reloads; this
     * handler is also given to the clear-all dialog. Code 100 redraws after a load or tab switch.
     * Returning false lets the Handler's own handleMessage run too, which does nothing for a plain
     * Handler.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // The delete runs here, before the reload is queued, so the reload reads the
                    // emptied list.
                    DataManageFactory.getDataManageInstance(0).deleteAllQuick(syncId);
                    executor.execute(new LoadDataRunnable());
                    break;
                case 100:
                    // INVISIBLE keeps the study button's space in the layout while there is
                    // nothing to study.
                    if (dataShowing.isEmpty()) {
                        findViewById(R.id.btnStudy).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.btnStudy).setVisibility(View.VISIBLE);
                    }

                    // The adapter gets a copy, so later in-place refills and removals in the
                    // buckets do not change its data behind it.
                    adapter.updateFlashData(new ArrayList<>(dataShowing));
                    adapter.setIsFlashcard(true);
                    pb_flash.setVisibility(View.GONE);
                    // Section positions move with the data, so the map is refreshed after every
                    // update.
                    map = adapter.getMap();
                    TextView tvNoQuick = (TextView) findViewById(R.id.tvNoQuick);
                    if (dataShowing.isEmpty()) {
                        tvNoQuick.setVisibility(View.VISIBLE);
                        // The empty text is picked by which bucket is showing. An empty All tab of
                        // a non-group list sets no new text and keeps whatever the view already
                        // shows.
                        if (dataShowing == dataAll && id == -1) {
                            tvNoQuick.setText(localStr("app_flashcard_txt_noentry"));
                        } else if (dataShowing == dataUnlearn) {
                            tvNoQuick.setText(localStr("flashcard_txt_unlearnednodata"));
                        } else if (dataShowing == dataLearned) {
                            tvNoQuick.setText(localStr("flashcard_txt_learnednodata"));
                        } else if (dataShowing == dataMaster) {
                            tvNoQuick.setText(localStr("flashcard_txt_masterednodata"));
                        }
                    } else {
                        tvNoQuick.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Loads one list on the executor thread. It hands the four buckets to the main thread and
     * posts message 100 so the UI updates on the main thread.
     */
    public class LoadDataRunnable implements Runnable {
        /**
         * Picks one of two loaders by id. Both follow each result with publish and then message
         * 100, and these reach the handler in that order.
         */
        @Override
        public void run() {
            IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
            Log.e("aaaaaaaaaaaa", "id: " + syncId);
            // quotes in the sync id would otherwise break the SQL literal
            String escapedSyncId = syncId == null ? null : syncId.replace("'", "''");
            // Group mode does one read of the group's words, then takes study statuses from the
            // group mapping table.
            if (id == -1) {
                ArrayList<CharacterBaseInfo> characterBaseInfos = dataManage.getCharacterListFromGroup(syncId);

                // A null result becomes an empty list, which publishes empty buckets and lets the
                // UI show the empty state.
                if (characterBaseInfos == null) {
                    characterBaseInfos = new ArrayList<>();
                }

                // Selects the mapping rows whose sync_id starts with the group key, using LIKE
                // with a trailing %.
                String sql = String.format("select * from %s where %s like '%s%%'", "user_info.tb_mygroup_word_mapping", "sync_id", escapedSyncId);
                ArrayList<MyGroupMapping> myGroupMappingDBList = (ArrayList<MyGroupMapping>) DBManager.getInstance().getAll(sql, MyGroupMapping.class);
                if (myGroupMappingDBList != null) {
                    for (MyGroupMapping mapping : myGroupMappingDBList) {
                        // The part after the last "##" is the word id: "g1##42" splits into "g1"
                        // and "42" and gives 42. A non-numeric tail leaves 0, which matches only a
                        // word whose id is 0.
                        String[] arr = mapping.getSyncID().split("##");
                        long mycharacterId = 0L;
                        try {
                            mycharacterId = Long.valueOf(arr[arr.length - 1]);
                        } catch (Exception e) {
                        }


                        // This is a linear scan, so the cost grows with words times mapping rows;
                        // only the first word with that id gets the status.
                        for (CharacterBaseInfo info : characterBaseInfos) {
                            if (info.getId() == mycharacterId) {
                                info.setUIStudy_status(mapping.getStudy_status());
                                break;
                            }
                        }
                    }
                }

                // publish posts the bucket refill before this message is queued, so message 100
                // always sees the new buckets.
                publish(characterBaseInfos);

                Message message = handler.obtainMessage(100);
                handler.sendMessage(message);
                // Group mode stops here; the paged path below serves subcategory ids only.
                return;
            }

            ArrayList<CharacterBaseInfo> characterBaseInfos = new ArrayList<>();

            ArrayList<SubCategoryWordMapping> wordMapping = dataManage.getWordMappingList(id);

            //每次只获取5000个数据
            int pageCount = 0;
            if (wordMapping != null && wordMapping.size() > 0) {
                // Ceiling division: 12001 mappings give (12000 / 5000) + 1 = 3 pages, covering
                // indices 0–4999, 5000–9999 and 10000–12000. With no mappings pageCount stays 0,
                // nothing is published and no message 100 is sent, so the buckets and spinner keep
                // their previous state.
                pageCount = (wordMapping.size() - 1) / 5000 + 1;
            }
            for (int i = 0; i < pageCount; i++) {
                ArrayList<SubCategoryWordMapping> subCategoryWordMappings = new ArrayList<>();

                // The bound checks both the page end and the list size, so the last page stops at
                // the final mapping.
                for (int j = i * 5000; j < ((i + 1) * 5000) && j < wordMapping.size(); j++) {
                    subCategoryWordMappings.add(wordMapping.get(j));
                }

                // Words accumulate across pages, so after page two the list holds both pages'
                // words.
                ArrayList<CharacterBaseInfo> characterBaseInfos1 = dataManage.getCharacterBaseInfo(subCategoryWordMappings);
                characterBaseInfos.addAll(characterBaseInfos1);

                // The status query depends only on syncId, so each page reads the same rows. Those
                // rows are matched only against the mappings of the current page.
                String sql = String.format("select * from %s where %s like '%s%%'", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id", escapedSyncId);
                ArrayList<SubcategoryWordStudystatusMapping> mySubcategoryMappingDBList = (ArrayList<SubcategoryWordStudystatusMapping>) DBManager.getInstance().getAll(sql, SubcategoryWordStudystatusMapping.class);
                if (mySubcategoryMappingDBList != null) {
                    for (SubcategoryWordStudystatusMapping mapping : mySubcategoryMappingDBList) {
                        // Here the key is split on "+", and its last part is a word mapping id
                        // rather than a word id. For example, "x+17" gives 17, which finds the
                        // page's mapping with id 17; that mapping's tbWordId then selects the word
                        // among all words loaded so far.
                        String[] arr = mapping.getSyncID().split("\\+");
                        long mycharacterId = 0L;
                        try {
                            mycharacterId = Long.valueOf(arr[arr.length - 1]);
                        } catch (Exception e) {
                        }

                        for (SubCategoryWordMapping mapping1 : subCategoryWordMappings) {
                            if (mapping1.getId() == mycharacterId) {
                                for (CharacterBaseInfo info : characterBaseInfos) {
                                    if (info.getId() == mapping1.getTbWordId()) {
                                        info.setUIStudy_status(mapping.getStudy_status());
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }

                // Every page is published with everything loaded so far and followed by message
                // 100, so the list grows on screen page by page.
                publish(characterBaseInfos);

                if (id == id) {
                    Message message = handler.obtainMessage(100);
                    handler.sendMessage(message);
                }
            }
        }

        /** Hands a copy of the loaded words to the main thread, which refills the four buckets. */
        private void publish(ArrayList<CharacterBaseInfo> characterBaseInfos) {
            // Copied on the worker thread, so the next page's addAll into the original cannot
            // change the list this Runnable reads.
            final ArrayList<CharacterBaseInfo> loaded = new ArrayList<>(characterBaseInfos);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // All buckets are cleared and refilled in place, never replaced, so
                    // dataShowing and any other reference to a bucket stay valid.
                    dataMaster.clear();
                    dataLearned.clear();
                    dataUnlearn.clear();

                    dataAll.clear();
                    dataAll.addAll(loaded);
                    // Status -1 or -2 goes to mastered, 1 to 5 goes to learned and 0 goes to
                    // unlearned. Any other value, such as 6, appears only under All.
                    for (CharacterBaseInfo ch : loaded) {
                        if (ch.getUIStudy_status() == -1
                                | ch.getUIStudy_status() == -2) {
                            dataMaster.add(ch);
                        } else if (ch.getUIStudy_status() >= 1
                                && ch.getUIStudy_status() <= 5) {
                            dataLearned.add(ch);
                        } else if (ch.getUIStudy_status() == 0) {
                            dataUnlearn.add(ch);
                        }
                    }
                }
            });
        }
    }

    /**
     * Must stay below callback: field initializers run in text order, so moving this line above it
     * would build the Handler with a null callback. The Handler is created during construction on
     * the main thread, so it uses the main looper.
     */
    private Handler handler = new Handler(callback);

    /**
     * Each resume may queue a reload and may start the rating flow.
     */
    @Override
    public void onResume() {
        super.onResume();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the feedback flag; onStop is the other place that reads it.
                if (pref.getPreferenceBooleanValue("click_feedback")) {
                    pref.setPreferenceBooleanValue("click_feedback", false);
                }
                // Group lists reload unless onCreate's load is still marked pending, and they
                // empty the adapter first; other lists reload on every resume.
                if (id == -1) {
                    if (!isLoading) {
                        adapter.updateFlashData(new ArrayList<>());
                        executor.execute(new LoadDataRunnable());
                    }
                } else {
                    executor.execute(new LoadDataRunnable());
                }
                isLoading = false;

                // A studyTime2 value of 2 starts the rating flow, and moving it to 3 keeps the
                // flow from starting again on later resumes.
                if (pref.getPreferenceIntValue("studyTime2") == 2) {
                    pref.setPreferenceIntValue("studyTime2", 3);
                    showReview();
                }
                // Each resume drops the bucket that was handed to the study screen.
                dataStudy = null;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnStudy:
                // An empty tab shows a toast instead of opening the study options.
                if (dataShowing.size() == 0) {
                    DMPUtil.showWhiteToast(LanguagePreferences.getInstanse(getBaseContext()).getPreferenceStringValue("app_flashcard_fle_nowordstudy"));
                    return;
                }
                // The study options screen gets the list identity, the word count of the showing
                // tab, and a status code chosen by which bucket is showing.
                Bundle bundle = new Bundle();
                bundle.putLong("flashId", id);
                bundle.putString("flashName", titleName);
                bundle.putString("flashSyncId",syncId);
                bundle.putInt("flashLearnNum", dataShowing.size());
                if (dataShowing == dataAll) {
                    bundle.putInt("KEY_FLASH_LEARN_STUDYSTATUS", Constant.WordStudyStatus.WordStudyStatus_All.value());
                } else if (dataShowing == dataUnlearn) {
                    bundle.putInt("KEY_FLASH_LEARN_STUDYSTATUS", Constant.WordStudyStatus.WordStudyStatus_UNLEARN.value());
                } else if (dataShowing == dataLearned) {
                    bundle.putInt("KEY_FLASH_LEARN_STUDYSTATUS", Constant.WordStudyStatus.WordStudyStatus_LEARNED.value());
                } else if (dataShowing == dataMaster) {
                    bundle.putInt("KEY_FLASH_LEARN_STUDYSTATUS", Constant.WordStudyStatus.WordStudyStatus_MASTER.value());
                }
                // Only a filtered tab hands its bucket over through dataStudy; the All tab leaves
                // it null.
                if (dataShowing != dataAll) {
                    dataStudy = dataShowing;
                }
                gotoPager(StudyFlashOptionsActivity.class, bundle);
                break;
            // The clear-all entry lives in the popup. Its confirmation dialog is given handler,
            // whose message 1 branch deletes the list.
            case R.id.tv_clearall:
                LanguagePreferences pref2 = LanguagePreferences.getInstanse(FlashCardSndActivity.this);
                showTwoBtnsDialog("ClearQuickAll", pref2.getPreferenceStringValue("app_flashcard_txt_clearquicklist"),
                        pref2.getPreferenceStringValue("app_flashcard_txt_eraseallwords"),
                        pref2.getPreferenceStringValue("app_button_cancel"), pref2.getPreferenceStringValue("app_btn_yes"), handler, -1);
                break;
        }
    }

    /**
     * Builds the popup once and reuses it; its clear-all item routes back to onClick.
     */
    protected void initPopuptWindow() {
        if (popupWindow == null) {
            View contentView2 = getLayoutInflater().inflate(R.layout.pop_flash_more, null, false);
            contentView2.findViewById(R.id.tv_clearall).setOnClickListener(this);

            // The popup is focusable and outside-touchable, with a transparent drawable as its
            // background.
            popupWindow = new PopupWindow(contentView2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(0);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
    }


    /**
     * Header rows and rows whose type is "undiscern" are ignored. Otherwise the row position is
     * converted to an index into dataShowing, which becomes the definition screen's list.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg2 == adapter.getSingleTitle() || arg2 == adapter.getBigramTitle()
                || arg2 == adapter.getOtherTitle() || "undiscern".equals(adapter.getCharacterInfo(arg2).getType())) {
            return;
        }

        int selectPosition = -1;
        // In the long-search layout, each UndiscernWord row above the tap is dropped: position 5
        // with two such rows above gives 3.
        if (adapter.isLongSearch()) {
            selectPosition = arg2;
            for (int i = 0; i < arg2; i++) {
                if (adapter.getCharacterInfo(i) instanceof UndiscernWord) {
                    selectPosition--;
                }
            }
        } else {
            // Otherwise one is subtracted for each header row above the tap, tested in the order
            // other, bigram, single, where -1 means the header is absent. With single at 0, bigram
            // at 4 and no other header, position 6 becomes 5 and then 4.
            selectPosition = arg2;
            if (selectPosition > adapter.getOtherTitle() && adapter.getOtherTitle() != -1) {
                selectPosition--;
            }
            if (selectPosition > adapter.getBigramTitle() && adapter.getBigramTitle() != -1) {
                selectPosition--;
            }
            if (selectPosition > adapter.getSingleTitle() && adapter.getSingleTitle() != -1) {
                selectPosition--;
            }
        }
        Intent aIntent = new Intent(this, DefinitionActivity.class);
        aIntent.putExtra("selectPosition", selectPosition);
        aIntent.putExtra("definition_from_flashcard", true);
        // The live bucket, not a copy, is shared through DicApplication for the definition screen.
        DicApplication.characterInfoList = dataShowing;

        startActivity(aIntent);

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        final CharacterBaseInfo characterInfo = adapter.getCharacterInfo(arg2);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                    dataManage.deleteQuick(characterInfo, syncId);
                    DicApplication.searchDataManager.setMappingsInMyGroup(dataManage.getAllMappingsInMyGroup());
                    executor.execute(new LoadDataRunnable());
                }
            }
        };

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }


    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        // Maps the finger's y inside the indexer to one of the 27 characters, scrolls to that
        // letter's first row and shows the letter in the toast view. Every event is consumed, so
        // the indexer keeps receiving moves.
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float height = mIndexerLayout.getHeight();
            // Each character gets height/27 pixels; with height 540 and y 100 the result is 5, the
            // 'e' in alphabet.
            int position = (int) (event.getY() / height / (1f / 27));

            // Clamping keeps drags above or below the strip on '#' or 'z'.
            if (position < 0) {
                position = 0;
            } else if (position > 26) {
                position = 26;
            }
            if (lastSelectedPosition != position) { // 从无到有， 或者， 从有到新的位置
                // The previously marked label's background is reset to transparent when the finger
                // reaches a new one.
                if (-1 != lastSelectedPosition) {
                    TextView child = (TextView) mIndexerLayout
                            .getChildAt(lastSelectedPosition);
                    child.setBackgroundColor(getResources().getColor(
                            android.R.color.transparent));
                }
                lastSelectedPosition = position;
            }

            String letter = String.valueOf(alphabet.charAt(position));
            int itemPosition = -1;

            // A letter missing from the map leaves itemPosition at -1, so the list does not
            // scroll.
            if (map != null && map.containsKey(letter)) {
                itemPosition = map.get(letter);// 当前字母第一次出现在ListView中的位置
            }

            // Down and move behave alike; up and every other action, cancel included, hide the
            // toast.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIndexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
                    mSectionToastLayout.setVisibility(View.VISIBLE);
                    mSectionToastText.setText(letter);
                    if (itemPosition > -1) {
                        listView.setSelection(itemPosition);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mSectionToastLayout.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mIndexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
                    mSectionToastLayout.setVisibility(View.VISIBLE);
                    mSectionToastText.setText(letter);
                    if (itemPosition > -1) {
                        listView.setSelection(itemPosition);
                    }
                    break;
                default:
                    mSectionToastLayout.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    };

    /**
     * Fills the indexer with the 27 labels, sets up the four tabs and then the edit bar.
     */
    private void initView(View rootView) {
        mIndexerLayout = (LinearLayout) rootView.findViewById(R.id.indexer_layout);
        mSectionToastLayout = (RelativeLayout) rootView.findViewById(R.id.section_toast_layout);
        mSectionToastText = (TextView) rootView.findViewById(R.id.section_toast_text);

        // Each label has height 0 and weight 1, so the 27 labels share the strip's height equally,
        // which the touch listener's division by 27 depends on.
        for (int i = 0; i < alphabet.length(); i++) {
            FontTView textView = new FontTView(this);
            textView.setText("" + alphabet.charAt(i));
            textView.setTextSize(10);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 0, 1);
            textView.setLayoutParams(params);
            textView.setPadding(0, 0, 0, 0);
            mIndexerLayout.addView(textView);
            mIndexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
        }

        final TextIndicator textIndicator = (TextIndicator) findViewById(R.id.tabFlashCard);
        // Tab order must match onPageSelected: 0 all, 1 unlearned, 2 learned, 3 mastered.
        textIndicator.setDataSource(Arrays.asList(new String[]{
                localStr("common_txt_all"),
                localStr("flashcard_txt_unlearned"),
                localStr("flashcard_txt_learned"),
                localStr("flashcard_txt_mastered")}));
        textIndicator.select(0);
        textIndicator.setOnPageChangeListener(new BaseViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        dataShowing = dataAll;
                        break;
                    case 1:
                        dataShowing = dataUnlearn;
                        break;
                    case 2:
                        dataShowing = dataLearned;
                        break;
                    case 3:
                        dataShowing = dataMaster;
                        break;
                    default:
                        break;
                }
                // Switching tabs only repoints dataShowing and redraws through message 100; no
                // reload is queued.
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        initEditPart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A feedback mail started from the rating flow sets click_feedback; on stop it becomes the
        // lasting pref_has_feedback flag.
        if (pref.getPreferenceBooleanValue("click_feedback")) {
            pref.setPreferenceBooleanValue("pref_has_feedback", true);
            pref.setPreferenceBooleanValue("click_feedback", false);
        }
    }

    /**
     * Chains ReviewDialog steps, with each handler opening the next step for message codes 2 and
     * 3. Step 1 leads to 2a or 2b, 2a to 3a or 2b, 2b to a feedback mail or 3a, and 3a to 4a or
     * 4b. Step 4a leads to step 5, and step 5 on any message and 4b on message 3 open this app's
     * store page. Handlers are declared from the last step backwards because each anonymous class
     * captures the already-declared handler of its next step.
     */
    public void showReview() {
        Handler step5Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Builds a market: URI for this package; when no app handles it, the
                // ActivityNotFoundException is logged and nothing opens.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String
                        .format("market://details?id=%s", getPackageName())));
                try {
                    startActivityForResult(intent, Rqst_ToMarket);
                } catch (ActivityNotFoundException e) {
                    DMPUtil.log("No market app: " + e.getMessage());
                }
            }
        };
        Handler step4aHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                showReviewDialog("step5Dialog"
                        , lanPref.getPreferenceStringValue("appsetting_txt_rateus")
                        , lanPref.getPreferenceStringValue("appsetting_btn_letsdothis")
                        , step5Handler);
            }
        };
        Handler step4bHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String
                                .format("market://details?id=%s", getPackageName())));
                        try {
                            startActivityForResult(intent, Rqst_ToMarket);
                        } catch (ActivityNotFoundException e) {
                            DMPUtil.log("No market app: " + e.getMessage());
                        }
                        break;
                }
            }
        };
        Handler step3Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        showReviewDialog(
                                "step4aDialog", lanPref.getPreferenceStringValue("appsetting_txt_dialog4a")
                                , lanPref.getPreferenceStringValue("common_btn_next")
                                , step4aHandler);
                        break;
                    case 3:
                        showReviewDialog(
                                "step4bDialog", lanPref.getPreferenceStringValue("appsetting_txt_dialog4b")
                                , lanPref.getPreferenceStringValue("app_btn_close")
                                , lanPref.getPreferenceStringValue("appsetting_btn_rateus")
                                , step4bHandler);
                        break;
                }
            }
        };
        Handler step2bHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        MailTo mailTo = MailTo.parse("mailto:support@dictionary.example");

                        // The mail intent uses the message/rfc822 type, and click_feedback is set
                        // only when startActivity does not throw.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                        intent.setType("message/rfc822");
                        try {
                            startActivity(intent);

                            pref.setPreferenceBooleanValue("click_feedback", true);
                        } catch (ActivityNotFoundException e) {
                            DMPUtil.log("No mail app: " + e.getMessage());
                        }
                        break;
                    case 3:
                        showReviewDialog(
                                "step3aDialog", lanPref.getPreferenceStringValue("appsetting_txt_dialog3a")
                                , lanPref.getPreferenceStringValue("appsetting_btn_okildoit")
                                , lanPref.getPreferenceStringValue("app_btn_no")
                                , step3Handler);
                        break;
                }
            }
        };
        Handler step2aHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        showReviewDialog(
                                "step3aDialog", lanPref.getPreferenceStringValue("appsetting_txt_dialog3a")
                                , lanPref.getPreferenceStringValue("appsetting_btn_okildoit")
                                , lanPref.getPreferenceStringValue("app_btn_no")
                                , step3Handler);
                        break;
                    case 3:
                        showReviewDialog(
                                "step2bDialog", lanPref.getPreferenceStringValue("appsetting_txt_dialog2b")
                                , lanPref.getPreferenceStringValue("appsetting_btn_sendfeedback")
                                , lanPref.getPreferenceStringValue("appsetting_btn_nothxilikewccdict")
                                , step2bHandler);
                        break;
                }
            }
        };
        Handler step1Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        showReviewDialog(
                                "step2aDialog", lanPref.getPreferenceStringValue("appsetting_txt_diag2a")
                                , lanPref.getPreferenceStringValue("appsetting_btn_imhappy")
                                , lanPref.getPreferenceStringValue("appsetting_btn_imunhappy")
                                , step2aHandler);
                        break;
                    case 3:
                        showReviewDialog(
                                "step2bDialog", lanPref.getPreferenceStringValue("appsetting_txt_dialog2b")
                                , lanPref.getPreferenceStringValue("appsetting_btn_sendfeedback")
                                , lanPref.getPreferenceStringValue("appsetting_btn_nothxilikewccdict")
                                , step2bHandler);
                        break;
                }
            }
        };
        // Step 1 has two buttons, and its handler picks the next step.
        showReviewDialog("step1Dialog"
                , lanPref.getPreferenceStringValue("appsetting_txt_diaglog1")
                , lanPref.getPreferenceStringValue("appsetting_btn_prettygood")
                , lanPref.getPreferenceStringValue("appsetting_btn_notgreat")
                , step1Handler);
    }

    /**
     * Single-button form; it passes an empty second button text.
     */
    public void showReviewDialog(String TAG, String title, String btnTxt, Handler handler) {
        showReviewDialog(TAG, title, btnTxt, "", handler);
    }

    /**
     * Reuses a fragment already registered under TAG and returns early if it is already added, so
     * the same step cannot be shown twice. Any DialogFragment found under TAG must be a
     * ReviewDialog for the cast to succeed.
     */
    public void showReviewDialog(String TAG, String title, String btnTxt, String btnTxtEx, Handler handler) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG);
        ReviewDialog dialog = null;
        if (f instanceof DialogFragment) {
            dialog = (ReviewDialog) f;
        }
        if (dialog == null) {
            dialog = (ReviewDialog) DialogFragment.instantiate(this, ReviewDialog.class.getName());
        }
        if (dialog.isAdded()) {
            return;
        }
        dialog.setTextInfo(title, btnTxt, btnTxtEx, handler);
        dialog.show(getSupportFragmentManager(), TAG);
        sendBroadcast(new Intent("com.minetia.dictionary.dismiss.dialog"));
    }

    //=========================编辑======================================

    private void initEditPart() {
        // Labels the edit bar, wires its buttons and the picker, hides the bar before the first
        // draw and sets the initial button state.
        TextView tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
        TextView tvMoveTo = (TextView) findViewById(R.id.tvMoveTo);
        TextView tvRemove = (TextView) findViewById(R.id.tvRemove);
        TextView tvCopyTo = (TextView) findViewById(R.id.tvCopyTo);

        tvSelectAll.setText(localStr("webcart_text_selectall"));
        tvCopyTo.setText(localStr("common_btn_copyto") + " " + localStr("common_txt_trdots"));
        tvMoveTo.setText(localStr("common_btn_moveto") + " " + localStr("common_txt_trdots"));
        tvRemove.setText(localStr("app_button_remove"));

        // Move and copy open the picker only when there is a selection; the picker title set here
        // is what onSelectItem later compares to choose copy or move.
        tvMoveTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelectedWords.isEmpty()) {
                    getSgv().setTitle(localStr("common_btn_moveto"));
                    getSgv().show();
                }
            }
        });
        tvCopyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelectedWords.isEmpty()) {
                    getSgv().setTitle(localStr("common_btn_copyto"));
                    getSgv().show();
                }
            }
        });
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelectedWords.isEmpty()) {
                    onSelectedRemove();
                }
            }
        });


        // The picker's title doubles as the mode, so the copy and move titles must differ for the
        // comparison below to work.
        getSgv().setListener(new SelectGroupView.SelectListener() {
            @Override
            public void onSelectItem(FlashCardBean item) {
                if (getSgv().getTitle().equals(localStr("common_btn_copyto"))) {
                    onSelectedCopyTo(item);
                } else if (getSgv().getTitle().equals(localStr("common_btn_moveto"))) {
                    onSelectedMoveTo(item);
                }
            }

            @Override
            public void onSelectCreateChapter() {
                // Both create actions open the name editor with request code 168. Key_TAG, 1 for a
                // chapter and 2 for a lesson, comes back in the result and picks createChapter or
                // createLesson.
                Intent aIntent = new Intent(FlashCardSndActivity.this, EditFlashCardNameActivity.class);
                aIntent.putExtra("Key_Mode", 1);
                aIntent.putExtra("Key_Title", getString(R.string.app_button_crneli));
                aIntent.putExtra("Key_TAG", 1);

                startActivityForResult(aIntent, 168);
            }

            @Override
            public void onSelectCreateLesson() {
                Intent aIntent = new Intent(FlashCardSndActivity.this, EditFlashCardNameActivity.class);
                aIntent.putExtra("Key_Mode", 1);
                aIntent.putExtra("Key_Title", getString(R.string.study_btn_createsublist));
                aIntent.putExtra("Key_TAG", 2);

                startActivityForResult(aIntent, 168);
            }
        });

        // Hides the edit bar just before the first draw and removes itself, so it runs once.
        // Returning false cancels that draw pass, so the next pass is drawn without the bar.
        findViewById(R.id.rlRoot).getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                findViewById(R.id.vEditBar).setVisibility(View.GONE);
                findViewById(R.id.rlRoot).getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        configSelectOperateText();
    }

    /**
     * Looked up on every call rather than cached.
     */
    private SelectGroupView getSgv() {
        return (SelectGroupView) findViewById(R.id.sgvEdit);
    }

    /**
     * Only request code 168 is handled, and a RESULT_OK result must carry data with Key_TAG and
     * Key_Name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 168:
                if (resultCode == Activity.RESULT_OK) {
                    int tag = data.getIntExtra("Key_TAG", -1);
                    if (tag == 1) {
                        String chapterName = data.getStringExtra("Key_Name");
                        createChapter(chapterName);
                    } else if (tag == 2) {
                        String lessonName = data.getStringExtra("Key_Name");
                        createLesson(lessonName);
                    }
                }
                break;
        }
    }

    /**
     * Creates the group card on an io thread, wraps it as a chapter bean with its word count, and
     * adds it to the picker on the main thread.
     */
    private void createChapter(String chapterName) {
        Observable.just(chapterName).flatMap(new Func1<String, Observable<MyGroupCard>>() {
            @Override
            public Observable<MyGroupCard> call(String chapterName) {
                IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                MyGroupCard myGroupCard = dataManage.createMyGroupCard(chapterName);
                return Observable.just(myGroupCard);
            }
        }).map(new Func1<MyGroupCard, FlashCardBean>() {
            @Override
            public FlashCardBean call(MyGroupCard myGroupCard) {
                FlashCardBean chapter = new FlashCardBean();
                chapter.cardType = FlashCardBean.CardType.USER_GROUP;
                chapter.syncId = myGroupCard.getSyncID();
                chapter.tag = -1;
                chapter.id = -1;
                chapter.title = myGroupCard.getTitle();
                chapter.count = DataManageFactory.getDataManageInstance(0).getCharacterListCount(myGroupCard.getSyncID());
                return chapter;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FlashCardBean>() {
                    @Override
                    public void call(FlashCardBean flashCardCategory) {
                        getSgv().addChapter(flashCardCategory);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Creates a group under the picker's current chapter, wraps it as a lesson bean with its word
     * count, and adds it to the picker on the main thread.
     */
    private void createLesson(String lessonName) {
        Observable.just(lessonName).flatMap(new Func1<String, Observable<MyGroup>>() {
            @Override
            public Observable<MyGroup> call(String lessonName) {
                IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                String syncId = getSgv().getCurrentChapter().syncId;
                MyGroup myGroup = dataManage.createMyGroup(lessonName, syncId);
                return Observable.just(myGroup);
            }
        }).map(new Func1<MyGroup, FlashCardBean>() {
            @Override
            public FlashCardBean call(MyGroup myGroup) {
                FlashCardBean lesson = new FlashCardBean();
                lesson.cardType = FlashCardBean.CardType.USER_CARD;
                lesson.syncId = myGroup.getSyncID();
                lesson.tag = -1;
                lesson.id = -1;
                lesson.title = myGroup.getTitle();
                lesson.count = DataManageFactory.getDataManageInstance(0).getCharacterListCount(myGroup.getSyncID());
                return lesson;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FlashCardBean>() {
                    @Override
                    public void call(FlashCardBean myGroup) {
                        getSgv().addLesson(myGroup);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Moves the selected words out of syncId and into the chosen group with one addOrRemoveMyWords
     * call. With no subscribeOn, RxJava runs the chain on the calling thread, so onNext runs
     * before onCompleted hides the spinner.
     */
    public void onSelectedMoveTo(final FlashCardBean item) {
        // The selection is copied and cleared before the work, so the rows lose their checks at
        // the next redraw while the copy stays fixed.
        final ArrayList<CharacterBaseInfo> characterBaseList = new ArrayList<>(mSelectedWords);
        mSelectedWords.clear();
        showLoading();
        Observable.just(characterBaseList).flatMap(new Func1<ArrayList<CharacterBaseInfo>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(ArrayList<CharacterBaseInfo> characterBaseInfos) {
                MyGroup removed = new MyGroup();
                removed.setSyncID(syncId);
                ArrayList<MyGroup> removedMyGroups = new ArrayList<>();
                removedMyGroups.add(removed);

                MyGroup added = new MyGroup();
                added.setSyncID(item.syncId);
                ArrayList<MyGroup> addedGroup = new ArrayList<>();
                addedGroup.add(added);

                boolean isSuccess = DataManageFactory.getDataManageInstance(0).addOrRemoveMyWords(addedGroup, removedMyGroups, characterBaseInfos);
                return Observable.just(isSuccess);
            }
        }).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                getSgv().hide();
            }

            @Override
            public void onNext(Boolean aBoolean) {
                getSgv().hide();
                // On success the words leave all four buckets locally instead of being reloaded.
                // The adapter then gets a fresh copy of the showing bucket, and the refresh
                // broadcast is sent.
                if (aBoolean) {
                    dataAll.removeAll(characterBaseList);
                    dataUnlearn.removeAll(characterBaseList);
                    dataLearned.removeAll(characterBaseList);
                    dataMaster.removeAll(characterBaseList);
                    adapter.updateFlashData(new ArrayList<>(dataShowing));
                    adapter.notifyDataSetChanged();

                    sendBroadcast(new Intent(FlashCardDetailActivity.Action_Refresh));
                }
            }
        });
    }

    /**
     * Copy adds the words to the chosen group and removes them from no group, so this list's
     * buckets stay unchanged and only a redraw is needed. Like move, it runs on the calling
     * thread.
     */
    private void onSelectedCopyTo(final FlashCardBean item) {
        ArrayList<CharacterBaseInfo> characterBaseInfoList = new ArrayList<>(mSelectedWords);
        mSelectedWords.clear();
        showLoading();
        Observable.just(characterBaseInfoList).flatMap(new Func1<ArrayList<CharacterBaseInfo>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(ArrayList<CharacterBaseInfo> characterBaseInfos) {
                MyGroup myGroup = new MyGroup();
                myGroup.setSyncID(item.syncId);
                ArrayList<MyGroup> myGroupList = new ArrayList<>();
                myGroupList.add(myGroup);
                boolean isSuccess = DataManageFactory.getDataManageInstance(0)
                        .addOrRemoveMyWords(myGroupList, new ArrayList<>(), characterBaseInfos);
                return Observable.just(isSuccess);
            }
        }).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                getSgv().hide();
            }

            @Override
            public void onNext(Boolean aBoolean) {
                getSgv().hide();
                if (aBoolean) {
                    adapter.notifyDataSetChanged();
                    sendBroadcast(new Intent(FlashCardDetailActivity.Action_Refresh));
                }
            }
        });
    }

    /**
     * Deletes the selected words from syncId on an io thread and, on success, drops them from the
     * four buckets on the main thread. The spinner is hidden in both the success and error
     * actions.
     */
    private void onSelectedRemove() {
        // Copied and cleared before the work, and kept final so the success action removes exactly
        // these words.
        final SafeArrayList<CharacterBaseInfo> selectedList = new SafeArrayList<>(mSelectedWords);
        mSelectedWords.clear();
        showLoading();
        Observable.just(selectedList).flatMap(new Func1<SafeArrayList<CharacterBaseInfo>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(SafeArrayList<CharacterBaseInfo> characterBaseInfos) {
                boolean isSuccess = DataManageFactory.getDataManageInstance(0).deleteMyWords(characterBaseInfos, syncId);
                return Observable.just(isSuccess);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        hideLoading();
                        if (aBoolean) {
                            dataAll.removeAll(selectedList);
                            dataUnlearn.removeAll(selectedList);
                            dataLearned.removeAll(selectedList);
                            dataMaster.removeAll(selectedList);
                            adapter.updateFlashData(new ArrayList<>(dataShowing));
                            adapter.notifyDataSetChanged();

                            sendBroadcast(new Intent(FlashCardDetailActivity.Action_Refresh));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                    }
                });
    }

    /**
     * Holds the selected words, shared by the adapter's check drawing and every edit action.
     * contains and remove use CharacterBaseInfo's equals, and each action clears the set.
     */
    private SafeArrayList<CharacterBaseInfo> mSelectedWords = new SafeArrayList<>();

    /**
     * Every change to the selection re-runs configSelectOperateText, so the button labels and
     * colours follow it.
     */
    public void addWord(CharacterBaseInfo character) {
        mSelectedWords.add(character);
        configSelectOperateText();
    }

    public void removeWord(CharacterBaseInfo character) {
        mSelectedWords.remove(character);
        configSelectOperateText();
    }

    /**
     * Switches the select-all button between select-all and unselect-all and re-installs its
     * listener each time. With no selection the action buttons are greyed; they stay clickable,
     * but their listeners ignore an empty selection.
     */
    protected void configSelectOperateText() {
        TextView tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
        TextView tvMoveTo = (TextView) findViewById(R.id.tvMoveTo);
        TextView tvCopyTo = (TextView) findViewById(R.id.tvCopyTo);
        TextView tvRemove = (TextView) findViewById(R.id.tvRemove);
        if (BaseUtils.isNullOrEmpty(mSelectedWords)) {
            tvSelectAll.setText(localStr("webcart_text_selectall"));
            tvSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedWords.clear();
                    // Select all takes only the showing tab's bucket, not every loaded word.
                    mSelectedWords.addAll(dataShowing);
                    configSelectOperateText();
                    adapter.notifyDataSetChanged();
                }
            });

            tvMoveTo.setTextColor(getResources().getColor(R.color.gray_215_215_215));
            tvRemove.setTextColor(getResources().getColor(R.color.gray_215_215_215));
            tvCopyTo.setTextColor(getResources().getColor(R.color.gray_215_215_215));
        } else {
            tvSelectAll.setText(localStr("common_btn_unselectall"));
            tvSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedWords.clear();
                    configSelectOperateText();
                    adapter.notifyDataSetChanged();
                }
            });

            tvMoveTo.setTextColor(getResources().getColor(R.color.button_red));
            tvRemove.setTextColor(getResources().getColor(R.color.button_red));
            tvCopyTo.setTextColor(getResources().getColor(R.color.button_red));
        }
    }

    /**
     * Non-null while edit mode is shown; showEdit and dismissEdit use it as the guard against
     * entering or leaving twice.
     */
    private ValueAnimator animator;
    /**
     * Passed to adapter.setEdit when each animation ends.
     */
    private boolean isInMultiableEdit;

    /**
     * Enters edit mode: hides the title, back, study and edit controls, and shows cancel and the
     * edit bar. It then animates the list up over the tab strip while the edit bar rises beneath
     * it.
     */
    public void showEdit() {
        if (animator == null) {
            isInMultiableEdit = true;
            final View vEditBar = findViewById(R.id.vEditBar);
            final View vTabLine = findViewById(R.id.tabFlashCard);
            final View lvContent = findViewById(R.id.listView);

            findViewById(R.id.tvEditCancel).setVisibility(View.VISIBLE);
            findViewById(R.id.vBack).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.btnStudy)).setVisibility(View.INVISIBLE);
            findViewById(R.id.ivEdit).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setVisibility(View.INVISIBLE);

            // The hardware layer stays on until the end of dismissEdit's reverse animation.
            lvContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            vEditBar.setVisibility(View.VISIBLE);

            // The top moves from the list's top to the tab strip's top while the bottom rises by
            // the bar's height. With top 200, tab top 150, bottom 1000 and bar height 100, an
            // interpolated fraction of 0.5 gives top 175 and bottom 950, and the bar is placed at
            // y 950.
            animator = ValueAnimator.ofInt(lvContent.getTop(), vTabLine.getTop());
            final int lvContentBottom = lvContent.getBottom();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    lvContent.layout(lvContent.getLeft(), (int) valueAnimator.getAnimatedValue(),
                            lvContent.getRight(), (int) (lvContentBottom - vEditBar.getHeight() * valueAnimator.getAnimatedFraction()));
                    vEditBar.setY(lvContent.getBottom());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lvContent.getLayoutParams();
                    // The layout rules pin the list between the top bar and the edit bar, so later
                    // layout passes keep the animated position. Edit mode is switched on in the
                    // adapter only after the motion ends.
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.vEditBar);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.rlTop);
                    adapter.setEdit(isInMultiableEdit);
                    adapter.notifyDataSetChanged();
                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.start();
        }
    }

    //----------------------------------EDIT-------------------------------------------------------

    private void dismissEdit() {
        // Leaves edit mode by reversing the same animator and restoring the hidden controls.
        if (animator != null) {
            isInMultiableEdit = false;
            final View lvContent = findViewById(R.id.listView);
            findViewById(R.id.tvEditCancel).setVisibility(View.GONE);
            findViewById(R.id.vBack).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.btnStudy)).setVisibility(View.VISIBLE);
            findViewById(R.id.ivEdit).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_title)).setVisibility(View.VISIBLE);
            // Only Animator listeners are removed, so showEdit's end handler cannot turn edit mode
            // back on. The update listener stays and moves the list back during the reverse.
            animator.removeAllListeners();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    lvContent.setLayerType(View.LAYER_TYPE_NONE, null);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lvContent.getLayoutParams();
                    // BELOW is replaced by the tab line, and an anchor of 0 clears the ABOVE rule,
                    // returning the list to its place under the tabs.
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.vTabLine);
                    layoutParams.addRule(RelativeLayout.ABOVE, 0);

                    findViewById(R.id.vEditBar).setVisibility(View.GONE);
                    adapter.setEdit(isInMultiableEdit);
                    adapter.notifyDataSetChanged();
                }
            });
            animator.reverse();
            // Cleared right away, while the reverse is still running, so a new showEdit builds a
            // fresh animator.
            animator = null;
        }
    }

    /**
     * Public with a single View parameter, the signature an XML onClick attribute needs.
     */
    public void clickEditCancel(View view) {
        dismissEdit();
    }

    public void clickEdit(View view) {
        showEdit();
    }
}
