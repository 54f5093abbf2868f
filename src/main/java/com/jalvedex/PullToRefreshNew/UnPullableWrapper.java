/*
 * Blocks pulling in both directions for the wrapped view, since both checks return false whatever
 * the view's state.
 */
package com.jalvedex.PullToRefreshNew;

import android.view.View;

public class UnPullableWrapper extends PullableWrapper<View> {
    
    protected UnPullableWrapper(View view) {
        super(view);
    }
    
    /**
     * 判断是否滚到顶部
     */
    @Override
    public boolean canPullDown() {
        return false;
    }
    
    /**
     * 判断是否滚到底部
     */
    @Override
    public boolean canPullUp() {
        return false;
    }
}
