/*
 * Lays out data as sections, each a title row followed by grid rows, and keeps the title of the
 * current section pinned at the top over the list. computeSectionInfo rebuilds a
 * position-to-IndexPath table whenever the header, mode or data changes, and the item count, view
 * types, ids and binding all read that table. Binding links each section to the holder that shows
 * its title. The scroll listener picks the linked holder for the first visible position, the
 * decoration draws it on top, and the touch listener replays taps inside it to that view. A custom
 * recycled view pool steers the pinned holder back to its own position and away from others, using
 * the position last passed to getItemId.
 */
package com.jalvedex.commonadapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 按照section和row做数据显示的adapter
 * 允许一个section中有多行显示
 * 使用特殊的recyclerViewPool来管理item的可见性
 * 对于使用者来说就是实现section/row数量以及创建和绑定view的抽象方法
 */

public abstract class BaseSectionItemAdapter<DataSourceClz> extends BaseItemAdapter<DataSourceClz> {


    protected BaseSectionItemAdapter(final View headerView) {
        super(headerView);
        // Stable ids make RecyclerView ask getItemId for a position before it looks in the pool,
        // which keeps nextPositionToShow current for RecyclerViewPoolForSection.
        this.setHasStableIds(true);
    }


    @Override
    public void setHeaderView(View headerView) {
        super.setHeaderView(headerView);
        // Adding or removing a header shifts every table entry by one, so the table is rebuilt
        // here.
        this.computeSectionInfo();
    }



    /**
     * Maps adapter position to IndexPath; the keys run from 0 to size - 1 without gaps, so the
     * map's size is the item count.
     */
    private final SparseArray<IndexPath> mIndexPaths = new SparseArray<IndexPath>();
    /**
     * Adapter position of each section's title row, indexed by section number.
     */
    private final ArrayList<Integer> mSectionIndexs = new ArrayList<Integer>();
    /**
     * Maps a section number to the holder last bound as that section's title; a holder appears
     * under at most one section.
     */
    private final SparseArray<BaseViewHolder> mSectionsLinks = new SparseArray<BaseViewHolder>();
    /**
     * Set by a field initializer, so it is still null while the superclass constructor calls the
     * overridden setHeaderView.
     */
    protected final Object isConsturcted = new Object();
    private BaseViewHolder mSectionStickyed;

    private final int[] offset = new int[2];
    /**
     * Tap area of the pinned title, taken from its measured size; it is empty when nothing is
     * pinned, so taps pass through.
     */
    private final Rect mRect = new Rect();
    private final int DISPLAY_SECTION = 5;
    private final SparseArray<Integer> mCellTypes = new SparseArray<Integer>();
    private final SparseArray<Integer> mSectionTypes = new SparseArray<>();
    /**
     * Adapter position of the pinned section's title row; -1 when the header is the first visible
     * item.
     */
    private int mSectionStickeyPosition;

    @Override
    protected void setDISPLAY(int display) {
        super.setDISPLAY(display);
        // Row counts depend on the mode and the data, so the table is rebuilt before any notify.
        computeSectionInfo();
    }

    @Override
    public void setDataSet(List<DataSourceClz> dataSet) {
        super.setDataSet(dataSet);
        computeSectionInfo();
    }

    /**
     * For changes made inside the data without supplying a new list: rebuild the table, then
     * redraw everything.
     */
    public void notifySectionItemsChanged(){
        computeSectionInfo();
        this.notifyDataSetChanged();
    }


