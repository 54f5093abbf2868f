/*
 * Shows flashcard material as tabs of topics, each tab listing its chapters in a swipe-menu list,
 * and opens a chapter's lessons in a detail screen. Loading runs through FlashCardAPI in a fixed
 * chain: fetchTopic builds the tabs, fetchChapter maps each tab to its chapters and drops folder
 * or shared tabs that have none, and fetchChapter's success starts fetchFlashCard for the user's
 * own lists and fetchLesson for the lessons of bought categories. Each task hands its results to
 * mHandler as messages, and handleMessage replaces the maps mTopic, mTopic_Chapters,
 * mChapter_Lessons and mMyFlashCardChapter_Lessons. The tab page listener feeds the list adapter
 * from those maps, so most updates end by re-selecting the current tab. Broadcasts either trigger
 * a reload, deferred to onStart while the fragment is stopped, or name a product whose chapter is
 * opened once its lessons arrive.
 */
package com.minetia.dictionary.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvedex.commonadapter.BaseItemAdapter;
import com.flurry.android.FlurryAgent;
import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.EditFlashCardNameActivity;
import com.minetia.dictionary.activity.activity.FlashCardDetailActivity;
import com.minetia.dictionary.activity.activity.FlashCardOnlineDetailFromAppActivity;
import com.minetia.dictionary.activity.activity.MaterialsActivity;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.FlashCardBean;
import com.minetia.dictionary.model.table.CardGroup;
import com.minetia.dictionary.model.table.Folderforcard;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.model.table.MyGroupCard;
import com.minetia.dictionary.model.table.MyGroupCardShare;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.model.table.TopCategory;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.dictionary.util.fetchData.APIDataListener;
import com.minetia.dictionary.util.fetchData.APIError;
import com.minetia.dictionary.util.fetchData.BaseAPIImpl;
import com.minetia.dictionary.view.BaseViewPagerIndicator;
import com.minetia.dictionary.view.Swipelistview.SwipeMenu;
import com.minetia.dictionary.view.Swipelistview.SwipeMenuCreator;
import com.minetia.dictionary.view.Swipelistview.SwipeMenuItem;
import com.minetia.dictionary.view.Swipelistview.SwipeMenuListView;
import com.minetia.dictionary.view.TextIndicator;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * State is kept in maps keyed by topic and chapter beans; background tasks build new maps and only
 * the handler swaps them in, while swipe actions and name edits change the live lists directly.
 */
public class NewStudyFlashCardFragment extends BaseFragment {
    /**
     * Tab topics in tab order, so tab i shows mTopic.get(i); MSG_RefreshTopic replaces the whole
     * list.
     */
    private final SafeArrayList<FlashCardBean> mTopic = new SafeArrayList<>();
    /**
     * Chapters per topic, keyed by the topic bean itself; the All and My flashcards entries are
     * looked up through the fixed beans below.
     */
    private final HashMap<FlashCardBean, ArrayList<FlashCardBean>> mTopic_Chapters = new HashMap<>();
    /**
     * Lessons of each TOP_GROUP chapter, built by fetchLesson and read by gotoChapterPage and the
     * pending-chapter check in MSG_RefreshLesson.
     */
    private final HashMap<FlashCardBean, ArrayList<FlashCardBean>> mChapter_Lessons = new HashMap<>();
    /**
     * Lessons of each of the user's own chapters, built by fetchFlashCard.
     */
    private final HashMap<FlashCardBean, ArrayList<FlashCardBean>> mMyFlashCardChapter_Lessons = new HashMap<>();
    /**
     * The three built-in topics are final and fetchTopic only rewrites their fields, so the same
     * instances serve as map keys across every reload.
     */
    private final FlashCardBean m_All_Topic_CardBean = new FlashCardBean();
    private final FlashCardBean m_MyFlashCard_Topic_CardBean = new FlashCardBean();
    private final FlashCardBean m_ShareWithMe_Topic_CardBean = new FlashCardBean();
    /**
     * Selected tab index; fetchChapter and fetchLesson read it from their tasks to decide which
     * partial results to post early.
     */
    private int currentIndex = 0;
    /**
     * Chapter being renamed; set when the edit swipe action opens the name editor and read by
     * updateChapter after the result returns.
     */
    private FlashCardBean mEditingChapter;
    /**
     * Whether the unlimited lists product is owned; fetchFlashCard recomputes it inside its task,
     * unlockFlashCard sets it, and it picks the create button's label and click action.
     */
    private boolean hasBuyCreateList = false;


    /**
     * Broadcast actions for mReciver: Action_Refresh and the refresh.ui action reload everything,
     * while Action_ShowChapter carries a Product under Key_chapter.
     */
    public static String Action_Refresh = "NewStudyFlashCardFragment_Action_Refresh";
    public static String Action_ShowChapter = "NewStudyFlashCardFragment_Action_ShowChapter";
    public static String Key_chapter = "Key_chapter";

    /**
     * Message codes for mHandler; each says which map the message's obj replaces.
     */
    private final int MSG_RefreshTopic = 1;
    private final int MSG_RefreshChapter = 3;
    private final int MSG_RefreshLesson = 4;
    private final int MSG_RefreshMyFlashCardChapter = 11;
    private final int MSG_RefreshMyFlashCardLesson = 12;

    /**
     * Built with no header view; its data set is swapped by onPageSelected and after a chapter is
     * created.
     */
    private final FlashCardAdpter mAdapter = new FlashCardAdpter(null);
    private FlashCardAPI mApi = new FlashCardAPI();

    @BindView(R.id.tabContent)
    TextIndicator tabContent;
    @BindView(R.id.tvGetMore)
    TextView tvGetMore;
    @BindView(R.id.rvContent)
    SwipeMenuListView rvContent;

    /**
     * Row view types returned by the adapter; the swipe menu creator gives DISPLAY_MINE edit and
     * remove items, DISPLAY_SHARE a single remove item, and any other type no menu.
     */
    private final int DISPLAY_SHARE = 99;
    private final int DISPLAY_MINE = 199;

    /**
     * Negative ids mark the three built-in topics; folder topics carry their Folderforcard id, and
     * fetchChapter and fetchLesson branch on these values.
     */
    private final int ID_TOPIC_ALL = -5207;
    private final int ID_TOPIC_FLASHCARD = -9303;
    private final int ID_TOPIC_SHAREWITHME = -13399;

    @Override
    protected int getLayoutId() {
        return R.layout.frg_study_flashcard;
    }

