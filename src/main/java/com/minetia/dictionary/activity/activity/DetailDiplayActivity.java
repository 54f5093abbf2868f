/*
 * Lets the user choose, for three word-detail categories picked from a tab strip, which entries
 * are shown and which are hidden, by dragging rows between two sections of a RecyclerView. Each
 * category keeps a show list and a hide list, grouped into the shows and hides arrays and indexed
 * by currentIndex, which the tab listener updates. The adapter reads section 0 from the current
 * show list and section 1 from the current hide list, and the ItemTouchHelper's onMove changes
 * those same lists. Every list starts with a placeholder entry, which is stripped before the lists
 * are saved through DetailDisplayInfoHelper and put back at index 0 in onRestart.
 */
package com.minetia.dictionary.activity.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvedex.commonadapter.BaseItemAdapter;
import com.jalvedex.commonadapter.BaseSectionItemAdapter;
import com.minetia.dictionary.activity.adapter.DetailDisplayAdapter;
import com.minetia.dictionary.activity.helper.DetailDisplayInfoHelper;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.dictionary.view.BaseViewPagerIndicator;
import com.minetia.dictionary.view.TextIndicator;
import com.minetia.wcc.dictionary.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * @Description 单词详情显示与隐藏管理页面
 */
public class DetailDiplayActivity extends BaseActivity {

    public static final int DetailDisplayAty_RqstCode = 787;
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    @BindView(R.id.tabContent)
    TextIndicator tabContent;

    /**
     * Index into shows, hides and both title lists; it follows the selected tab, so 0 is
     * definition, 1 writing and 2 more.
     */
    private int currentIndex = 0;//当前选中项
    /**
     * Set by every accepted move; onBackPressed uses it to choose the result code and whether to
     * save first.
     */
    private boolean isChanged = false; //是否有修改

    /**
     * <定义></>
     */
    private final SafeArrayList<String> definitionShow = new SafeArrayList<>();
    private final SafeArrayList<String> definitionHide = new SafeArrayList<>();
    /**
     * <书写></>
     */
    private final SafeArrayList<String> writtingShow = new SafeArrayList<>();
    private final SafeArrayList<String> writtingHide = new SafeArrayList<>();
    /**
     * <更多></>
     */
    private final SafeArrayList<String> moreShow = new SafeArrayList<>();
    private final SafeArrayList<String> moreHide = new SafeArrayList<>();

    /**
     * Same order as the tab titles in onCreate, so shows[currentIndex] and hides[currentIndex] are
     * the pair for the selected tab.
     */
    private SafeArrayList[] shows = new SafeArrayList[]{definitionShow, writtingShow, moreShow};
    private SafeArrayList[] hides = new SafeArrayList[]{definitionHide, writtingHide, moreHide};

    /**
     * Section header texts per category, looked up with currentIndex in bindDataToSectionView.
     */
    private final List<String> mSectionTitleShow = Arrays.asList(
            localStr("app_txt_displaydefinition"),
            localStr("app_txt_displaywriting"),
            localStr("app_txt_displaymore")
    );


    /**
     * Header texts for section 1, the hidden section.
     */
    private final List<String> mSectionTitleHide = Arrays.asList(
            localStr("app_txt_hidedefinition"),
            localStr("app_txt_hidewriting"),
            localStr("app_txt_hidemore")
    );

    /**
     * <显示提示></>
     */
    private final int DISPLAY_TIP = 12;
    /**
     * Cell type for a placeholder in a list that also holds real entries; it is bound with zero
     * height.
     */
    private final int DISPLAY_TIP_INVISIBLE = 13;
    /**
     * Sentinel kept in every list so a section has a row even when it has no real entries;
     * typeForCell finds it with equals.
     */
    private final String mTipPlaceHolder = "mTipPlaceHolder";


    /**
     * Assigned in the instance initializer below, which runs before onCreate.
     */
    private final BaseSectionItemAdapter<String> mAdapter;

