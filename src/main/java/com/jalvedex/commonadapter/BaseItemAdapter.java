/*
 * Maps a flat data list onto RecyclerView rows that hold one, two or three items each, with an
 * optional header view fixed at position 0. The current mode value is both the view type of data
 * rows and the number of items per row, so computeRows, getItemCount, getItemViewType and
 * getFitStartPosition all derive from it. Switching modes or calling loadItemsAndNotify redraws
 * everything. loadItemsAndNotifyExceptHeader runs DiffUtil with a callback that matches only the
 * header, so the header holder is kept and every data row is replaced.
 */
package com.jalvedex.commonadapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minetia.core.util.BaseUtils;

import java.util.List;

/**
 * 具有多种显示模式的适配器 Adapter
 * @param <DataSourceClz> 数据源类型
 *     根据实现的接口, 这个基类提供了以下功能:
 *         1. 使用指定列数显示列表.
 *         2. 显示一个顶栏, 显示 HeaderView. HeaderView 位于所有项第一项.
 *         3. 使用 DiffUtil 刷新列表(头部除外).
 */
public abstract class BaseItemAdapter<DataSourceClz> extends CommonRecyclerViewAdapter<DataSourceClz, BaseItemAdapter.BaseViewHolder>
        implements IDisplayItemAdapter<DataSourceClz> {


    //显示模式常量定义
    public static final int DISPLAY_ONE = 1;        //每行显示1项
    public static final int DISPLAY_FOUR = 2;       //每行显示2项
    public static final int DISPLAY_NINE = 3;       //每行显示3项
    public static final int DISPLAY_HEADER = 4;     //在顶上显示HeaderView

    /**
     * Holds 1, 2 or 3 from the constants above, read both as the view type of data rows and as the
     * divisor in computeRows.
     */
    protected int DISPLAY = DISPLAY_ONE;
    /**
     * Pending list for diffCallback; it must be assigned before calculateDiff runs, because
     * getNewListSize reads it.
     */
    protected List<DataSourceClz> newDatas;

    /**
     * Its hashCode gives the header a fixed id that is the same on every call.
     */
    private final String ID_DISPLAY_HEADER = "ID_DISPLAY_HEADER";
    protected View mHeaderView;

    public BaseItemAdapter(final View headerView) {
        super(null);
        this.setHeaderView(headerView);
    }


    @Override
    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        //禁用过渡动画
        getRecyclerView().setItemAnimator(null);
    }


    /**
     * 设置数据集合,然后更新所有item
     */
    @Override
    public void loadItemsAndNotify(final List<DataSourceClz> datas) {
        setDataSet(datas);
        notifyDataSetChanged();
    }


    /**
     * 计算差异并刷新列表(头部除外)
     */
    @Override
    public void loadItemsAndNotifyExceptHeader(List<DataSourceClz> newDatas) {
        this.newDatas = newDatas;

        // DiffUtil可以计算出两个列表的差集生成方案然后传递给RecyclerView
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        // Order matters: calculateDiff reads the old size from mDataSet, so the new set is stored
        // only after the diff, and before dispatchUpdatesTo notifies the adapter against it.
        setDataSet(newDatas);
        diffResult.dispatchUpdatesTo(this);   //可以调用RecyclerView.notifyItemMoved/notifyItemInserted等等
    }



    /**
     * Both sizes count rows plus the header. Only the header pair at index 0 counts as the same
     * item, so every data row is reported as removed and reinserted.
     */
    private DiffUtil.Callback diffCallback = new DiffUtil.Callback() { //callback用于判断前后两个List中的数据是否相同
        @Override
        public int getOldListSize() {
            return computeRows(mDataSet.size()) + (mHeaderView != null ? 1 : 0);
        }

        @Override
        public int getNewListSize() {
            return computeRows(newDatas.size()) + (mHeaderView != null ? 1 : 0);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return mHeaderView != null && oldItemPosition == 0
                    && newItemPosition == 0;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return mHeaderView != null && oldItemPosition == 0
                    && newItemPosition == 0;
        }
    };


    @Override
    public void displayOne() {
        setDISPLAY(DISPLAY_ONE);
        // Notifies only once attached; before that, the new mode is simply used at the first
        // layout.
        if (getRecyclerView() != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void displayFour() {
        setDISPLAY(DISPLAY_FOUR);
        if (getRecyclerView() != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void displayNine() {
        setDISPLAY(DISPLAY_NINE);
        if (getRecyclerView() != null) {
            notifyDataSetChanged();
        }
    }

    protected void setDISPLAY(int display) {
        DISPLAY = display;
    }



    /**
     * Ceiling division: 7 items with DISPLAY 3 give 7 / 3 = 2, plus 1 for the remainder, so 3
     * rows; 0 items give 0 rows.
     */
    protected int computeRows(int count) {
        return count / DISPLAY + (count % DISPLAY == 0 ? 0 : 1);
    }

    @Override
    public int getItemCount() {
        return computeRows(mDataSet.size()) + (mHeaderView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mHeaderView != null) {
            return DISPLAY_HEADER;
        }
        return DISPLAY;
    }

    @Override
    protected DataSourceClz getItem(int position) {
        // Returns null instead of indexing when BaseUtils reports the set as null or empty, or
        // when the position is past its end.
        if(BaseUtils.isNullOrEmpty(mDataSet) || position >= mDataSet.size() ) return null;
        return super.getItem(position);
    }

    @Override
    protected void setupItemViewClickListener(BaseViewHolder holder, DataSourceClz item, int position) {

    }


    @Override
    public long getItemId(int position) {
        if (position == 0 && mHeaderView != null) {
            return ID_DISPLAY_HEADER.hashCode();
        } else {
            return super.getItemId(position);
        }
    }

    protected int getFitStartPosition(final int position) {
        int fitPosition = mHeaderView != null ? position - 1 : position;
        // Turns a row position into the index of the row's first data item, since the row view
        // type equals the number of items per row: with a header and DISPLAY 3, position 3 is row
        // 2, giving 3 * 2 = 6.
        return getItemViewType(position) * fitPosition;
    }


    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void setText(int id, String text) {
            // Looks the view up on every call and casts it, so id must name a TextView inside this
            // item.
            TextView textView = (TextView) itemView.findViewById(id);
            textView.setText(text);
        }
    }
}
