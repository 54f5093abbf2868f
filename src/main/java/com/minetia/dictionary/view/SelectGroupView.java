/*
 * Shows a two-level picker in a popup: a list of chapters ending in a create row, and, after a
 * chapter is tapped, its lessons with a back row first and a create row last. Both rows are the
 * shared sentinel beans create and back, told apart from real items by their negative ids.
 * create.cardType records which level is on screen; it picks which create callback a tap fires and
 * whether addChapter or addLesson may edit the lists. setData fills the lists, and taps on real
 * lessons and create rows go to SelectListener.
 */
package com.minetia.dictionary.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvedex.commonadapter.BaseItemAdapter;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.model.FlashCardBean;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选取组件
 */
public class SelectGroupView extends FrameLayout {
    @BindView(R.id.tvPvTitle)
    TextView tvPvTitle;
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    @BindView(R.id.pvContent)
    DicPopupView pvContent;
    /**
     * Chapters in display order, followed by the create sentinel once setData has run.
     */
    private final SafeArrayList<FlashCardBean> mChapters = new SafeArrayList<>();
    /**
     * Lesson list per chapter, keyed by the chapter bean itself, so lookups rely on
     * FlashCardBean's equals and hashCode.
     */
    private final HashMap<FlashCardBean, ArrayList<FlashCardBean>> mChapter_lessons = new HashMap<>();
    private final BaseItemAdapter<FlashCardBean> adapter;
    private final FlashCardBean create = new FlashCardBean();
    private final FlashCardBean back = new FlashCardBean();
    /**
     * The adapter's binding and click code test these ids to tell sentinel rows from data rows.
     */
    private final int ID_CREATE = -456;
    private final int ID_BACK =-457;
    private SelectListener listener;//选取监听
    private FlashCardBean mCurrentChapter;
    /**
     * syncId of the lesson that is shown greyed out and cannot be picked.
     */
    private String mTagLessonSyncID;


    public SelectGroupView(Context context) {
        this(context, null);
    }

    public SelectGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectGroupView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        create.id = ID_CREATE;
        back.id = ID_BACK;