    {

        // Added before DetailDisplayInfoHelper.fetch appends the real entries, so the placeholder
        // sits at index 0 of each list.
        definitionShow.add(mTipPlaceHolder);
        definitionHide.add(mTipPlaceHolder);
        writtingShow.add(mTipPlaceHolder);
        writtingHide.add(mTipPlaceHolder);
        moreShow.add(mTipPlaceHolder);
        moreHide.add(mTipPlaceHolder);

        // Built with a null data set; row counts and contents come from the overrides, which read
        // shows and hides directly.
        mAdapter = new DetailDisplayAdapter<String>(null) {

            @Override
            protected int numberOfRowInSection(int section) {
                // Section 0 is the shown list and section 1 the hidden list; the counts include
                // the placeholder.
                if (section == 0) {
                    return shows[currentIndex].size();
                } else if (section == 1) {
                    return hides[currentIndex].size();
                }
                return 0;
            }

            @Override
            protected void bindDataToSectionView(
                    RecyclerView.ViewHolder viewHolder, int section) {
                if (section == 0) {
                    ((TextView) viewHolder.itemView
                            .findViewById(R.id.tvSection))
                            .setText(mSectionTitleShow.get(currentIndex));
                } else if (section == 1) { // Hide
                    ((TextView) viewHolder.itemView
                            .findViewById(R.id.tvSection))
                            .setText(mSectionTitleHide.get(currentIndex));
                }
                // A row of -1 marks a header holder, so adjust leaves it unchanged.
                DetailDisplayViewHolder holder = (DetailDisplayViewHolder) viewHolder;
                holder.row = -1;
                holder.section = section;
            }

            @Override
            protected BaseItemAdapter.BaseViewHolder onCreateSectionViewHolder(ViewGroup parent) {
                return new DetailDisplayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false));
            }

