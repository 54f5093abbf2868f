/*
 * Treats a ScrollView as at its top when scrollY is 0, and at its bottom when scrollY reaches
 * child height minus view height, e.g. 1500 - 1000 = 500.
 */
package com.jalvedex.PullToRefreshNew;

import android.widget.ScrollView;

public class ScrollViewViewPullableWrapper extends PullableWrapper<ScrollView> {
    
    protected ScrollViewViewPullableWrapper(ScrollView view) {
        super(view);
    }
    
    /**
     * 判断是否滚到顶部
     */
    @Override
    public boolean canPullDown() {
        return getView().getScrollY() == 0;
    }

    /**
     * 判断是否滚到底部
     */
    @Override
    public boolean canPullUp() {
        return getView().getScrollY() >= (getView().getChildAt(0).getHeight() - getView().getMeasuredHeight());
    }
}
