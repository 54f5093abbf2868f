/*
 * Lets the wrapped view be pulled both ways at any time, since both checks return true without
 * reading the view.
 */
package com.jalvedex.PullToRefreshNew;

import android.view.View;

public class NormalViewPullableWrapper extends PullableWrapper<View> {
    
    protected NormalViewPullableWrapper(View view) {
        super(view);
    }

    /**
     * 判断是否滚到顶部
     */
    @Override
    public boolean canPullDown() {
   		return true;
    }

    /**
     * 判断是否滚到底部
     */
    @Override
    public boolean canPullUp() {
    	return true;
    }

}