            @Override
            protected BaseItemAdapter.BaseViewHolder onCreateCellViewHolder(ViewGroup parent,
                                                            int viewType) {
                // Type 1 is a real entry with a drag handle; both placeholder types use the
                // item_nothing layout.
                if (viewType == 1) {
                    return new DetailDisplayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_displaydetail, parent, false));
                }
                return new DetailDisplayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nothing, parent, false));
            }

            @Override
            protected int typeForCell(int section, int row) {
                int type;
                // Example: a show list of [placeholder] gives row 0 DISPLAY_TIP; a list of
                // [placeholder, "x"] gives row 0 DISPLAY_TIP_INVISIBLE and row 1 type 1.
                boolean show = section == 0 ? shows[currentIndex].get(row).equals(mTipPlaceHolder)
                        : hides[currentIndex].get(row).equals(mTipPlaceHolder);
                if (show) {
                    type = DISPLAY_TIP;
                } else {
                    type = 1;
                }

                if (type == DISPLAY_TIP) {
                    boolean show2 = section == 0 ?
                            shows[currentIndex].size() <= 1 :
                            hides[currentIndex].size() <= 1;
                    if (show2) {
                        return DISPLAY_TIP;
                    } else {
                        return DISPLAY_TIP_INVISIBLE;
                    }
                }
                return type;
            }

            @Override
            protected void bindDataToCellView(RecyclerView.ViewHolder viewHolder,
                                              IndexPath indexPath) {
                if (indexPath.viewType == DISPLAY_TIP) {
                    ((TextView) viewHolder.itemView
                            .findViewById(R.id.tvContent)).setText(indexPath.section == 0 ? localStr("app_txt_dragheretodisplay") : localStr("app_txt_dragheretohide"));
                    // Height is reset because a recycled holder may still carry the zero height
                    // from DISPLAY_TIP_INVISIBLE.
                    viewHolder.itemView.findViewById(R.id.tvContent).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (indexPath.viewType == DISPLAY_TIP_INVISIBLE) {
                    ((TextView) viewHolder.itemView
                            .findViewById(R.id.tvContent)).setText("");
                    // Collapses the placeholder while it stays an adapter item, so a list with
                    // entries shows no hint row.
                    viewHolder.itemView.findViewById(R.id.tvContent).getLayoutParams().height = 0;
                } else {
                    // The stored string is a resource key shown through localStr; value keeps the
                    // raw key so adjust can find the entry again after moves.
                    if (indexPath.section == 0) {
                        ((TextView) viewHolder.itemView
                                .findViewById(R.id.tvContent)).setText(localStr((String) shows[currentIndex].get(indexPath.row)));
                        ((DetailDisplayViewHolder) viewHolder).value = (String) shows[currentIndex].get(indexPath.row);
                    } else if (indexPath.section == 1) {
                        ((TextView) viewHolder.itemView
                                .findViewById(R.id.tvContent)).setText(localStr((String) hides[currentIndex].get(indexPath.row)));
                        ((DetailDisplayViewHolder) viewHolder).value = (String) hides[currentIndex].get(indexPath.row);
                    }
                    final DetailDisplayViewHolder holder = (DetailDisplayViewHolder) viewHolder;
                    holder.row = indexPath.row;
                    holder.section = indexPath.section;
                    // Long-press drag is disabled, so dragging starts only here, on ACTION_DOWN on
                    // the handle, with a 70 ms vibration; returning false leaves the event
                    // unconsumed.
                    viewHolder.itemView.findViewById(R.id.ivDrag)
                            .setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v,
                                                       MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        helper.startDrag(holder);
                                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                        vibrator.vibrate(70);
                                    }
                                    return false;
                                }
                            });
                }
            }

            @Override
            protected List<Integer> cellTypes() {
                // Every type typeForCell can return: real entry, visible placeholder and collapsed
                // placeholder.
                return Arrays.asList(1, DISPLAY_TIP, DISPLAY_TIP_INVISIBLE);
            }

            @Override
            protected int numberOfSection() {
                return 2;
            }
        };
    }


    /**
     * Moves shift entries, so row and section stored on a holder can go stale; this recomputes
     * them from the holder's value and its current position in shows or hides. Headers (row -1)
     * are skipped, and a value found in neither list leaves the holder unchanged.
     */
    private void adjust(DetailDisplayViewHolder holder) {
        if (holder.row != -1) {
            String value = holder.value;
            if (shows[currentIndex].contains(value)) {
                holder.section = 0;
                holder.row = shows[currentIndex].indexOf(value);
            } else if (hides[currentIndex].contains(value)) {
                holder.section = 1;
                holder.row = hides[currentIndex].indexOf(value);
            }
        }
    }


    /**
     * Vertical drag only, no swipe; onMove keeps the lists in step with what is drawn.
     */
    private final ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            DetailDisplayViewHolder fromHolder = (DetailDisplayViewHolder) viewHolder;
            DetailDisplayViewHolder toHolder = (DetailDisplayViewHolder) target;
            adjust(fromHolder);
            adjust(toHolder);
            // The view types differ and the target is in the hidden section: the entry moves to
            // the opposite list. From shows it goes to index 0 of hides; from hides it is appended
            // to the end of shows.
            if (viewHolder.getItemViewType() != target.getItemViewType() && toHolder.section == 1) {
                isChanged = true;
                SafeArrayList<String> fromList = fromHolder.section == 0 ? shows[currentIndex] : hides[currentIndex];
                // Always the opposite list of fromList, whatever the target holder's section.
                SafeArrayList<String> toList = fromHolder.section == 1 ? shows[currentIndex] : hides[currentIndex];
                String value = fromList.remove(fromHolder.row);
                toList.add(fromHolder.section == 1 ? toList.size() : 0, value);
                // Example: dragging a shown entry at row 2 gives section 1 and row 0, its new
                // index in the hide list.
                fromHolder.section = fromHolder.section == 0 ? toHolder.section : 0;
                fromHolder.row = toList.indexOf(value);
                // Clears any cached data set so the adapter reads the changed lists again before
                // the move is animated.
                mAdapter.setDataSet(null);
                mAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            } else if (viewHolder.getItemViewType() == target
                    .getItemViewType()) {
                isChanged = true;
                // Same view type: the two entries swap places in the dragging holder's list, and
                // the holders swap their stored rows to match.
                Collections.swap(fromHolder.section == 0 ? shows[currentIndex] : hides[currentIndex], fromHolder.row, toHolder.row);
                int t = fromHolder.row;
                fromHolder.row = toHolder.row;
                toHolder.row = t;
                mAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }
            // Any other pair of holders is refused, so the item is not moved.
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,
                                      int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // Highlights the dragged row; clearView resets it to transparent when the drag
                // ends.
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Dragging starts only from the drag handle's touch listener in bindDataToCellView.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detaildisplay);
        ButterKnife.bind(this);

        // Tab order must match the order of shows, hides and the title lists.
        tabContent.setDataSource(Arrays.asList(
                localStr("worddetails_txt_definition"),
                localStr("worddetails_txt_writing"),
                localStr("common_txt_more")
        ));

        tabContent.setOnPageChangeListener(new BaseViewPagerIndicator.PageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Switching tabs points the adapter at another pair of lists; the full refresh
                // rebuilds both sections.
                currentIndex = pos;
                mAdapter.setDataSet(null);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The fetched entries are appended after the placeholder already at index 0 of each list.
        DetailDisplayInfoHelper.fetch(new DetailDisplayInfoHelper.DetailDisplayDataFetcher() {
            @Override
            public void definition(List<String> initialShowData, List<String> initialHideData) {
                definitionShow.addAll(initialShowData);
                definitionHide.addAll(initialHideData);
            }

            @Override
            public void writting(List<String> initialShowData, List<String> initialHideData) {
                writtingShow.addAll(initialShowData);
                writtingHide.addAll(initialHideData);
            }

            @Override
            public void more(List<String> initialShowData, List<String> initialHideData) {
                moreShow.addAll(initialShowData);
                moreHide.addAll(initialHideData);
            }
        });

        // The helper is attached before the adapter is set; notifySectionItemsChanged then builds
        // the sections from the filled lists.
        helper.attachToRecyclerView(rvContent);
        rvContent.setAdapter(mAdapter);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.notifySectionItemsChanged();
    }

    /**
     * Removes each placeholder so only real entries reach the saver, then passes each show and
     * hide pair to DetailDisplayInfoHelper.save(). The lists have no placeholder afterwards until
     * onRestart puts it back.
     */
    private void saveDisplayState() {
        DetailDisplayInfoHelper.DetailDisplayDataFetcher saver = DetailDisplayInfoHelper.save();
        definitionShow.remove(mTipPlaceHolder);
        definitionHide.remove(mTipPlaceHolder);
        writtingShow.remove(mTipPlaceHolder);
        writtingHide.remove(mTipPlaceHolder);
        moreShow.remove(mTipPlaceHolder);
        moreHide.remove(mTipPlaceHolder);
        saver.definition(definitionShow, definitionHide);
        saver.writting(writtingShow, writtingHide);
        saver.more(moreShow, moreHide);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves every time the activity stops, whether or not isChanged is set.
        saveDisplayState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stripped the placeholders, so each list gets its placeholder back at index 0.
        definitionShow.add(0, mTipPlaceHolder);
        definitionHide.add(0, mTipPlaceHolder);
        writtingShow.add(0, mTipPlaceHolder);
        writtingHide.add(0, mTipPlaceHolder);
        moreShow.add(0, mTipPlaceHolder);
        moreHide.add(0, mTipPlaceHolder);
        // Refreshes the adapter so the restored placeholder rows are drawn again.
        mAdapter.setDataSet(null);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // When something moved, the lists are saved right away and RESULT_OK is returned;
        // otherwise RESULT_CANCELED.
        if (isChanged) {
            saveDisplayState();
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    /**
     * row is -1 for a section header and otherwise the index in its list; section is 0 for shown
     * and 1 for hidden; value is the raw key, which adjust uses to recompute both.
     */
    private class DetailDisplayViewHolder extends BaseItemAdapter.BaseViewHolder {
        private int row;
        private int section;
        private String value;

        public DetailDisplayViewHolder(View itemView) {
            super(itemView);
        }
    }

}
