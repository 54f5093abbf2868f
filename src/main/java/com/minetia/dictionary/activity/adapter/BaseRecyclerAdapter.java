/*
 * Wraps a list of items in a RecyclerView adapter that can place one optional header view before
 * the items and one optional footer view after them. The header shifts every adapter position by
 * one. getItemViewType and getItemCount count the header and footer through isHaveHeaderView and
 * isHaveFooterView. onCreateViewHolder gives the header and footer their fixed views, and
 * onBindViewHolder skips them and maps every other position back to a list index with
 * getRealPosition before calling the subclass's onBind. Subclasses supply the item holders and the
 * binding through onCreate and onBind.
 */
package com.minetia.dictionary.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 2;
    /**
     * Backing list for the item rows; header and footer are not stored in it.
     */
    private ArrayList<T> mDatas = new ArrayList<T>();
    private OnItemClickListener mListener;
    private View mHeaderView;
    private View mFooterView;

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        // With a header and 3 items the positions run 0 to 4, and 4 >= 3 + 1 makes only the last
        // one the footer.
        if (mFooterView != null && position >= mDatas.size() + isHaveHeaderView()) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mListener = l;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // The header is forced to full width and wrapped height, while setFooterView leaves the
        // footer's layout params as they are.
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns 0 or 1 rather than a boolean so the result can be added straight into counts and
     * position offsets.
     */
    public int isHaveHeaderView() {
        if (mHeaderView != null) {
            return 1;
        } else {
            return 0;
        }
    }

    public int isHaveFooterView() {
        if (mFooterView != null) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setFooterView(View mFooterView) {
        this.mFooterView = mFooterView;
    }

    /**
     * Appends rather than replaces, then redraws the whole list.
     */
    public void addDatas(List<T> data) {
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    public void removeDatas() {
        // Swaps in a new empty list instead of clearing the old one, so a list obtained earlier
        // from getDatas keeps its items; no notify call is made here.
        mDatas = new ArrayList<T>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type alone is not enough, because header and footer holders are only made while
        // their views are set.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new Holder(mFooterView);
        }
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }
        // Uses the holder's layout position, e.g. layout position 3 with a header gives list index
        // 2.
        int pos = getRealPosition(holder);
        onBind(holder, pos, mDatas.get(pos));
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }


    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder holder, int position, T t);

    @Override
    public int getItemCount() {
        // Items plus one for each of header and footer that is set, e.g. 5 items with both gives
        // 7.
        return mDatas.size() + isHaveHeaderView() + isHaveFooterView();
    }


    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }


    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }


}