    //PART5  Init
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.addItemDecoration(mSectionDecoration);
        recyclerView.addOnItemTouchListener(onItemTouchListener);
        // Drops holders kept from a previous attach before the pool is installed, so the
        // pinned-holder checks only see holders from this list.
        mPool.clear();
        recyclerView.setRecycledViewPool(mPool);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(onScrollListener);
        recyclerView.removeItemDecoration(mSectionDecoration);
        recyclerView.removeOnItemTouchListener(onItemTouchListener);
    }


    //PART6  Stickey
    private class SectionDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            if (mSectionStickyed != null) {
                c.save();
                // Drawn after the children at the top edge and shifted by the left padding to line
                // up with the rows, so it covers whatever row has scrolled beneath it.
                c.translate(getRecyclerView().getPaddingLeft(), 0);
                mSectionStickyed.itemView.draw(c);
                c.restore();
            }
        }
    }

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mSectionIndexs.isEmpty()) {
                return;
            }
            // The first visible position decides which title is pinned; for a cell,
            // IndexPath.section gives the section that owns it.
            int fisrtVisiblePosition = getFirstVisibleItemPosition();
            IndexPath indexPath = mIndexPaths.get(fisrtVisiblePosition);
            if (indexPath.viewType != DISPLAY_HEADER) {
                mSectionStickyed = mSectionsLinks.get(indexPath.section);
                mSectionStickeyPosition = mSectionIndexs.get(indexPath.section);
                // The section's title may not have been bound yet, which leaves nothing to draw
                // and an empty tap area.
                if (mSectionStickyed != null) {
                    mRect.set(0, 0, mSectionStickyed.itemView.getMeasuredWidth(), mSectionStickyed.itemView.getMeasuredHeight());
                } else {
                    mRect.set(0, 0, 0, 0);
                }
            } else {
                mSectionStickyed = null;
                mSectionStickeyPosition = -1;
                mRect.set(0, 0, 0, 0);
            }
        }
    };

    private int getFirstVisibleItemPosition() {
        int fisrtVisiblePosition = 0;
        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            fisrtVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            fisrtVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Staggered grids report one position per span, and the first span's position is used;
            // other layout managers yield 0.
            int[] fp = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            fisrtVisiblePosition = fp[0];
        }
        return fisrtVisiblePosition;
    }

    private final RecyclerView.SimpleOnItemTouchListener onItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // Intercepting only when the detector returns true takes taps on the pinned title away
            // from the rows drawn under it.
            return gestureDetector.onTouchEvent(e);
        }
    };

    //用于检测点击事件
    private final GestureDetector gestureDetector = new GestureDetector(null, new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mSectionStickyed != null && mRect.contains((int) e.getX(), (int) e.getY())) {//判断是否在粘头范围内
                long time = SystemClock.uptimeMillis();
                // The pinned view is not a child at that spot, so a synthetic down and up at the
                // tap point, 500 ms apart, let its own click handling run; both events are
                // recycled after use.
                MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, e.getX(), e.getY(), 0);
                MotionEvent up = MotionEvent.obtain(time + 500, time + 500, MotionEvent.ACTION_UP, e.getX(), e.getY(), 0);
                mSectionStickyed.itemView.dispatchTouchEvent(down);
                mSectionStickyed.itemView.dispatchTouchEvent(up);
                down.recycle();
                up.recycle();
                return true;
            }
            return false;
        }

    });

    /***
     * 根据section和row计算每个position对应的IndexPath, 并更新section和cell的类型表
     */
    private void computeSectionInfo() {
        if(isConsturcted == null) return;//父类构造过程中调用时字段尚未初始化
        mIndexPaths.clear();
        if (mHeaderView != null) {
            mIndexPaths.put(0, new IndexPath().setViewType(DISPLAY_HEADER));
        }
        mSectionIndexs.clear();
        int sectionCount = numberOfSection();
        int position = mHeaderView == null ? 0 : 1;
        if (sectionCount == 0) {
            mSectionStickyed = null;   // sectionCount为0时按单个无标题section处理
            // With no sections, the count from numberOfRowInSection(0) is still treated as an item
            // count and folded into grid rows, and no title rows are added.
            int rowCount = computeRows(numberOfRowInSection(0));
            for (int i = 0; i < rowCount; i++) {
                mIndexPaths.put(position, new IndexPath().setViewType(typeForCell(0, i)).setSection(0).setRow(i));
                position++;
            }
        } else {
            for (int section = 0; section < sectionCount; section++) {
                int rowCount = numberOfRowInSection(section);
                // Example with a header, DISPLAY 2 and sections of 5 and 2 items: position 0 is
                // the header, 1 is section 0's title, 2 to 4 are its three rows, 5 is section 1's
                // title and 6 is its one row, giving seven entries.
                mSectionIndexs.add(position);
                mIndexPaths.put(position, new IndexPath().setViewType(typeForSection(section)).setSection(section).setRow(-1));
                position++;
                int rows = computeRows(rowCount);
                for (int i = 0; i < rows; i++) {
                    mIndexPaths.put(position, new IndexPath().setViewType(typeForCell(section, i)).setSection(section).setRow(i));
                    position++;
                }
            }
        }

        // The type tables are refilled from the overridable lists on every rebuild, so a change in
        // a subclass's cellTypes takes effect on the next call.
        mCellTypes.clear();
        mSectionTypes.clear();
        List<Integer> ctypes = cellTypes();
        if (ctypes != null) {
            for (int type : ctypes) {
                mCellTypes.put(type, type);
            }
        }

        List<Integer> stypes = sectionTypes();
        if (stypes != null) {
            for (int type : stypes) {
                mSectionTypes.put(type, type);
            }
        }
    }



    /***
     * 记录最近一次获取id的position
     * 供RecyclerViewPoolForSection判断是否正在显示粘头位置
     */
    private int nextPositionToShow;

    @Override
    public long getItemId(int position) {
        nextPositionToShow = position;
        // Title positions are checked first; contains scans the list, one check per section.
        if (mSectionIndexs.contains(position)) {
            return idForSection(position);
        } else if (mIndexPaths.get(position).viewType != DISPLAY_HEADER) {
            return idForCell(mIndexPaths.get(position).section, mIndexPaths.get(position).row, position);
        } else {
            return super.getItemId(position);
        }
    }

    protected long idForCell(int section, int row, int position) {
        // Packs mode, section and row into one number: DISPLAY 3, section 2, row 4 gives 30000 + 4
        // + 2000 = 32004, so ids change when the mode changes.
        return DISPLAY * 10000 + row + section * 1000;
    }

    private long idForSection(int position) {
        // Section type 5 and section 2 give 50002.
        return mIndexPaths.get(position).viewType * 10000 + mIndexPaths.get(position).section;
    }
    //PART7  typeForCell

    protected int typeForCell(int section, int row) {
        // Any type returned here must also be listed by cellTypes, otherwise onCreateViewHolder
        // yields null and binding skips the row.
        return DISPLAY;
    }

    /**
     * config cell types
     */
    protected List<Integer> cellTypes() {
        return Arrays.asList(DISPLAY_ONE, DISPLAY_FOUR, DISPLAY_NINE);
    }


    private List<Integer> sectionTypes() {
        return Collections.singletonList(DISPLAY_SECTION);
    }

    protected BaseViewHolder getSectionViewHolder(int positon) {
        // Keyed by section number, as stored in bindDataToItemView.
        return mSectionsLinks.get(positon);
    }

    /***********
     * RecycledViewPool
     **********/
    class RecyclerViewPoolForSection extends RecyclerView.RecycledViewPool {
        private final ArrayList<BaseViewHolder> mCache = new ArrayList<BaseViewHolder>();

        @Override
        public RecyclerView.ViewHolder getRecycledView(final int viewType) {
            BaseViewHolder holder = (BaseViewHolder) super.getRecycledView(viewType);
            // Only title holders get special handling, and only while a title is pinned.
            if(mSectionTypes.indexOfKey(viewType) < 0 || mSectionStickyed == null){
                return holder;
            }
            if(holder == null){
                return holder;
            }
            // When fetching the pinned section's own title, the pinned holder is handed back so
            // the row and the overlay stay one view; any other holder goes back to the pool first.
            if (nextPositionToShow == mSectionStickeyPosition) {
                if (holder == mSectionStickyed) {
                    return holder;
                }
                putRecycledView(holder);
                return findStickey(viewType);
            } else {
                // For any other title position the pinned holder must not be rebound, so it is
                // swapped for the next holder.
                if (holder == mSectionStickyed) {
                    return findNotStickey(viewType);
                }
                return holder;
            }
        }

        @Override
        public void putRecycledView(final RecyclerView.ViewHolder scrap) {
            super.putRecycledView(scrap);
        }

        private BaseViewHolder findStickey(final int viewType) {
            BaseViewHolder holder = null;
            // Drains holders of this type until the pinned one turns up, then puts the others
            // back; returns null when it is absent, so RecyclerView creates a new holder.
            int count = getRecycledViewCount(viewType);
            for (int i = 0; i < count; i++) {
                BaseViewHolder candidate = (BaseViewHolder) super.getRecycledView(viewType);
                if (candidate == mSectionStickyed) {
                    holder = candidate;
                    break;
                } else {
                    mCache.add(candidate);

                }
            }
            for (BaseViewHolder vh : mCache) {
                putRecycledView(vh);
            }
            mCache.clear();
            return holder;
        }

        private BaseViewHolder findNotStickey(final int viewType) {
            // Taking the next holder before putting the pinned one back stops the pool, which
            // hands out its most recently stored holder, from returning the pinned one again; the
            // result may be null.
            BaseViewHolder holder = (BaseViewHolder) super.getRecycledView(viewType);
            putRecycledView(mSectionStickyed);
            return holder;
        }
    }

    private final RecyclerViewPoolForSection mPool = new RecyclerViewPoolForSection();
    private final SectionDecoration mSectionDecoration = new SectionDecoration();

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == DISPLAY_HEADER){
            // The same header view instance is wrapped every time this type is created.
            return new BaseViewHolder(mHeaderView);
        }

        if(mSectionTypes.indexOfKey(viewType) >= 0){
            return onCreateSectionViewHolder(parent);
        }else if(mCellTypes.indexOfKey(viewType) >= 0){
            return onCreateCellViewHolder(parent,viewType);
        }
        // Types registered in neither table, including the 0 from getItemViewType, produce no
        // holder.
        return null;
    }


    @Override
    public int getItemCount() {
        return mIndexPaths.size();
    }

    // 获取当前position的viewType, 找不到时返回0
    @Override
    public int getItemViewType(final int position) {
        try {
           // A position missing from the table gives a null IndexPath; the resulting exception is
           // caught and 0 is returned.
           return mIndexPaths.get(position).viewType;
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
    }


    /***********
     * Abstract
     *************/

    protected abstract BaseViewHolder onCreateCellViewHolder(ViewGroup parent, int type);

    protected abstract BaseViewHolder onCreateSectionViewHolder(ViewGroup parent);

    /**
     * IndexPath.row counts grid rows: with DISPLAY 3, row 1 is the section's second group of three
     * items.
     */
    protected abstract void bindDataToCellView(RecyclerView.ViewHolder holder, IndexPath indexPath);

    protected abstract void bindDataToSectionView(RecyclerView.ViewHolder holder, int section);

    protected abstract int numberOfSection();

    /**
     * Called with section 0 even when numberOfSection returns 0; the value counts items, which
     * computeRows folds into grid rows.
     */
    protected abstract int numberOfRowInSection(int section);

    @Override
    protected final void bindDataToItemView(BaseViewHolder holder, DataSourceClz item, int position) {
        if(mSectionTypes.indexOfKey(getItemViewType(position)) >= 0){
            // A recycled holder may still be linked to another section; indexOfValue compares by
            // reference, and removing the old link keeps each holder under one section.
            int linked = mSectionsLinks.indexOfValue(holder);
            if (linked >= 0) {
                mSectionsLinks.removeAt(linked);
            }
            mSectionsLinks.put(mIndexPaths.get(position).section,holder);
            bindDataToSectionView(holder,mIndexPaths.get(position).section);
        }else if(mCellTypes.indexOfKey(getItemViewType(position)) >= 0){
            // The item argument is ignored, and cells are located only through their IndexPath;
            // the header matches neither table and binds nothing.
            bindDataToCellView(holder,mIndexPaths.get(position));
        }
    }

    private int typeForSection(int section) {
        return DISPLAY_SECTION;
    }

    public class IndexPath {

        protected IndexPath(){

        }
        /**
         * row is -1 for a title entry; the header entry keeps section and row at 0.
         */
        public int row, section, viewType;

        IndexPath setRow(int row) {
            this.row = row;
            return this;
        }

        IndexPath setSection(int section) {
            this.section = section;
            return this;
        }

        IndexPath setViewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        @Override
        public String toString() {
            return "IndexPath{" + "row=" + row + ", section=" + section + ", viewType=" + viewType + '}';
        }
    }
}
