package com.jalvedex.commonadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of one CommonAdapter row. It inflates the row and keeps itself as the row's tag, which is
 * how CommonAdapter finds it again for a recycled view.
 * @param <DataSourceClz> 数据源类型
 */
public abstract class CommonViewHolder<DataSourceClz> {

    protected final Context mContext;
    protected final View mConvertView;
    protected int mPosition;

    protected CommonViewHolder(Context context, ViewGroup parent, int itemLayoutId) {
        this.mContext = context;
        this.mConvertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        mConvertView.setTag(this);
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public View getConvertView() {
        return mConvertView;
    }

    //由CommonAdapter在其fill返回false时调用, 用item填充本行
    public abstract void fill(DataSourceClz item, int position);
}
