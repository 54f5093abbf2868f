/*
 * Section-item adapter that passes its header view to BaseSectionItemAdapter, turns stable ids
 * off, and installs a fresh DefaultItemAnimator on every RecyclerView it is attached to.
 */
package com.minetia.dictionary.activity.adapter;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvedex.commonadapter.BaseSectionItemAdapter;

public abstract class DetailDisplayAdapter<DataSourceClz> extends BaseSectionItemAdapter<DataSourceClz> {

    protected DetailDisplayAdapter(View mHeader) {
        super(mHeader);
        setHasStableIds(false);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
