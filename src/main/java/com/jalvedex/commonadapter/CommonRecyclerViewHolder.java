package com.jalvedex.commonadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain holder for CommonRecyclerViewAdapter rows; the adapter reaches the row's views through
 * itemView.
 */
public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {

    public CommonRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