    @Override
    protected void initView(View view) {
        ButterKnife.bind(this, view);

        tabContent.setOnPageChangeListener(new BaseViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Sets up the bottom button for the selected tab and points the adapter at that tab's
            // chapter list.
            @Override
            public void onPageSelected(int i) {
                currentIndex = i;

                // A null topic returns before the button or list is touched, leaving both as they
                // were.
                FlashCardBean topic = mTopic.get(i);
                if (topic == null)
                    return;

                // On the My flashcards tab the button creates a list, or sells the unlimited lists
                // product first, depending on hasBuyCreateList.
                if (topic.id == ID_TOPIC_FLASHCARD) {
                    if (hasBuyCreateList) {
                        tvGetMore.setText(getResources().getString(R.string.app_button_crneli));
                    } else {
                        tvGetMore.setText(getResources().getString(R.string.app_button_crunli));
                    }
                    tvGetMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickGetUnlimitedLists();
                        }
                    });
                } else {
                    // Every other tab turns the button into a link to more flashcards in
                    // MaterialsActivity.
                    tvGetMore.setText(getResources().getString(R.string.flashcard_txt_getmoreflashcards));
                    tvGetMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("selectPosition", 2);
                            FlurryAgent.logEvent("user_click_on_getmoreflashcard_button");
                            pref.setPreferenceBooleanValue("has_new_getmor_flashcard", false);
                            ((BaseActivity) getActivity()).gotoPager(MaterialsActivity.class, bundle);
                        }
                    });
                }

                // The adapter gets the live list from mTopic_Chapters, not a copy, so later
                // removals from that list show after the next notify; a topic with no entry gives
                // it null.
                mAdapter.setDataSet(mTopic_Chapters.get(topic));
                rvContent.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Swipe items are built per row view type: edit at index 0 and remove at index 1 for the
        // user's own lists, remove alone for shared lists; the click handler relies on this index
        // order.
        rvContent.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                if (menu.getViewType() == DISPLAY_MINE) {
                    SwipeMenuItem item;
                    item = new SwipeMenuItem(getContext());
                    item.setIcon(R.drawable.icon_swipe_edit);
                    item.setBackground(R.color.green_173_200_95);
                    item.setWidth(BaseUtils.dp2px(getContext(), 60));
                    item.setTitle(((BaseActivity) getActivity()).localStr("app_button_edit"));
                    item.setTitleColor(getResources().getColor(com.belvirel.core.api.R.color.white));
                    item.setTitleSize(12);
                    menu.addMenuItem(item);


                    item = new SwipeMenuItem(getContext());
                    item.setIcon(R.drawable.icon_swpie_delete);
                    item.setBackground(R.color.flat_color);
                    item.setTitle(((BaseActivity) getActivity()).localStr("app_button_remove"));
                    item.setTitleColor(getResources().getColor(com.belvirel.core.api.R.color.white));
                    item.setTitleSize(12);
                    item.setWidth(BaseUtils.dp2px(getContext(), 60));
                    menu.addMenuItem(item);
                } else if (menu.getViewType() == DISPLAY_SHARE) {
                    SwipeMenuItem item;
                    item = new SwipeMenuItem(getContext());
                    item.setIcon(R.drawable.icon_swpie_delete);
                    item.setBackground(R.color.flat_color);
                    item.setTitle(((BaseActivity) getActivity()).localStr("app_button_remove"));
                    item.setTitleColor(getResources().getColor(com.belvirel.core.api.R.color.white));
                    item.setTitleSize(12);
                    item.setWidth(BaseUtils.dp2px(getContext(), 60));
                    menu.addMenuItem(item);
                }
            }
        });
        rvContent.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, final int indx) {
                // position indexes the current tab's chapter list, the same list the adapter holds
                // for that tab.
                final FlashCardBean bean = mTopic_Chapters.get(mTopic.get(currentIndex)).get(position);

                if (menu.getViewType() == DISPLAY_MINE) {
                    if (indx == 0) {//edit
                        mEditingChapter = bean;
                        Intent intent = new Intent(getContext(), EditFlashCardNameActivity.class);
                        intent.putExtra("Key_Mode", Mode_Edit);
                        intent.putExtra("Key_Title", getString(R.string.app_button_edit));
                        intent.putExtra("Key_Name", bean.title);
                        startActivityForResult(intent, RequestCode);
                    } else if (indx == 1) {//remove
                        // The delete runs on the io scheduler and the result comes back on the
                        // main thread; onError does nothing, so a failed delete leaves the list as
                        // it is.
                        Observable
                                .just(bean)
                                .flatMap(new Func1<FlashCardBean, Observable<Boolean>>() {
                                    @Override
                                    public Observable<Boolean> call(FlashCardBean flashCardBean) {
                                        boolean result = DataManageFactory.getDataManageInstance(0).deleteMyGroupCard(flashCardBean.syncId);
                                        return Observable.just(result);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Boolean>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(Boolean bool) {
                                        if (bool) {
                                            // The bean leaves the All list and the current tab's
                                            // list; on the All tab both are the same list and the
                                            // second remove finds nothing.
                                            mTopic_Chapters.get(m_All_Topic_CardBean).remove(bean);
                                            mTopic_Chapters.get(mTopic.get(currentIndex)).remove(bean);
                                            tabContent.select(currentIndex);
                                        }
                                    }
                                });
                    }
                } else if (bean.cardType == FlashCardBean.CardType.SHARE_GROUP) {
                    // Shared rows have one menu item, so any index removes the share.
                    Observable
                            .just(bean)
                            .flatMap(new Func1<FlashCardBean, Observable<Boolean>>() {
                                @Override
                                public Observable<Boolean> call(FlashCardBean flashCardBean) {
                                    boolean result = DataManageFactory.getDataManageInstance(0).deleteMyGroupCardShare(flashCardBean.syncId);
                                    return Observable.just(result);
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Boolean>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(Boolean bool) {
                                    if (bool) {
                                        mTopic_Chapters.get(m_All_Topic_CardBean).remove(bean);
                                        mTopic_Chapters.get(mTopic.get(currentIndex)).remove(bean);
                                        tabContent.select(currentIndex);
                                    }
                                }
                            });
                }
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContent.setAdapter(mAdapter);
    }

    /**
     * The first load starts here, before any view is bound; onStart then also reloads the user's
     * own lists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApi.fetchTopic();
        IntentFilter intentFilter = new IntentFilter(Action_Refresh);
        intentFilter.addAction("com.minetia.dictionary.intent.refresh.ui");
        intentFilter.addAction(Action_ShowChapter);
        // Registered for the fragment's whole life to match the unregister in onDestroy, so
        // broadcasts also arrive while stopped; isStoped decides whether they run at once.
        getContext().registerReceiver(mReciver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getContext().unregisterReceiver(mReciver);
    }

    private void showLoading() {
        ((BaseActivity) getActivity()).showLoading();
    }

    private void hideLoading() {
        // Messages can arrive after the fragment has left its activity, so a missing activity
        // skips the call.
        if (getActivity() == null)
            return;

        ((BaseActivity) getActivity()).hideLoading();
    }

    @Override
    public void onStart() {
        // Cleared first so that a refresh broadcast during start runs immediately rather than
        // being deferred.
        isStoped = false;
        super.onStart();

        // A refresh deferred while stopped runs now and, through its chain, also reloads the
        // user's lists; otherwise only the user's lists are reloaded.
        if (needRefresh) {
            needRefresh = false;
            refresh();
        } else {
            mApi.fetchFlashCard();
        }
    }

    @Override
    public void onStop() {
        // Broadcasts received from here on set needRefresh instead of reloading.
        isStoped = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        mApi.fetchTopic();
    }

    /**
     * Handles a finished purchase: the unlimited lists product is recorded in the database and, on
     * the UI thread, list creation is unlocked and everything reloads; any other product only
     * shows the after-purchase dialog. productId must not be null.
     */
    public void unlockFlashCard(String productId) {
        if (productId.equals("com.minetia.wccdictionary.unlimited_flashcard_list")) {
            DMPUtil.getDBManager().updateProduct("com.minetia.wccdictionary.unlimited_flashcard_list");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set before refresh so the button label is already right when the tabs are
                    // rebuilt.
                    hasBuyCreateList = true;

                    refresh();
                }
            });

        } else {
            ((BaseActivity) getActivity()).showFeelGoodDialog(R.layout.dialog_after_buy_card, lanPref.getPreferenceStringValue("tutorial_txt_afpurchahseflashcard"));
        }
    }

    /**
     * Reloads only the user's own lists and their lessons.
     */
    public void reOpen() {
        mApi.fetchFlashCard();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Titles in mTopic order, so tab i of the indicator matches mTopic.get(i).
     */
    private List<String> topicInStrings() {
        ArrayList<String> list = new ArrayList<>();
        for (FlashCardBean bean : mTopic) {
            list.add(bean.title);
        }
        return list;
    }

    /**
     * Without the product it starts the purchase through the activity; with it, it opens the name
     * editor in create mode, whose result comes back in onActivityResult.
     */
    public void clickGetUnlimitedLists() {
        if (!hasBuyCreateList) {
            ((BaseActivity) getActivity()).buyCreateList();
        } else {
            Intent intent = new Intent(getContext(), EditFlashCardNameActivity.class);
            intent.putExtra("Key_Mode", Mode_Create);
            intent.putExtra("Key_Title", getString(R.string.app_button_crneli));
            startActivityForResult(intent, RequestCode);
        }
    }

    String userEmail;

    /**
     * Request code and modes are sent to EditFlashCardNameActivity as Key_Mode and expected back
     * in the result data.
     */
    private final int RequestCode = 168;
    private final int Mode_Create = 1;
    private final int Mode_Edit = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this fragment's request with RESULT_OK is handled, and data is then read without a
        // null check.
        if (requestCode == RequestCode && resultCode == Activity.RESULT_OK) {
            // A missing mode reads as -1 and matches neither branch.
            int mode = data.getIntExtra("Key_Mode", -1);
            if (mode == Mode_Create) {
                //creat flaschard option

                String chapterName = data.getStringExtra("Key_Name");
                createChapter(chapterName);

            } else if (mode == Mode_Edit) {
                //update name flachard option

                String chapterName = data.getStringExtra("Key_Name");
                updateChapter(chapterName);
            }
        }
    }

    /**
     * Creates a user list named chapterName on the io scheduler, wraps it as a USER_GROUP bean
     * with its card count, and appends it to the My flashcards chapters on the main thread. The
     * new bean gets no All entry and no lessons until the next fetchFlashCard.
     */
    private void createChapter(final String chapterName) {
        Observable
                .just(chapterName)
                .flatMap(new Func1<String, Observable<MyGroupCard>>() {
                    @Override
                    public Observable<MyGroupCard> call(String name) {
                        MyGroupCard card = DataManageFactory.getDataManageInstance(0).createMyGroupCard(name);
                        return Observable.just(card);
                    }
                })
                .map(new Func1<MyGroupCard, FlashCardBean>() {
                    @Override
                    public FlashCardBean call(MyGroupCard card) {
                        FlashCardBean bean = new FlashCardBean();
                        bean.cardType = FlashCardBean.CardType.USER_GROUP;
                        bean.syncId = card.getSyncID();
                        bean.tag = -1;
                        bean.id = -1;
                        bean.title = card.getTitle();

                        // The count of a brand-new list comes from storage, keyed by the syncId
                        // just assigned.
                        bean.count = DataManageFactory.getDataManageInstance(0).getCharacterListCount(card.getSyncID());
                        return bean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FlashCardBean>() {
                    @Override
                    public void call(FlashCardBean bean) {
                        // Needs the My flashcards entry in mTopic_Chapters, which
                        // MSG_RefreshMyFlashCardChapter puts in place.
                        mTopic_Chapters.get(m_MyFlashCard_Topic_CardBean).add(bean);
                        // Shows the My flashcards list directly, since creation starts from that
                        // tab's button.
                        mAdapter.setDataSet(mTopic_Chapters.get(m_MyFlashCard_Topic_CardBean));
                        rvContent.getAdapter().notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Renames mEditingChapter in storage, then renames the bean itself on success; the All list
     * and the My flashcards list hold the same bean, so one notify updates the row in both.
     */
    private void updateChapter(final String chapterName) {
        Observable
                .just(chapterName)
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String s) {
                        // mEditingChapter is read inside the io task, so the edit action must have
                        // set it before the editor opened.
                        boolean bool = DataManageFactory.getDataManageInstance(0).editMyGroupCard(mEditingChapter.syncId, chapterName);
                        return Observable.just(bool);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean bool) {
                        if (bool) {
                            mEditingChapter.title = chapterName;
                            rvContent.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }

    class FlashCardAdpter extends BaseItemAdapter<FlashCardBean> {

        public FlashCardAdpter(View headerView) {
            super(headerView);
        }

        /**
         * Each row shows the title and word count and carries its bean as the view tag, so the
         * click handler needs no position lookup.
         */
        @Override
        protected void bindDataToItemView(BaseViewHolder viewHolder, FlashCardBean item, int index) {
            viewHolder.setText(R.id.tvName, item.title);
            viewHolder.setText(R.id.tvWords, String.format(getString(R.string.flashcard_txt_xwords), item.count + ""));

            viewHolder.itemView.setTag(item);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //chapter
                    FlashCardBean bean = (FlashCardBean) v.getTag();
                    gotoChapterPage(bean);
                }
            });
        }

        /**
         * Every row's divider is set to 8 dp tall in light gray.
         */
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flashcard, parent, false));
            viewHolder.itemView.findViewById(R.id.vLine).getLayoutParams().height = (int) BaseUtils.dp2px(8.0F);
            viewHolder.itemView.findViewById(R.id.vLine).setBackgroundColor(getResources().getColor(R.color.gray_244_244_244));
            return viewHolder;
        }

        /**
         * The default list shares its syncId with m_MyFlashCard_Topic_CardBean, so it falls
         * through to the default type and gets no swipe menu; other USER_GROUP rows get edit and
         * remove, SHARE_GROUP rows get remove. USER_GROUP beans must have a non-null syncId.
         */
        @Override
        public int getItemViewType(int position) {
            if (mDataSet.get(position).cardType == FlashCardBean.CardType.USER_GROUP && !mDataSet.get(position).syncId.equals(m_MyFlashCard_Topic_CardBean.syncId)) {
                return DISPLAY_MINE;
            } else if (mDataSet.get(position).cardType == FlashCardBean.CardType.SHARE_GROUP) {
                return DISPLAY_SHARE;
            }
            return DISPLAY;
        }
    }

    /**
     * needRefresh is set by the receiver while stopped and consumed by onStart; isStoped tracks
     * onStart and onStop.
     */
    boolean needRefresh = false;
    boolean isStoped = false;

    /**
     * ShowChapter only records the product; the chapter opens after a later fetchChapter and
     * fetchLesson, which this branch does not start.
     */
    private BroadcastReceiver mReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Action_ShowChapter)) {
                // Expects a Product stored under Key_chapter.
                mProduct_toShow = (Product) intent.getExtras().get(Key_chapter);
            } else {
                if (!isStoped)
                    refresh();
                else
                    needRefresh = true;
            }
        }
    };

    /**
     * Opens the detail screen that fits the chapter's type; beans of other types do nothing here.
     */
    private void gotoChapterPage(FlashCardBean bean) {
        if (bean.cardType == FlashCardBean.CardType.USER_GROUP) {
            // The other own lists, without this one, are passed as otherChapters; this needs the
            // My flashcards entry to exist.
            ArrayList<FlashCardBean> otherChapters = new ArrayList<>(mTopic_Chapters.get(m_MyFlashCard_Topic_CardBean));
            otherChapters.remove(bean);
            // The detail activity receives its data through a static setter called before it
            // starts, not through the intent.
            FlashCardDetailActivity.setChapterWithLessons(bean, new SafeArrayList<>(mMyFlashCardChapter_Lessons.get(bean)), otherChapters);
            startActivity(new Intent(getContext(), FlashCardDetailActivity.class));
        } else if (bean.cardType == FlashCardBean.CardType.TOP_GROUP) {
            // A TOP_GROUP chapter with no lessons loaded yet passes null to SafeArrayList here.
            FlashCardDetailActivity.setChapterWithLessons(bean, new SafeArrayList<>(mChapter_Lessons.get(bean)));
            startActivity(new Intent(getContext(), FlashCardDetailActivity.class));
        } else if (bean.cardType == FlashCardBean.CardType.SHARE_GROUP) {
            Intent intent = new Intent(getContext(), FlashCardOnlineDetailFromAppActivity.class);
            intent.putExtra("Key_SyncID", bean.syncId);
            // The owner id is the syncId part before the first ##, e.g. "u1##g9" gives "u1"; a
            // syncId without ## is passed whole.
            intent.putExtra("Key_UserID", bean.syncId.split("##")[0]);
            intent.putExtra("Key_Name", bean.title);
            startActivity(intent);
        }
    }

    /**
     * A chapter to open is tracked in two steps: the broadcast sets mProduct_toShow, fetchChapter
     * turns the matching product into mSyncID_ChapterShow, and MSG_RefreshLesson opens that
     * chapter once its lessons are loaded.
     */
    private Product mProduct_toShow;
    private String mSyncID_ChapterShow;
    /**
     * Built without a looper argument, so it runs on the looper of the thread constructing the
     * fragment; messages and posts run in the order sent, which the fetch chain relies on.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each case casts msg.obj to the type its sender used: a HashMap for chapter and
            // lesson maps, an ArrayList for own chapters, a Collection for topics.
            switch (msg.what) {
                case MSG_RefreshChapter: {
                    hideLoading();
                    // Clearing drops the My flashcards entry until the next
                    // MSG_RefreshMyFlashCardChapter puts it back; fetchChapter's success queues
                    // fetchFlashCard for that.
                    mTopic_Chapters.clear();
                    mTopic_Chapters.putAll((HashMap<FlashCardBean, ArrayList<FlashCardBean>>) msg.obj);
                    tabContent.select(currentIndex);
                    break;
                }
                // This message arrives several times per load, first with partial maps and last
                // with the full one.
                case MSG_RefreshLesson: {
                    mChapter_Lessons.clear();
                    mChapter_Lessons.putAll((HashMap<FlashCardBean, ArrayList<FlashCardBean>>) msg.obj);
                    rvContent.getAdapter().notifyDataSetChanged();

                    // The pending chapter is looked for in the All list and opens only once its
                    // lessons are non-empty, so a partial lesson message leaves it pending for a
                    // later one; the loop stops at the first syncId match either way.
                    if (mSyncID_ChapterShow != null)
                        for (FlashCardBean bean : mTopic_Chapters.get(m_All_Topic_CardBean)) {
                            if (bean.syncId.equals(mSyncID_ChapterShow)) {
                                if (!BaseUtils.isNullOrEmpty(mChapter_Lessons.get(bean))) {
                                    mSyncID_ChapterShow = null;
                                    gotoChapterPage(bean);
                                }
                                break;
                            }
                        }

                    break;
                }
                case MSG_RefreshMyFlashCardChapter: {
                    ArrayList<FlashCardBean> chapters = (ArrayList<FlashCardBean>) msg.obj;
                    ArrayList<FlashCardBean> allChaptes = mTopic_Chapters.get(m_All_Topic_CardBean);
                    ArrayList<FlashCardBean> myFashCardsChapters = mTopic_Chapters.get(m_MyFlashCard_Topic_CardBean);
                    // Own lists go to the front of All, replacing the earlier ones, but only when
                    // All already has chapters. Example: All [s1, t1] holding old own [m0] at the
                    // front, with new [m0', m1], becomes [m0', m1, s1, t1].
                    if (!BaseUtils.isNullOrEmpty(allChaptes)) {
                        if (!BaseUtils.isNullOrEmpty(myFashCardsChapters)) {
                            allChaptes.removeAll(myFashCardsChapters);
                        }
                        allChaptes.addAll(0, chapters);
                    }
                    // The new list replaces the My flashcards entry whether or not All was merged.
                    mTopic_Chapters.put(m_MyFlashCard_Topic_CardBean, chapters);
                    tabContent.select(currentIndex);
                    break;
                }
                // Fully replaces the own-list lessons each time fetchFlashCard finishes.
                case MSG_RefreshMyFlashCardLesson: {
                    mMyFlashCardChapter_Lessons.clear();
                    mMyFlashCardChapter_Lessons.putAll((HashMap<FlashCardBean, ArrayList<FlashCardBean>>) msg.obj);
                    rvContent.getAdapter().notifyDataSetChanged();
                    break;
                }
                // This message also comes twice per load: first with all topics from fetchTopic,
                // then with the list fetchChapter pruned; currentIndex is kept as it is.
                case MSG_RefreshTopic: {
                    mTopic.clear();
                    mTopic.addAll((Collection<? extends FlashCardBean>) msg.obj);
                    tabContent.setDataSource(topicInStrings());
                    tabContent.select(currentIndex);
                    break;
                }
            }

            return false;
        }
    });

    /**
     * Runs the loading chain as BaseAPIImpl tasks keyed by tag; each Callable does the database
     * work and its listener hands the result to mHandler. Early results go through
     * checkTaskIfVaild with the task's tag before they are posted.
     */
    class FlashCardAPI extends BaseAPIImpl {
        final String TAG_TOPIC = "TAG_TOPIC";
        final String TAG_CHAPTER = "TAG_CHAPTER";
        final String TAG_LESSON = "TAG_LESSON";
        final String TAG_FLASHCARD = "TAG_FLASHCARD";

        /**
         * Starts a full reload: shows the loading indicator through mHandler, submits an empty
         * task under each of the four tags, then the task that builds the topic list. Topics are
         * All, My flashcards, Shared with me only when a membership token exists, then one FOLDER
         * topic per Folderforcard.
         */
        void fetchTopic() {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });

            // Each tag gets a task with an EmptyCallable and no listener, submitted before any
            // real work of this reload.
            request(new APIRequestTask<Object>(TAG_TOPIC, true, new EmptyCallable(), null));
            request(new APIRequestTask<Object>(TAG_CHAPTER, true, new EmptyCallable(), null));
            request(new APIRequestTask<Object>(TAG_FLASHCARD, true, new EmptyCallable(), null));
            request(new APIRequestTask<Object>(TAG_LESSON, true, new EmptyCallable(), null));
            request(new APIRequestTask<SafeArrayList<FlashCardBean>>(TAG_TOPIC, true, new Callable<SafeArrayList<FlashCardBean>>() {
                @Override
                public SafeArrayList<FlashCardBean> call() {
                    SafeArrayList<FlashCardBean> list = new SafeArrayList<>();
                    BaseActivity activity = (BaseActivity) getActivity();
                    // Needs a BaseActivity to still be attached when the task runs.
                    m_All_Topic_CardBean.title = " " + activity.localStr("common_txt_all") + " ";
                    m_All_Topic_CardBean.cardType = FlashCardBean.CardType.TOP_GROUP;
                    m_All_Topic_CardBean.id = ID_TOPIC_ALL;

                    m_MyFlashCard_Topic_CardBean.title = getString(R.string.study_txt_myflashcards);
                    m_MyFlashCard_Topic_CardBean.cardType = FlashCardBean.CardType.USER_GROUP;
                    m_MyFlashCard_Topic_CardBean.id = ID_TOPIC_FLASHCARD;
                    // The own-list syncId is "myquick_list" with no user, else the email or, when
                    // that is empty, the user name followed by ##myquick_list; e.g. user name u1
                    // with no email gives "u1##myquick_list".
                    GBUserInfo temp = MemberShipManager.getInstance().getUserInfo();
                    if (temp == null) {
                        m_MyFlashCard_Topic_CardBean.syncId = "myquick_list";
                        userEmail = "";
                    } else {
                        if (!TextUtils.isEmpty(temp.getEmail())) {
                            m_MyFlashCard_Topic_CardBean.syncId = String.format("%s##myquick_list", temp.getEmail());
                        } else {
                            m_MyFlashCard_Topic_CardBean.syncId = String.format("%s##myquick_list", temp.getUserName());
                        }
                    }
                    m_MyFlashCard_Topic_CardBean.tag = -1;

                    m_ShareWithMe_Topic_CardBean.title = getString(R.string.study_txt_sharedwithme);
                    m_ShareWithMe_Topic_CardBean.cardType = FlashCardBean.CardType.SHARE_GROUP;
                    m_ShareWithMe_Topic_CardBean.id = ID_TOPIC_SHAREWITHME;

                    // All always comes first and My flashcards second, so tab 0 is always All on
                    // the first topic message.
                    list.add(m_All_Topic_CardBean);
                    list.add(m_MyFlashCard_Topic_CardBean);
                    if (!BaseUtils.isNullOrEmpty(MemberShipManager.getInstance().getToken())) {
                        list.add(m_ShareWithMe_Topic_CardBean);
                    }

                    SafeArrayList<Folderforcard> folderforcards = new SafeArrayList<>();
                    folderforcards.addAll(IDAO.getFolderforcardList());

                    for (int i = 0; i < folderforcards.size(); i++) {
                        Folderforcard folderforcard = folderforcards.get(i);
                        FlashCardBean tmpChapter = new FlashCardBean();
                        tmpChapter.title = folderforcard.name;
                        tmpChapter.cardType = FlashCardBean.CardType.FOLDER;
                        tmpChapter.id = folderforcard.id;
                        // tag is the folder's position in the folder list.
                        tmpChapter.tag = i;
                        // The new-content flag is kept in preferences per folder id.
                        tmpChapter.ishaveNew = pref.getPreferenceBooleanValue("is_newbuy_card_for_folder" + folderforcard.getId());

                        list.add(tmpChapter);
                    }
                    return list;
                }
            }, new APIDataListener<SafeArrayList<FlashCardBean>>() {
                @Override
                public void onSuccess(SafeArrayList<FlashCardBean> list) {
                    // Topics are pushed to the UI first; fetchChapter then copies mTopic on the main
                    // thread, once the UI has taken them, and builds the chapters from that copy.
                    mHandler.obtainMessage(MSG_RefreshTopic, list).sendToTarget();
                    mHandler.post(() -> fetchChapter());
                }

                @Override
                public void onError(APIError error) {

                }
            }));
        }

        /**
         * Builds each topic's chapters from the shared lists and the visible top categories, posts
         * the current tab's chapters early, then reposts the topic list without tabs that ended up
         * empty. On success it replaces mTopic_Chapters and starts fetchFlashCard and fetchLesson.
         */
        void fetchChapter() {
            // The task works on this copy, taken when the request is made, not on the live mTopic.
            final ArrayList<FlashCardBean> tmpTopic = SafeArrayList.mutable(mTopic);
            request(new APIRequestTask<HashMap<FlashCardBean, ArrayList<FlashCardBean>>>(TAG_CHAPTER, true, new Callable<HashMap<FlashCardBean, ArrayList<FlashCardBean>>>() {
                @Override
                public HashMap<FlashCardBean, ArrayList<FlashCardBean>> call() throws Exception {

                    HashMap<FlashCardBean, ArrayList<FlashCardBean>> results = new HashMap<>();

                    ArrayList<TopCategory> chapters_TopCategoryBean = fetchTopCategory();

                    // loginStatus is true when there is no token, so shared lists are read only
                    // when a token exists.
                    boolean loginStatus = BaseUtils.isNullOrEmpty(MemberShipManager.getInstance().getToken());
                    SafeArrayList<FlashCardBean> chapters_ShareCardBean = new SafeArrayList<>();
                    if (!loginStatus) {
                        IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                        SafeArrayList<MyGroupCardShare> myCardGroupShareSafeArrayList = new SafeArrayList<MyGroupCardShare>(dataManage.getAllMyGroupCardShare());

                        for (MyGroupCardShare myGroupCardShare : myCardGroupShareSafeArrayList) {
                            FlashCardBean bean = new FlashCardBean();
                            bean.cardType = FlashCardBean.CardType.SHARE_GROUP;
                            bean.syncId = myGroupCardShare.getSyncID();
                            bean.tag = -1;
                            bean.id = -1;
                            bean.title = myGroupCardShare.getTitle();
                            bean.count = myGroupCardShare.getCount();
                            chapters_ShareCardBean.add(bean);
                        }
                    }

                    // All's list holds shared lists first, then top categories in fetchTopCategory
                    // order.
                    ArrayList<FlashCardBean> chapters = new ArrayList<>();
                    chapters.addAll(chapters_ShareCardBean);

                    for (TopCategory topCategory : chapters_TopCategoryBean) {
                        FlashCardBean tmpChapter = new FlashCardBean();
                        tmpChapter.folder_id = topCategory.folder_id;
                        tmpChapter.cardType = FlashCardBean.CardType.TOP_GROUP;
                        tmpChapter.id = topCategory.getId();
                        tmpChapter.title = topCategory.getName();
                        // A TOP_GROUP chapter's syncId is its category id as text, which the
                        // pending-chapter check in MSG_RefreshLesson compares.
                        tmpChapter.syncId = topCategory.getId() + "";
                        // index is the position in fetchTopCategory's result; fetchLesson uses it
                        // to find the same category in its own call, so both calls must return the
                        // same order.
                        tmpChapter.index = chapters_TopCategoryBean.indexOf(topCategory);

                        // The new-content flag is kept in preferences per category name.
                        tmpChapter.ishaveNew = pref.getPreferenceBooleanValue("is_newbuy_card_" + topCategory.getName());

                        chapters.add(tmpChapter);

                        // If a product is waiting and one of this category's card groups sells it,
                        // the product is consumed and this chapter is remembered for
                        // MSG_RefreshLesson.
                        if (mProduct_toShow != null && !BaseUtils.isNullOrEmpty(topCategory.getArrCardGroup())) {
                            for (CardGroup cardGroup : topCategory.getArrCardGroup()) {
                                if (cardGroup.getpProduct() != null && cardGroup.getpProduct().getId() == mProduct_toShow.getId()) {
                                    mProduct_toShow = null;
                                    mSyncID_ChapterShow = tmpChapter.syncId;
                                    break;
                                }
                            }
                        }
                    }

                    // Folder and shared topics left without chapters collect here and are removed
                    // from the reposted topics.
                    ArrayList<FlashCardBean> emptyChapter = new ArrayList<>();
                    for (int j = 0; j < tmpTopic.size(); j++) {
                        FlashCardBean _topic = tmpTopic.get(j);
                        // All gets the full list, My flashcards gets no entry, and folders get the
                        // chapters whose folder_id equals their id. Example: topics [All, Mine,
                        // F7] with chapters t1 in folder 7 and t2 in folder 8 give All to [t1, t2]
                        // and F7 to [t1].
                        if (_topic.id == ID_TOPIC_ALL) {
                            results.put(_topic, chapters);
                        } else if (_topic.id == ID_TOPIC_FLASHCARD) {
                            // chapters of this topic are filled in by fetchFlashCard
                        } else if (_topic.id == ID_TOPIC_SHAREWITHME) {
                            if (chapters_ShareCardBean.isEmpty()) {
                                emptyChapter.add(_topic);
                            } else {
                                results.put(_topic, chapters_ShareCardBean);
                            }
                        } else {
                            ArrayList<FlashCardBean> tmpChapter = new ArrayList<>();
                            for (FlashCardBean chapter : chapters) {
                                if (chapter.folder_id == _topic.id) {
                                    tmpChapter.add(chapter);
                                }
                            }
                            if (BaseUtils.isNullOrEmpty(tmpChapter)) {
                                emptyChapter.add(_topic);
                            } else {
                                results.put(_topic, tmpChapter);
                            }
                        }

                        //first load data
                        if (currentIndex == j) {
                            // At the shown tab, a copy of the results so far, which already
                            // includes that tab's entry, is posted so the visible tab fills before
                            // the rest is done.
                            final HashMap<FlashCardBean, ArrayList<FlashCardBean>> final_results = new HashMap<>(results);
                            checkTaskIfVaild(TAG_CHAPTER, new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.obtainMessage(MSG_RefreshChapter, final_results).sendToTarget();
                                }
                            });
                        }
                    }
                    // The pruned list replaces mTopic, so the tab count can shrink while
                    // currentIndex stays unchanged.
                    tmpTopic.removeAll(emptyChapter);
                    checkTaskIfVaild(TAG_CHAPTER, new Runnable() {
                        @Override
                        public void run() {
                            mHandler.obtainMessage(MSG_RefreshTopic, tmpTopic).sendToTarget();
                        }
                    });

                    return results;
                }
            }, new APIDataListener<HashMap<FlashCardBean, ArrayList<FlashCardBean>>>() {
                @Override
                public void onSuccess(HashMap<FlashCardBean, ArrayList<FlashCardBean>> data) {
                    // Replaces all chapters, then queues fetchFlashCard and fetchLesson behind
                    // that message, so fetchLesson copies the new chapters.
                    mHandler.obtainMessage(MSG_RefreshChapter, data).sendToTarget();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fetchFlashCard();
                            fetchLesson();
                        }
                    });
                }

                @Override
                public void onError(APIError error) {

                }
            }));
        }

        /**
         * Builds the user's own lists: the default list first, then every MyGroupCard in reverse
         * of the stored order, each with its lessons and a summed word count. It also recomputes
         * hasBuyCreateList from the user info and the unlimited lists product.
         */
        void fetchFlashCard() {
            request(new APIRequestTask<ArrayList<FlashCardBean>>(TAG_FLASHCARD, true, new Callable<ArrayList<FlashCardBean>>() {

                @Override
                public ArrayList<FlashCardBean> call() {
                    IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                    GBUserInfo temp = MemberShipManager.getInstance().getUserInfo();
                    // Ownership counts only with a user present; without one the flag is false
                    // even if the product is recorded.
                    if (temp != null && IDAO.getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")) {
                        hasBuyCreateList = true;
                    } else {
                        hasBuyCreateList = false;
                    }

                    ArrayList<FlashCardBean> chapters = new ArrayList<>();
                    FlashCardBean tmpChapter = new FlashCardBean();
                    tmpChapter.cardType = FlashCardBean.CardType.USER_GROUP;
                    tmpChapter.syncId = m_MyFlashCard_Topic_CardBean.syncId;
                    // The default chapter starts with the quick list's own count, and group counts
                    // are added to it below.
                    tmpChapter.count = dataManage.getCharacterListCount(m_MyFlashCard_Topic_CardBean.syncId);
                    tmpChapter.tag = -1;
                    tmpChapter.id = -1;
                    tmpChapter.title = getString(R.string.app_button_myflli);
                    chapters.add(tmpChapter);

                    ArrayList<MyGroupCard> myGroupCards = dataManage.getAllMyGroupCard();
                    if (!BaseUtils.isNullOrEmpty(myGroupCards)) {
                        for (int i = myGroupCards.size() - 1; i >= 0; i--) {
                            MyGroupCard card = myGroupCards.get(i);
                            tmpChapter = new FlashCardBean();
                            tmpChapter.cardType = FlashCardBean.CardType.USER_GROUP;
                            tmpChapter.syncId = card.getSyncID();
                            tmpChapter.tag = -1;
                            tmpChapter.id = -1;
                            tmpChapter.title = card.getTitle();
                            chapters.add(tmpChapter);
                        }
                    }

                    final HashMap<FlashCardBean, ArrayList<FlashCardBean>> tmpMyFlashCardChapters_Lessons = new HashMap<>();

                    // The default chapter gets a quick list lesson plus the default groups, other
                    // chapters get their own groups, and groups sharing the default syncId are
                    // skipped so the quick list appears once. Example: a quick list of 10 words
                    // and groups of 3 and 4 give a chapter count of 17.
                    for (FlashCardBean chapter : chapters) {
                        final SafeArrayList<FlashCardBean> lessons = new SafeArrayList<>();
                        if (chapter.syncId.equals(m_MyFlashCard_Topic_CardBean.syncId)) {
                            tmpChapter = new FlashCardBean();
                            tmpChapter.cardType = FlashCardBean.CardType.USER_CARD;
                            tmpChapter.syncId = chapter.syncId;
                            tmpChapter.tag = -1;
                            tmpChapter.id = -1;
                            tmpChapter.title = getString(R.string.flashcard_btn_myquicklist);
                            tmpChapter.count = dataManage.getCharacterListCount(tmpChapter.syncId);
                            lessons.add(tmpChapter);
                        }

                        SafeArrayList<MyGroup> myGroups = new SafeArrayList<>();
                        if (chapter.syncId.equals(m_MyFlashCard_Topic_CardBean.syncId))
                            myGroups.addAll(dataManage.getAllMyGroupDefaut());
                        else
                            myGroups.addAll(dataManage.getAllMyGroup(chapter.syncId));

                        for (MyGroup myGroup : myGroups) {
                            if (myGroup.getSyncID().equals(m_MyFlashCard_Topic_CardBean.syncId))
                                continue;
                            tmpChapter = new FlashCardBean();
                            tmpChapter.cardType = FlashCardBean.CardType.USER_CARD;
                            tmpChapter.syncId = myGroup.getSyncID();
                            tmpChapter.tag = -1;
                            tmpChapter.id = -1;
                            tmpChapter.title = myGroup.getTitle();
                            tmpChapter.count = dataManage.getCharacterListCount(myGroup.getSyncID());
                            chapter.count += tmpChapter.count;
                            lessons.add(tmpChapter);
                        }

                        // Lessons are keyed by the same chapter beans returned below, which later
                        // become keys in mMyFlashCardChapter_Lessons.
                        tmpMyFlashCardChapters_Lessons.put(chapter, lessons);
                    }

                    // The lesson map is posted only if the TAG_FLASHCARD task passes
                    // checkTaskIfVaild.
                    checkTaskIfVaild(TAG_FLASHCARD, new Runnable() {
                        @Override
                        public void run() {
                            mHandler.obtainMessage(MSG_RefreshMyFlashCardLesson, tmpMyFlashCardChapters_Lessons).sendToTarget();
                        }
                    });

                    return chapters;
                }
            }, new APIDataListener<ArrayList<FlashCardBean>>() {
                @Override
                public void onSuccess(ArrayList<FlashCardBean> data) {
                    // The chapter list goes to MSG_RefreshMyFlashCardChapter, which merges it into
                    // All and the My flashcards tab.
                    mHandler.obtainMessage(MSG_RefreshMyFlashCardChapter, data).sendToTarget();
                }

                @Override
                public void onError(APIError error) {

                }
            }));
        }

        /**
         * Builds lessons for the chapters of folder topics from a fresh fetchTopCategory, one
         * lesson per subcategory, adding each lesson's word count into its chapter's count.
         */
        void fetchLesson() {
            // Topics and each topic's chapter list are copied here, when the request is made, and
            // the task reads only the copies.
            final ArrayList<FlashCardBean> tmpTopic = SafeArrayList.mutable(mTopic);
            final HashMap<FlashCardBean, ArrayList<FlashCardBean>> tmpTopic_Chapters = new HashMap<>();
            for (FlashCardBean topic : tmpTopic)
                tmpTopic_Chapters.put(topic, SafeArrayList.mutable(mTopic_Chapters.get(topic)));
            request(new APIRequestTask<HashMap<FlashCardBean, ArrayList<FlashCardBean>>>(TAG_LESSON, true, new Callable<HashMap<FlashCardBean, ArrayList<FlashCardBean>>>() {
                @Override
                public HashMap<FlashCardBean, ArrayList<FlashCardBean>> call() throws Exception {
                    final HashMap<FlashCardBean, ArrayList<FlashCardBean>> tmpChapter_Lessons = new HashMap<>();

                    final ArrayList<TopCategory> chapters_TopCategoryBean = fetchTopCategory();

                    BaseUtils.doFor(tmpTopic, new BaseUtils.ForCallBack<FlashCardBean>() {
                        @Override
                        public void onDo(FlashCardBean destObj, final int index_topic) {
                            // The built-in topics are skipped, so only chapters listed under a
                            // folder topic get lessons.
                            if (destObj.id == ID_TOPIC_ALL || destObj.id == ID_TOPIC_FLASHCARD || destObj.id == ID_TOPIC_SHAREWITHME)
                                return;
                            for (FlashCardBean chapter : tmpTopic_Chapters.get(destObj)) {
                                // Finds the category by the index fetchChapter stored in the
                                // chapter.
                                TopCategory topCategory = chapters_TopCategoryBean.get(chapter.index);
                                if (!BaseUtils.isNullOrEmpty(topCategory.getArrCardGroup())) {
                                    FlashCardBean tmpLesson = null;
                                    ArrayList<FlashCardBean> tmpLessons = new ArrayList<FlashCardBean>();
                                    for (CardGroup cardGroup : topCategory.getArrCardGroup()) {
                                        if (BaseUtils.isNullOrEmpty(cardGroup.getArrSubcategory()))
                                            continue;
                                        // Subcategories are taken from last to first.
                                        for (int j = cardGroup.getArrSubcategory().size() - 1; j >= 0; j--) {
                                            tmpLesson = new FlashCardBean();
                                            tmpLesson.folder_id = chapter.folder_id;
                                            tmpLesson.top_id = (int) chapter.id;
                                            tmpLesson.cardType = FlashCardBean.CardType.CARD;
                                            tmpLesson.id = cardGroup.getArrSubcategory().get(j).getId();
                                            tmpLesson.title = cardGroup.getArrSubcategory().get(j).getName();
                                            tmpLesson.count = DataManageFactory.getDataManageInstance().getWordMappingCount(cardGroup.getArrSubcategory().get(j).getId());
                                            // A lesson's syncId joins group id and subcategory id
                                            // with +, e.g. group 3 and subcategory 41 give "3+41".
                                            tmpLesson.syncId = cardGroup.getArrSubcategory().get(j).getGroupId() + "+" + cardGroup.getArrSubcategory().get(j).getId();
                                            tmpLessons.add(tmpLesson);
                                            chapter.count += tmpLesson.count;
                                        }
                                    }

                                    // A chapter whose category has no card groups gets no entry,
                                    // so gotoChapterPage finds null for it.
                                    tmpChapter_Lessons.put(chapter, tmpLessons);

                                    // Partial lesson maps are posted when the shown tab is All or
                                    // this topic, each as a copy of the map at that point.
                                    if (currentIndex == 0 || currentIndex == index_topic)
                                        checkTaskIfVaild(TAG_LESSON, new Runnable() {
                                            @Override
                                            public void run() {
                                                mHandler.obtainMessage(MSG_RefreshLesson, new HashMap<>(tmpChapter_Lessons)).sendToTarget();
                                            }
                                        });
                                }
                            }
                        }
                    });

                    return tmpChapter_Lessons;
                }
            }, new APIDataListener<HashMap<FlashCardBean, ArrayList<FlashCardBean>>>() {
                @Override
                public void onSuccess(HashMap<FlashCardBean, ArrayList<FlashCardBean>> data) {
                    // The full map replaces mChapter_Lessons, and the pending-chapter check runs
                    // again on it.
                    mHandler.obtainMessage(MSG_RefreshLesson, data).sendToTarget();
                }

                @Override
                public void onError(APIError error) {

                }
            }));
        }

        /**
         * Returns null; used only for the empty tasks fetchTopic submits under each tag.
         */
        class EmptyCallable implements Callable {
            @Override
            public Object call() throws Exception {
                return null;
            }
        }
    }

    /**
     * Returns the top categories to show: each needs at least one card group, all of them bought,
     * and no pref_show_study flag set for its name. Kept categories get their card groups
     * attached; the rest are dropped and the original order is kept.
     */
    private ArrayList<TopCategory> fetchTopCategory() {
        SafeArrayList<TopCategory> topCategories = new SafeArrayList<>();
        IDataManage dataManage = DataManageFactory.getDataManageInstance(0);

        topCategories.addAll(dataManage.getTopCategory(null, 0));
        ArrayList<TopCategory> invisibleCategory = new ArrayList<>();


        for (int i = topCategories.size() - 1; i >= 0; i--) {
            TopCategory topCategory = topCategories.get(i);
            ArrayList<CardGroup> cardGroups = dataManage.getCardGroupByTopCategory(topCategory);

            boolean isBought = false;
            // No card groups at all leaves isBought false, so such a category is hidden.
            if (!BaseUtils.isNullOrEmpty(cardGroups)) {
                isBought = true;
                // Any unbought group clears the flag; e.g. groups that are bought, not bought,
                // bought leave it false.
                for (int j = cardGroups.size() - 1; j >= 0; j--) {
                    if (cardGroups.get(j).isHaveBuy() == false)
                        isBought = false;
                }
            }

            if (isBought && !pref.getPreferenceBooleanValue("pref_show_study" + topCategory.getName())) {
                topCategory.setArrCardGroup(cardGroups);
            } else {
                invisibleCategory.add(topCategory);
            }
        }

        // Hidden categories are removed together after the loop, so the indexes used while
        // iterating stay valid.
        topCategories.removeAll(invisibleCategory);

        return topCategories;
    }
}
