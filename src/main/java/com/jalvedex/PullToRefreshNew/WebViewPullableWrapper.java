/*
 * Compares scrollY with the page height in view pixels, which is content height times scale. For
 * example, 800 * 1.5 - 1000 gives 200 as the bottom offset.
 */
package com.jalvedex.PullToRefreshNew;

import android.webkit.WebView;

public class WebViewPullableWrapper extends PullableWrapper<WebView> {
    
    protected WebViewPullableWrapper(WebView view) {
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
        return getView().getScrollY() >= (getView().getContentHeight()*getView().getScale() - getView().getMeasuredHeight());
    }
}
