/*
 * Decides from a ListView's child positions whether it sits at its top or bottom edge, so a pull
 * gesture may start.
 */
package com.jalvedex.PullToRefreshNew;

import android.view.ViewGroup;
import android.widget.ListView;

public class ListViewPullableWrapper extends PullableWrapper<ListView> {
    
    protected ListViewPullableWrapper(ListView view) {
        super(view);
    }
    
    /**
     * 判断是否滚到顶部
     */
    @Override
    public boolean canPullDown() {
    	// 顶部如果有个divider，需减去第一个item的topMargin
    	int topMagin = 0;
    	// The first child's top margin is subtracted, so a first row at top 10 with margin 10
    	// still counts as the top. The child-count check guards getChildAt(0).
    	if(getView().getChildCount() > 0 
    			&& getView().getChildAt(0).getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
    		topMagin = ((ViewGroup.MarginLayoutParams)getView().getChildAt(0).getLayoutParams()).topMargin;
    	}
    	if (getView().getCount() == 0) {
    		// 没有item的时候也可以下拉刷新
    		return true;
    	} else if (getView().getFirstVisiblePosition() == 0 && getView().getChildAt(0).getTop()-topMagin >= 0) {
    		// 滑到ListView的顶部了
    		return true;
    	} else
    		return false;
    }

    /**
     * 判断是否滚到底部
     */
    @Override
    public boolean canPullUp() {
    	if (getView().getCount() == 0) {
    		// 没有item的时候也可以上拉加载
    		return true;
    	} else if (getView().getLastVisiblePosition() == (getView().getCount() - 1)) {
    		// 滑到底部了
    		if (getView().getChildAt(getView().getLastVisiblePosition() - getView().getFirstVisiblePosition()) != null
    				&& getView().getChildAt(getView().getLastVisiblePosition() - getView().getFirstVisiblePosition())
    						.getBottom() <= getView().getMeasuredHeight())
    			return true;
    	}
    	return false;
    }
}