        adapter = new BaseItemAdapter<FlashCardBean>(null) {
            @Override
            protected void bindDataToItemView(BaseViewHolder vh, final FlashCardBean item, int postion) {
                // Each bound row is reset to a 32dp height, a hidden word count and the enabled
                // state, because recycled views keep the state of the row they last showed, such
                // as a disabled lesson.
                vh.itemView.findViewById(R.id.tvName).getLayoutParams().height = (int) BaseUtils.dp2px(32);
                vh.itemView.findViewById(R.id.tvWords).setVisibility(INVISIBLE);
                vh.itemView.setEnabled(true);
                if (item.id == ID_CREATE) {
                    ((TextView) vh.itemView.findViewById(R.id.tvName)).setTextColor(getContext().getResources().getColor(R.color.red_229_89_90));
                    if (item.cardType == FlashCardBean.CardType.USER_GROUP)
                        ((TextView) vh.itemView.findViewById(R.id.tvName)).setText(getContext().getText(R.string.common_btn_plus) + getContext().getString(R.string.app_button_crneli));
                    else if (item.cardType == FlashCardBean.CardType.USER_CARD)
                        ((TextView) vh.itemView.findViewById(R.id.tvName)).setText(getContext().getText(R.string.common_btn_plus) + getContext().getString(R.string.study_btn_createsublist));
                } else if (item.id == ID_BACK) {
                    ((TextView) vh.itemView.findViewById(R.id.tvName)).setText(R.string.back);
                    ((TextView) vh.itemView.findViewById(R.id.tvName)).setTextColor(getContext().getResources().getColor(R.color.red_229_89_90));
                } else {
                    ((TextView) vh.itemView.findViewById(R.id.tvName)).setTextColor(getContext().getResources().getColor(R.color.black_52_52_52));
                    ((TextView) vh.itemView.findViewById(R.id.tvName)).setText(item.title);
                    // The lesson whose syncId matches mTagLessonSyncID is disabled and greyed, so
                    // a tap on it does not reach the click listener.
                    if (item.cardType == FlashCardBean.CardType.USER_CARD && item.syncId.equals(mTagLessonSyncID)){
                        vh.itemView.setEnabled(false);
                        ((TextView) vh.itemView.findViewById(R.id.tvName)).setTextColor(getContext().getResources().getColor(R.color.gray_d9d9d9));
                    }
                }
                vh.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.id == ID_CREATE) {
                            if (item.cardType == FlashCardBean.CardType.USER_GROUP) {
                                if (getListener() != null)
                                    getListener().onSelectCreateChapter();
                            }else if (item.cardType == FlashCardBean.CardType.USER_CARD) {
                                if (getListener() != null)
                                    getListener().onSelectCreateLesson();
                            }
                        } else if (item.id == ID_BACK) {
                            // Back returns to the chapter level. cardType is switched first, so
                            // the create row rebound by the reload shows the chapter caption.
                            create.cardType = FlashCardBean.CardType.USER_GROUP;
                            adapter.loadItemsAndNotify(mChapters);
                        } else if (item.cardType == FlashCardBean.CardType.USER_GROUP) {
                            // Opening a chapter switches the create row to lesson mode and shows a
                            // copy of that chapter's lesson list.
                            create.cardType = FlashCardBean.CardType.USER_CARD;
                            mCurrentChapter = item;
                            SafeArrayList<FlashCardBean> lessons = new SafeArrayList<>(mChapter_lessons.get(mCurrentChapter));
                            adapter.loadItemsAndNotify(lessons);
                        } else {
                            if (getListener() != null)
                                getListener().onSelectItem(item);
                        }
                    }
                });
            }

            @Override
            public BaseItemAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseItemAdapter.BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flashcard, parent, false));
            }
        };
        // init runs last because it binds the views and attaches the adapter built above.
        init();

    }

    /**
     * Replaces the chapters and the chapter-to-lessons map. putAll keeps the caller's own lesson
     * lists, so the loop below adds back at the front and create at the end of those same lists.
     * With a null or empty chapter list the adapter is left as it was.
     */
    public void setData(String lessonID, ArrayList<FlashCardBean> chapters, HashMap<FlashCardBean, ArrayList<FlashCardBean>> chapter_lessons) {
        mTagLessonSyncID = lessonID;
        mChapters.clear();
        mChapters.addAll(chapters);
        mChapters.add(create);
        mChapter_lessons.clear();
        mChapter_lessons.putAll(chapter_lessons);
        for (FlashCardBean chapter : chapter_lessons.keySet()) {
            chapter_lessons.get(chapter).add(create);
            chapter_lessons.get(chapter).add(0, back);
        }

        if (!BaseUtils.isNullOrEmpty(chapters)) {
            create.cardType = FlashCardBean.CardType.USER_GROUP;
            adapter.loadItemsAndNotify(mChapters);
        }
    }

    public void addLesson(FlashCardBean lesson) {
        // Works only while a chapter's lessons are showing. The new lesson goes just before the
        // create row, so [back, L1, create] becomes [back, L1, new, create], and the adapter is
        // reloaded from the map's list.
        if (mCurrentChapter != null && create.cardType == FlashCardBean.CardType.USER_CARD) {
            ArrayList<FlashCardBean> lessons = mChapter_lessons.get(mCurrentChapter);
            lessons.add(lessons.indexOf(create), lesson);
            adapter.loadItemsAndNotify(mChapter_lessons.get(mCurrentChapter));
        }
    }

    public void addChapter(FlashCardBean chapter) {
        // Works only at the chapter level. The chapter is inserted before the create row and gets
        // a lesson list holding just back and create, so opening it shows both sentinel rows.
        if (create.cardType == FlashCardBean.CardType.USER_GROUP) {
            mChapters.add(mChapters.indexOf(create), chapter);
            ArrayList<FlashCardBean> lessons = new ArrayList<>();
            lessons.add(back);
            lessons.add(create);
            mChapter_lessons.put(chapter, lessons);
            adapter.loadItemsAndNotify(mChapters);
        }
    }

    public void setTitle(String title) {
        tvPvTitle.setText(title);
    }

    public String getTitle() {
        return tvPvTitle.getText().toString();
    }

    /**
     * The popup view handles visibility; show and hide only forward to it.
     */
    public void show() {
        pvContent.show();
    }

    public void hide() {
        pvContent.dismiss();
    }

    private void init() {
        // ButterKnife fills the @BindView fields from the inflated layout, so tvPvTitle, rvContent
        // and pvContent are null until this runs.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.v_selelctgroup, this, false));
        ButterKnife.bind(this, this);
        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContent.setAdapter(adapter);
    }

    public SelectListener getListener() {
        return listener;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public FlashCardBean getCurrentChapter(){
        return mCurrentChapter;
    }

    public interface SelectListener {
        void onSelectItem(FlashCardBean item);

        void onSelectCreateLesson();

        void onSelectCreateChapter();
    }
}
