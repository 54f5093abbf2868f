package com.jalvedex.commonadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类: 持有数据集合和所依附的 RecyclerView, 绑定时把 position 对应的数据
 * 交给子类填充, 再设置行的点击监听.
 * @param <DataSourceClz> 数据源类型
 * @param <ViewHolderClz> ViewHolder 类型
 */
public abstract class CommonRecyclerViewAdapter<DataSourceClz, ViewHolderClz extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<ViewHolderClz> {

    /**
     * Never null: a null list given to the constructor or to setDataSet is kept as an empty list,
     * since adapters are set on their RecyclerView before the data arrives.
     */
    protected List<DataSourceClz> mDataSet;
    private RecyclerView mRecyclerView;
    private OnItemClickListener<DataSourceClz> mOnItemClickListener;

    public CommonRecyclerViewAdapter(List<DataSourceClz> dataSet) {
        // Assigned directly: subclasses override setDataSet and are not constructed yet here.
        this.mDataSet = dataSet != null ? dataSet : new ArrayList<DataSourceClz>();
    }

    /**
     * Keeps the given list itself, not a copy. This does not notify.
     */
    public void setDataSet(List<DataSourceClz> dataSet) {
        this.mDataSet = dataSet != null ? dataSet : new ArrayList<DataSourceClz>();
    }

    /**
     * The RecyclerView this adapter is attached to, or null while it is not attached.
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener<DataSourceClz> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    protected DataSourceClz getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderClz holder, int position) {
        DataSourceClz item = getItem(position);
        bindDataToItemView(holder, item, position);
        setupItemViewClickListener(holder, item, position);
    }

    protected abstract void bindDataToItemView(ViewHolderClz holder, DataSourceClz item, int position);

    /**
     * 点击整行时把数据和 position 交给 OnItemClickListener.
     */
    protected void setupItemViewClickListener(final ViewHolderClz holder, final DataSourceClz item, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onClick(item, currentPosition);
                }
            }
        });
    }

    public interface OnItemClickListener<DataSourceClz> {
        void onClick(DataSourceClz item, int position);
    }
}
