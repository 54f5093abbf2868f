/*
 * Reports whether a RecyclerView is at its top or bottom by asking its layout manager for visible
 * positions. It also notifies an optional listener as the last visible position grows during
 * scrolling. canPullDown and canPullUp store the positions they read in public fields, and
 * getFirstVisiblePosition and getLastVisiblePosition return those fields. These getters therefore
 * show the state of the latest check, not the live layout.
 */
package com.jalvedex.PullToRefreshNew;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerViewPullableWrapper extends PullableWrapper<RecyclerView> {

    /**
     * Both start at -1 and change only when canPullDown or canPullUp runs, and canPullDown updates
     * only the first.
     */
    public int mFirstVisiblePosition = -1;
    public int mLastVisiblePosition = -1;
    /**
     * Last position already reported to the listener, so repeated scroll callbacks at the same
     * position send nothing.
     */
    private int mTempLastVisiblePosition= -1;
    private OnScrollUpListener mOnScrollUpListener;

    protected RecyclerViewPullableWrapper(RecyclerView view) {
        super(view);

        //加一个滚动监听
        getView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            
            /**
             * 最后可见项变化时通知上滑，防止滑动过程中多次通知.
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if(mOnScrollUpListener!=null) {
                    int lastVisiblePosition = getLastVisibleItemPosition();
                    // Notifies only when the last visible position rises or position 0 is first
                    // visible. With 5 recorded, reaching 9 reports 9, while scrolling back to 7
                    // with first visible 2 reports nothing and keeps 9. At the top a smaller
                    // position is recorded, so later growth is reported again.
                    if(lastVisiblePosition==mTempLastVisiblePosition){
                        return;
                    }
                    //新的 lastVisibleItem 比原来的大，或已回到顶部
                    if (mTempLastVisiblePosition < lastVisiblePosition
                            || getFirstVisibleItemPosition() == 0) {
                        mTempLastVisiblePosition = getLastVisibleItemPosition();
                        mOnScrollUpListener.onScrollUp(mTempLastVisiblePosition);
                    }
                }
                
            }
        });
    }

    /**
     * 判断是否滚到顶部
     */
    @Override
    public boolean canPullDown() {
        RecyclerView.LayoutManager manager = getView().getLayoutManager();
        // Without a layout manager or adapter there is no position data, so pulling down is
        // refused rather than allowed.
        if(manager==null){
            return false;
        }
        mFirstVisiblePosition = getFirstVisibleItemPosition();
        View firstView = manager.findViewByPosition(mFirstVisiblePosition);
        if(getView().getAdapter() == null)
        	return false;
        int count = getView().getAdapter().getItemCount();
        // 顶部如果有个divider，需减去第一个item的topMargin
        int topMagin = 0;
        if(firstView!=null
                &&firstView.getLayoutParams() != null 
        		&& firstView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
        	topMagin = ((ViewGroup.MarginLayoutParams)firstView.getLayoutParams()).topMargin;
        }
        
    	if (count == 0) {
    		// 没有item的时候也可以下拉刷新

    		return true;
    	} else if (firstView != null && (firstView.getTop()-topMagin) == 0 && mFirstVisiblePosition == 0) {
    		// 滑到顶部了

    		return true;
    	}else 
    		return false;
    }

    /**
     * 判断是否滚到底部
     */
    @Override
    public boolean canPullUp() {
        RecyclerView.LayoutManager manager = getView().getLayoutManager();
        if(manager==null){
            return false;
        }
        mFirstVisiblePosition = getFirstVisibleItemPosition();
        mLastVisiblePosition = getLastVisibleItemPosition();
        if(getView().getAdapter() == null)
        	return false;
        int count = getView().getAdapter().getItemCount();
        if(count==0){
        	//没有item的时候也可以上拉加载
        	return true;
        }
        
        // The last visible position must be the adapter's final item, and that item's view must
        // end inside the measured height.
        if (mLastVisiblePosition == (count - 1)) {
            // 滑到底部了
            if (manager.findViewByPosition(mLastVisiblePosition).getBottom() <= getView().getMeasuredHeight())
                return true;
        }

        return false;
    }
    
    public int getFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getView().getLayoutManager();
        int visibleItem = 0;
        // GridLayoutManager is a LinearLayoutManager, so both branches call the same lookup. An
        // unknown manager yields 0, and StaggeredGridLayoutManager reports the entry for span 0 of
        // its per-span array.
        if (layoutManager instanceof GridLayoutManager) {
            visibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            visibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            visibleItem = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(into)[0];
        }
        return  visibleItem;
    }

    public int getLastVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getView().getLayoutManager();
        int visibleItem = 0;
        if (layoutManager instanceof GridLayoutManager) {
            visibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            visibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }else if (layoutManager instanceof StaggeredGridLayoutManager) {
            final int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            visibleItem = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into)[0];
        }
        return  visibleItem;
    }

    public int getFirstVisiblePosition() {
        return mFirstVisiblePosition;
    }

    public int getLastVisiblePosition() {
        return mLastVisiblePosition;
    }

    /**
     * A null listener turns notification off, since onScrolled checks it before doing anything.
     */
    public void setOnScrollUpListener(OnScrollUpListener onScrollUpListener) {
        mOnScrollUpListener = onScrollUpListener;
    }

    /**
     * 上滑通知
     */
    public interface OnScrollUpListener {
        void onScrollUp(int last);
    }
}
