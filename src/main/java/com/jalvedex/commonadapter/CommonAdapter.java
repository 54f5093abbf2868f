/*
 * Backs a list view with a data list and a single item layout. A holder is created by reflection
 * for each new row view, and the holder stored as a recycled view's tag is reused. getView sets
 * the holder's position, lets the subclass's fill try first, and falls back to the holder's own
 * fill.
 */
package com.jalvedex.commonadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class CommonAdapter<DataSourceClz,ViewHolderClz extends CommonViewHolder> extends BaseAdapter{

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<DataSourceClz> mDatas;
    protected final int mItemLayoutId;
    protected Class<ViewHolderClz> mViewHolderClz;

    public CommonAdapter(Context context, List<DataSourceClz> datas, Class<ViewHolderClz> viewHolderClz, int itemLayoutId){
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
        this.mViewHolderClz = viewHolderClz;
    }

    public void setDataSource(final List<DataSourceClz> datas) {
        // Does not notify; call notifyDataSetChanged afterwards to redraw.
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        // Needs a non-null list.
        return mDatas.size();
    }

    @Override
    public DataSourceClz getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the index rather than the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderClz viewHolder = getViewHolder(convertView,parent);
        viewHolder.setPosition(position);
        // When fill returns false, the item is handed to the holder's fill together with its
        // position.
        if(!fill(viewHolder, getItem(position))){
            viewHolder.fill(getItem(position), position);
        }
        return viewHolder.getConvertView();
    }

    private ViewHolderClz getViewHolder(View convertView , ViewGroup parent){
        if(convertView == null){
            try {
                // The holder class must declare a constructor taking a Context, a ViewGroup and an
                // int layout id; setAccessible lets a non-public one be used.
                Constructor<ViewHolderClz> constructor =
                        mViewHolderClz.getDeclaredConstructor(new Class[]{Context.class, ViewGroup.class, int.class});
                constructor.setAccessible(true);
                return constructor.newInstance(mContext, parent, mItemLayoutId);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            // Every reflection failure is printed and then turned into this exception.
            throw new IllegalStateException("Cannot create view holder " + mViewHolderClz.getName());
        }else{
            // Relies on the row view's tag being a holder of this type.
            return (ViewHolderClz)convertView.getTag();
        }
    }

    //返回是否已自行填充, 返回false时交由ViewHolder填充
    public abstract boolean fill(ViewHolderClz holder, DataSourceClz item);


}
